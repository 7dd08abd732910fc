/*
 * First step of a one-time payment: the user enters an amount in a currency-formatted field and
 * sees the balance and name of the account held in AccountContext. Continue becomes enabled only
 * for amounts of at least 1. It then writes the amount as whole cents into the host
 * OneTimePaymentActivity's payment DTO and moves that activity to its next step. Cancel closes the
 * host with no exit animation. The host must be a OneTimePaymentActivity for Continue to work.
 */
package br.welvora.app.payments.onetime;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.payments.OneTimePaymentActivity;

import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.util.analytics.Tracker;
import io.solmetia.core.util.text.CurrencyFormatWatcher;

import java.math.BigDecimal;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_onetime_account_details)
public class OneTimeAccountDetailsFragment extends Fragment {

    @ViewById(R.id.payment_value)
    EditText paymentValue;

    @ViewById(R.id.balance)

    TextView balance;

    @ViewById(R.id.account_info)
    TextView accountInfo;

    @ViewById(R.id.continue_btn)
    Button continueButton;

    /**
     * Null until the watcher first reports a value. Continue is disabled until the watcher enables
     * it, so clicks only arrive after this is set.
     */
    Double chargeAmount;

    public OneTimeAccountDetailsFragment() {

    }

    @AfterViews
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void setUpViews() {

        CurrencyFormatWatcher watcher = new CurrencyFormatWatcher(paymentValue);
        watcher.setOnValueChanged(new CurrencyFormatWatcher.OnValueChangedListener() {
            @Override
            public void onValueChanged(BigDecimal value) {
                chargeAmount = value.doubleValue();
                // The amount must be at least 1 to continue. For example, 0.99 leaves the button
                // disabled and 1.00 enables it.
                if (value.compareTo(BigDecimal.ONE) >= 0)
                    continueButton.setEnabled(true);
                else
                    continueButton.setEnabled(false);
            }
        });
        paymentValue.addTextChangedListener(watcher);

        // With no current account, the balance and name labels keep their layout text.
        AccountInfo account = AccountContext.getInstance().getCurrentAccount();
        if (account != null) {
            balance.setText(account.getAccount().getFormattedBalance());
            accountInfo.setText(account.getAccount().getAccountName());
        }
        // The button starts disabled and depends on the watcher callback from then on.
        continueButton.setEnabled(false);

    }

    @Click(R.id.cancel)
    protected void cancel() {
        Tracker.INSTANCE.logEvent("payments_cancel", new Pair<>("type", "one_time"), new Pair<>("screen", "details"));
        // finish and overridePendingTransition(0, 0) close the host with no exit animation.
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Click(R.id.continue_btn)
    protected void continuePayment() {
        Tracker.INSTANCE.logEvent("payments_continue", new Pair<>("type", "one_time"), new Pair<>("screen", "details"));
        // The double is scaled to cents and rounded rather than truncated. For example, 0.29 * 100
        // evaluates to 28.999999999999996, and round turns it into 29 where a plain cast would
        // give 28.
        Double newValue = chargeAmount * 100;

        ((OneTimePaymentActivity) getActivity()).getPaymentDtoJson().chargeAmount = (int) Math.round(newValue);
        ((OneTimePaymentActivity) getActivity()).nextStep();
    }

}
