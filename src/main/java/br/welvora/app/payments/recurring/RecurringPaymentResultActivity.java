/*
 * Shows a receipt for a processed recurring payment from three intent extras: the payment, its
 * source and a fee string. One AfterViews method installs the toolbar as the action bar with an up
 * button and a title. The other fills the receipt fields, but only when a payment extra is
 * present. The finish button closes the screen.
 */
package br.welvora.app.payments.recurring;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.payments.PaymentTypes;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.RecurringPaymentJson;
import br.welvora.app.util.DateUtils;
import br.welvora.app.util.PaymentUtils;

import java.text.ParseException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recurring_payment_result)
public class RecurringPaymentResultActivity extends AppCompatActivity {

    /**
     * These keys name the intent extras that the values below are read from.
     */
    public static final String RECURRING_PAYMENT = "recurringPayment";
    public static final String SOURCE = "source";
    public static final String FEE = "fee";

    @Extra(RECURRING_PAYMENT)
    RecurringPaymentJson recurringPayment;
    @Extra(SOURCE)
    PaymentSourceJson paymentSource;
    @Extra(FEE)
    String fee;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @ViewById(R.id.payment_method_image)
    ImageView paymentMethodImage;
    @ViewById(R.id.payment_method_name)
    TextView paymentMethodName;
    @ViewById(R.id.payment_method_id)
    TextView paymentMethodId;
    @ViewById(R.id.payment_start_date)
    TextView paymentStartDate;
    @ViewById(R.id.payment_end_date)
    TextView paymentEndDate;
    @ViewById(R.id.payment_interval)
    TextView paymentInterval;
    @ViewById(R.id.next_payment_amount)
    TextView nextPaymentAmount;
    @ViewById(R.id.next_payment_total)
    TextView nextPaymentTotal;
    @ViewById(R.id.confirmation_code)
    TextView confirmationCode;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.payment_processed);
    }

    @AfterViews
    protected void setUpReceipt() {
        // Without a payment extra every receipt view keeps its layout default.
        if (recurringPayment != null) {
            paymentMethodImage.setImageResource(PaymentTypes.getDrawable(paymentSource.paymentSubType));
            paymentMethodName.setText(PaymentTypes.getDisplayName(paymentMethodName.getContext(), paymentSource.paymentSubType));
            // Shows three groups of four mask characters followed by the source's last four
            // digits.
            paymentMethodId.setText(String.format("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 %s", paymentSource.lastFour));

            String startDate = "";
            // The end date defaults to the until-cancelled text and is replaced only when the
            // payment has an end date that parses.
            String endDate = getString(R.string.until_cancelled);

            try {
                // If the start date fails to parse, the end date is never reached and keeps its
                // default; if only the end date fails, the formatted start date is kept.
                startDate = DateUtils.formatISO8601(recurringPayment.startDate, "MMMM dd, yyyy");
                if (recurringPayment.endDate != null) {
                    endDate = DateUtils.formatISO8601(recurringPayment.endDate, "MMMM dd, yyyy");
                }

            } catch (ParseException e) {
                // A parse failure is logged under the confirm fragment's class name, and the
                // receipt is still filled using the defaults.
                Log.e(RecurringPaymentConfirmFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
            }

            paymentStartDate.setText(startDate);
            paymentEndDate.setText(endDate);

            String friendlyFrequency = PaymentUtils.getFriendlyFrequency(recurringPayment.frequency, this);
            paymentInterval.setText(friendlyFrequency);
            // The next amount and the total both show the same fee string exactly as it was passed
            // in.
            nextPaymentAmount.setText(fee);
            nextPaymentTotal.setText(fee);
            // The recurring payment's id is used as the confirmation code.
            confirmationCode.setText(recurringPayment.id);

        }
    }

    @Click(R.id.finish)
    protected void onGoToAccountClicked() {
        finish();
    }

}
