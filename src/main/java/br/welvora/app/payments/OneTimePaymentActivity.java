/*
 * Runs a three-step one-time payment flow: account details, payment method and confirmation, each
 * a fragment held in a fixed array. The step index picks the fragment, the indicator step and the
 * action bar title together. setupActionBar shows the current step once views are bound. nextStep
 * advances and wraps back to the first step after the last. The selected source, payment data and
 * fee are kept on the activity behind getters and setters.
 */
package br.welvora.app.payments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.payments.onetime.OneTimeAccountDetailsFragment_;
import br.welvora.app.payments.onetime.OneTimeConfirmPaymentFragment_;
import br.welvora.app.payments.onetime.OneTimePaymentMethodFragment_;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentDtoJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.widget.welvora.SCStepIndicatorView;

import io.solmetia.core.util.analytics.Tracker;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_one_time_payment)
public class OneTimePaymentActivity extends SCActivity {

    /**
     * Index into fragments, kept between 0 and fragments.length - 1 by nextStep.
     */
    private int step = 0;

    @ViewById(R.id.container)
    FrameLayout container;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @ViewById(R.id.step_indicator)
    SCStepIndicatorView stepIndicator;

    /**
     * Created once per activity instance, so each visit to a step puts the same fragment object
     * back into the container.
     */
    Fragment[] fragments = new Fragment[] {
            new OneTimeAccountDetailsFragment_(),
            new OneTimePaymentMethodFragment_(),
            new OneTimeConfirmPaymentFragment_()};
    PaymentSourceJson selectedPaymentSource;
    /**
     * Starts as an empty object rather than null, so it can be filled before any setter runs.
     */
    PaymentDtoJson paymentDtoJson = new PaymentDtoJson();
    FeeJson fee;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is set here and again in nextStep, together with the indicator and the
        // fragment.
        stepIndicator.setCurrentStep(step);
        setActionBarTitle(step);

        replaceFragment(fragments[step]);
    }

    public void nextStep() {
        step++;
        // With three fragments, step 2 becomes 3, which exceeds 2, so the flow returns to step 0.
        if (step > fragments.length - 1)
            step = 0;

        stepIndicator.setCurrentStep(step);
        setActionBarTitle(step);
        replaceFragment(fragments[step]);
    }

    private void replaceFragment(Fragment frag) {
        // Logs an analytics event naming the screen before the transaction; a fragment of any
        // other class is shown without an event.
        if (frag instanceof OneTimeAccountDetailsFragment_) {
            Tracker.INSTANCE.logEvent("one_time_details", new Pair<>("type", "one_time"), new Pair<>("screen", "details"));
        } else if (frag instanceof OneTimePaymentMethodFragment_) {
            Tracker.INSTANCE.logEvent("one_time_method", new Pair<>("type", "one_time"), new Pair<>("screen", "method"));
        } else if (frag instanceof OneTimeConfirmPaymentFragment_) {
            Tracker.INSTANCE.logEvent("one_time_confirm", new Pair<>("type", "one_time"), new Pair<>("screen", "confirm"));
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.container, frag);
        // commit schedules the replacement to run later rather than at once.
        transaction.commit();

    }

    private void setActionBarTitle(int step) {
        // The title comes from the step indicator, so the action bar title and the indicator label
        // for a step always match.
        String title = stepIndicator.getStepTitle(step);
        getSupportActionBar().setTitle(title);
    }

    public PaymentSourceJson getSelectedPaymentSource() {
        return selectedPaymentSource;
    }

    public void setSelectedPaymentSource(PaymentSourceJson selectedPaymentSource) {
        this.selectedPaymentSource = selectedPaymentSource;
    }

    public PaymentDtoJson getPaymentDtoJson() {
        return paymentDtoJson;
    }

    public void setPaymentDtoJson(PaymentDtoJson paymentDtoJson) {
        this.paymentDtoJson = paymentDtoJson;
    }

    public FeeJson getFee() {
        return fee;
    }

    public void setFee(FeeJson fee) {
        this.fee = fee;
    }
}
