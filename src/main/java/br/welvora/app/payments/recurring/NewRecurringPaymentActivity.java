/*
 * Runs a fixed three-fragment wizard in one container: setupActionBar shows the fragment at step,
 * and nextStep advances the index, updates the step indicator and title, and swaps in the next
 * fragment. The fragments reach the shared request and chosen payment source through the getters
 * and setters here, so both live as long as the activity.
 */
package br.welvora.app.payments.recurring;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.CreateRecurringPaymentRequest;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.widget.welvora.SCStepIndicatorView;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Sets up an autopay in three steps, like OneTimePaymentActivity: details, payment method,
 * confirmation. The steps share the request and the chosen source through this activity.
 */
@EActivity(R.layout.activity_one_time_payment)
public class NewRecurringPaymentActivity extends SCActivity {

    /**
     * Index into fragments, kept in 0..2.
     */
    private int step = 0;

    @ViewById(R.id.container)
    FrameLayout container;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @ViewById(R.id.step_indicator)
    SCStepIndicatorView stepIndicator;

    /**
     * The array order is the step order, and each fragment object is made once per activity, so
     * the same instance is shown again when the index wraps back to 0.
     */
    Fragment[] fragments = new Fragment[] {
            new RecurringPaymentDetailsFragment_(),
            new RecurringPaymentMethodFragment_(),
            new RecurringPaymentConfirmFragment_()};
    PaymentSourceJson selectedPaymentSource;
    /**
     * Starts as an empty request, so a step can read it before any setter runs; the setter
     * replaces the object all steps share.
     */
    CreateRecurringPaymentRequest createRecurringPaymentRequest = new CreateRecurringPaymentRequest();

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stepIndicator.setCurrentStep(step);
        getSupportActionBar().setTitle(stepIndicator.getStepTitle(step));

        // Uses the current index rather than 0, so a repeated view setup keeps the step reached.
        replaceFragment(fragments[step]);
    }

    public void nextStep() {
        step++;
        // Wraps after the last step: step 2 goes back to 0.
        if (step > fragments.length - 1)
            step = 0;

        stepIndicator.setCurrentStep(step);
        getSupportActionBar().setTitle(stepIndicator.getStepTitle(step));
        // E.g. from step 1 the index becomes 2, the indicator and title switch to step 2, and the
        // confirm fragment replaces the method fragment.
        replaceFragment(fragments[step]);
    }

    private void replaceFragment(Fragment frag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same slide animations are used for every step, including the wrap back to 0.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.container, frag);
        transaction.commit();
    }

    public PaymentSourceJson getSelectedPaymentSource() {
        return selectedPaymentSource;
    }

    public void setSelectedPaymentSource(PaymentSourceJson selectedPaymentSource) {
        this.selectedPaymentSource = selectedPaymentSource;
    }

    public CreateRecurringPaymentRequest getCreateRecurringPaymentRequest() {
        return createRecurringPaymentRequest;
    }

    public void setCreateRecurringPaymentRequest(CreateRecurringPaymentRequest createRecurringPaymentRequest) {
        this.createRecurringPaymentRequest = createRecurringPaymentRequest;
    }
}
