/*
 * Shows the receipt for a finished one-time payment, built from a PaymentJson and a FeeJson
 * received as intent extras. Once views are bound, one method turns the toolbar into an up-enabled
 * action bar titled payment processed. Another fills in the method icon and name, masked card
 * number, date, amount, fee, an optional discount and the confirmation code. Without a payment
 * extra the whole result container is hidden, and the finish button simply closes the screen.
 */
package br.welvora.app.payments.onetime;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.payments.PaymentTypes;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentJson;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_one_time_payment_result)
public class OneTimePaymentResultActivity extends AppCompatActivity {

    /**
     * Extra keys; OneTimePaymentResultActivity_ declares the same strings for its intent builder
     * and extra injection.
     */
    public static final String PAYMENT = "payment";

    public static final String FEE = "fee";
    @Extra(PAYMENT)
    PaymentJson payment;
    @Extra(FEE)
    FeeJson fee;
    @ViewById(R.id.payment_method_image)
    ImageView paymentMethodImage;
    @ViewById(R.id.payment_method_name)
    TextView paymentMethodName;
    @ViewById(R.id.payment_method_id)
    TextView paymentMethodId;
    @ViewById(R.id.payment_date)
    TextView paymentDate;
    @ViewById(R.id.payment_amount)
    TextView paymentAmount;
    @ViewById(R.id.processing_fee)
    TextView processingFee;
    @ViewById(R.id.confirmation_code)
    TextView confirmationCode;
    @ViewById(R.id.result_container)
    LinearLayout resultContainer;
    @ViewById(R.id.discount)
    LinearLayout discount;
    @ViewById(R.id.discount_value)
    TextView discountValue;
    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.payment_processed);
    }

    @AfterViews
    protected void setUpViews() {

        // A null payment leaves nothing to show, so the else branch hides the result container.
        // Fee details are written only inside this branch and never appear without a payment.
        if (payment != null) {

            // set method image
            paymentMethodImage.setImageResource(PaymentTypes.getDrawable(payment.paymentSubType));

            // set method name
            paymentMethodName.setText(PaymentTypes.getDisplayName(paymentMethodName.getContext(), payment.paymentSubType));

            // set method last four
            paymentMethodId.setText(String.format("•••• •••• •••• %s", payment.sourceLastFour));

            // set payment date
            try {
                // The payment's createDate text is parsed with this pattern and shown as
                // month/day/year. On a ParseException only a log entry is written, and the date
                // view keeps its layout text.
                DateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
                Date date = parser.parse(payment.createDate);

                DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                paymentDate.setText(format.format(date));
            } catch (ParseException e) {
                Log.e(OneTimePaymentResultActivity.class.getSimpleName(), e.getLocalizedMessage(), e);
            }

            //set amount
            DecimalFormat formatter = new DecimalFormat("0.00");
            // Amounts are in cents: chargeAmount 12345 is divided by 100 as a double and shown as
            // $ 123.45. The 0.00 pattern always prints two decimals, so 500 shows $ 5.00.
            paymentAmount.setText(String.format("$ %s", formatter.format(((double) payment.chargeAmount / 100))));

            // set fee
            if (fee != null) {
                // These locals shadow the fee and discount fields, which is why the fields are
                // reached through this below.
                double fee = this.fee.feeAmount;
                double discount = this.fee.feeDiscount;
                processingFee.setText(String.format("$ %s", formatter.format(fee / 100)));

                // The discount row keeps its layout visibility unless feeDiscount is positive; a
                // feeDiscount of 250 shows - $ 2.50.
                if (this.fee.feeDiscount > 0) {
                    this.discount.setVisibility(View.VISIBLE);
                    this.discountValue.setText(String.format("- $ %s", formatter.format(discount / 100)));
                }

            }

            // set confirmation code
            confirmationCode.setText(payment.id);

        } else {

            // hide views
            resultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Ends this activity only; the screen it returns to is whatever lies below it on the back
     * stack.
     */
    @Click(R.id.finish)
    protected void onGoToAccountClicked() {
        finish();
    }
}
