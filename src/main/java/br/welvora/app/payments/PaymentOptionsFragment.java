/*
 * Menu of three payment actions, each a click handler that starts another activity: a one-time
 * payment, recurring payments, and the list of payment methods.
 */
package br.welvora.app.payments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import br.welvora.app.R;
import br.welvora.app.payments.recurring.RecurringPaymentActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_payment_options)
public class PaymentOptionsFragment extends Fragment {

    /**
     * Request code for the one-time payment screen; onActivityResult only passes results on to the
     * superclass.
     */
    public static int REQ_PAYMENT = 201;

    @Click(R.id.make_payment)
    public void makePayment() {
        OneTimePaymentActivity_.intent(this).startForResult(REQ_PAYMENT);
    }

    @Click(R.id.manage_autopays)
    public void manageAutopays() {
        RecurringPaymentActivity_.intent(this).start();
    }

    @Click(R.id.payment_methods)
    public void paymentMethods() {
        PaymentMethodsListActivity_.intent(getContext()).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
