/*
 * Hosts the add-payment-method flow in a single container: a type list first, then an ACH or card
 * form, then a result screen. onPaymentTypeSelected picks and remembers the form, and returnToForm
 * puts it back. The submit callbacks show the result fragment, and close finishes without an exit
 * animation.
 */
package br.welvora.app.payments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;

import io.solmetia.core.util.analytics.Tracker;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_payment_methods)
public class PaymentMethodsActivity extends AppCompatActivity {
    private int currentPage = 0;
    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    Fragment formFragment;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.add_payment_method);
    }

    @AfterViews
    protected void setUpFragment() {
        Tracker.INSTANCE.logEvent("add_payment_method_type");
        // After recreation the fragment manager restores the container's fragment, so adding
        // another would stack a second type list. The event above is still logged each time this
        // method runs.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null)
            return;
        PaymentTypesFragment frag = new PaymentTypesFragment_();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, frag);
        transaction.commit();
    }

    public void onPaymentTypeSelected(String type) {
        // Matching ignores case, so "ACH" also gets the bank form, and type must not be null. Any
        // other value, such as "card", gets the card form with that type as its argument.
        if (type.equalsIgnoreCase("ach") || type.equalsIgnoreCase("stripe_test_bank")) {
            Tracker.INSTANCE.logEvent("add_payment_method_form", new Pair<>("type", "ach"));
            Fragment achFrag = new AchAccountFragment_();
            formFragment = AchAccountFragment_.builder().build();
        } else {
            Tracker.INSTANCE.logEvent("add_payment_method_form", new Pair<>("type", "card"));
            Fragment cardFragment = new CardFormFragment_();
            formFragment = CardFormFragment_.builder().type(type).build();
        }
        // formFragment is kept so returnToForm puts back the same instance rather than a new one.
        replaceFragment(formFragment);
    }

    public void returnToForm() {
        if (formFragment != null)
            replaceFragment(formFragment);
    }

    public void onCardSubmitted(String cardId) {
        Fragment frag = new PaymentMethodsResultFragment_();
        // The card id reaches the result fragment as its "extra_token" argument;
        // onAccountSubmitted passes none.
        replaceFragment(PaymentMethodsResultFragment_.builder().arg("extra_token", cardId).build());
    }

    public void onAccountSubmitted() {
        Fragment frag = new PaymentMethodsResultFragment_();
        replaceFragment(PaymentMethodsResultFragment_.builder().build());
    }

    private void replaceFragment(Fragment frag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.container, frag);
        transaction.commit();

    }

    public void close() {
        finish();
        // Passing 0 for both animations suppresses the closing transition.
        overridePendingTransition(0, 0);
    }
}
