/*
 * Shows the final receipt for a one-time payment and submits it. Once the views are bound,
 * setUpReceipt reads the fee and the selected payment source from the hosting
 * OneTimePaymentActivity, formats the amounts and the agreement text, and keeps the confirm button
 * disabled until the agreement box is checked. Confirm hands the activity's payment DTO to
 * makePayment on a background thread, which calls the payment service and reports back on the UI
 * thread through completePayment or onPaymentFailed; both re-enable the button. The fee field is
 * kept so the result screen receives the same fee that was shown here.
 */
package br.welvora.app.payments.onetime;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.payments.OneTimePaymentActivity;
import br.welvora.app.payments.PaymentTypes;
import br.welvora.app.rest.entities.CreatePaymentRequest;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentDtoJson;
import br.welvora.app.rest.entities.PaymentJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.services.PaymentService;
import br.welvora.app.util.ErrorUtils;

import io.solmetia.core.util.analytics.Tracker;

import java.text.DecimalFormat;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The views below are assigned after the layout is inflated, so they are null before setUpReceipt
 * runs and again after the view is destroyed.
 */
@EFragment(R.layout.fragment_one_time_confirm_payment)
public class OneTimeConfirmPaymentFragment extends SCFragment {

    @ViewById(R.id.payment_method_image)
    ImageView paymentMethodImage;
    @ViewById(R.id.payment_method_name)
    TextView paymentMethodName;
    @ViewById(R.id.payment_method_id)
    TextView paymentMethodId;
    @ViewById(R.id.payment_amount)
    TextView paymentAmount;
    @ViewById(R.id.processing_fee)
    TextView processingFee;
    @ViewById(R.id.total)
    TextView total;
    @ViewById(R.id.agreement_text)
    TextView agreementText;
    @ViewById(R.id.agreement_checkbox)
    CheckBox agreementCheckbox;
    @ViewById(R.id.discount)
    LinearLayout discount;
    @ViewById(R.id.discount_value)
    TextView discountValue;
    @ViewById(R.id.confirm)
    Button confirm;

    /**
     * Copied from the activity in setUpReceipt and later passed as an extra to the result screen
     * by completePayment, so it stays null until the receipt has been set up.
     */
    FeeJson fee;

    /**
     * Runs once all views are bound; every getActivity() cast here assumes the host is
     * OneTimePaymentActivity and would throw ClassCastException under any other activity.
     */
    @AfterViews
    protected void setUpReceipt() {

        // Starts disabled so nothing can be submitted until the agreement checkbox reports a
        // checked state to the listener below.
        confirm.setEnabled(false);

        agreementCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ColorStateList colorList;
                // Checking the box enables confirm and applies the active tint, and unchecking
                // reverses both, so the button state always follows the checkbox.
                if (b) {
                    colorList = ResourcesCompat.getColorStateList(getResources(), R.color.solmetia_avocado, null);
                    confirm.setEnabled(true);
                } else {
                    colorList = ResourcesCompat.getColorStateList(getResources(), R.color.solmetia_avocado_disabled, null);
                    confirm.setEnabled(false);
                }
                // setButtonTintList exists only from API 21, so older devices keep the default
                // tint while the enable and disable still apply.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    agreementCheckbox.setButtonTintList(colorList);
                }
            }
        });

        fee = ((OneTimePaymentActivity) getActivity()).getFee();

        // Amounts arrive as whole numbers and are divided by 100 for display, e.g. a chargeAmount
        // of 1250 is shown as "$ 12.50".
        Double doubleChargeAmount = (double) fee.chargeAmount;
        doubleChargeAmount = doubleChargeAmount / 100;

        Double doubleFeeAmount = (double) fee.feeAmount;
        Double doubleDiscount = (double) fee.feeDiscount;
        doubleDiscount = doubleDiscount / 100;

        Double totalAmount = (double) fee.feeTotal;

        // The "0.00" pattern always prints two decimals and uses the default locale's symbols, so
        // the decimal separator may be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        paymentAmount.setText(String.format("$ %s", decimalFormat.format(doubleChargeAmount)));

        doubleFeeAmount = doubleFeeAmount / 100;

        processingFee.setText(String.format("$ %s", decimalFormat.format(doubleFeeAmount)));

        // The total is feeTotal divided by 100 plus the charge, e.g. a charge of 1250 and a
        // feeTotal of 75 give 12.50 + 0.75, shown as "$ 13.25".
        totalAmount = totalAmount / 100 + doubleChargeAmount;

        // The same formatted total string is reused in the agreement text, so the receipt and the
        // terms show identical figures.
        String totalValue = String.format("$ %s", decimalFormat.format(totalAmount));
        total.setText(totalValue);

        PaymentSourceJson selectedPaymentMethod = ((OneTimePaymentActivity) getActivity()).getSelectedPaymentSource();
        // With no selected source, the method row and the agreement text keep whatever the layout
        // inflated.
        if (selectedPaymentMethod != null) {
            paymentMethodImage.setImageResource(PaymentTypes.getDrawable(selectedPaymentMethod.paymentSubType));

            paymentMethodName.setText(PaymentTypes.getDisplayName(getContext(), selectedPaymentMethod.paymentSubType));

            paymentMethodId.setText(String.format("•••• •••• •••• %s", selectedPaymentMethod.lastFour));

            String user = getUserContext().getCurrentUser().toString();
            // The agreement format string receives the user, the total and the payment description
            // in that order; the result is parsed as HTML, and LinkMovementMethod makes its links
            // tappable.
            String terms = String.format(getString(R.string.confirm_payment_agreement), user, totalValue, getPaymentDesc(selectedPaymentMethod));

            agreementText.setText(Html.fromHtml(terms));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The discount row is shown only for a positive feeDiscount, e.g. 200 appears as "- $
        // 2.00"; otherwise it keeps its layout visibility.
        if (fee.feeDiscount > 0) {
            discount.setVisibility(View.VISIBLE);
            discountValue.setText(String.format("- $ %s", decimalFormat.format(doubleDiscount)));
        }
    }

    /**
     * Uses the account wording for the subtypes ach and stripe_test_bank, compared
     * case-insensitively, and the card wording for every other subtype; a null paymentSubType
     * throws NullPointerException.
     */
    private String getPaymentDesc(PaymentSourceJson paymentSourceJson) {
        if (paymentSourceJson.paymentSubType.equalsIgnoreCase("ach") | paymentSourceJson.paymentSubType.equalsIgnoreCase("stripe_test_bank")) {
            return String.format("%s %s", getContext().getString(R.string.acc_ending_in), paymentSourceJson.lastFour);
        } else {
            return String.format("%s %s", getContext().getString(R.string.card_ending_in), paymentSourceJson.lastFour);
        }
    }

    //region Click Actions
    @Click(R.id.confirm)
    protected void confirm() {
        // The event is logged on every tap, even when no DTO exists and nothing is submitted.
        Tracker.INSTANCE.logEvent("payments_continue", new Pair<>("type", "one_time"), new Pair<>("screen", "confirm"));

        PaymentDtoJson paymentDtoJson = ((OneTimePaymentActivity) getActivity()).getPaymentDtoJson();
        // Without a payment DTO the tap does nothing; otherwise confirm is disabled to block a
        // second submission until one of the UI-thread callbacks re-enables it.
        if (paymentDtoJson != null) {
            confirm.setEnabled(false);
            makePayment(paymentDtoJson);
        }
    }

    @Click(R.id.cancel)
    protected void cancel() {
        Tracker.INSTANCE.logEvent("payments_cancel", new Pair<>("type", "one_time"), new Pair<>("screen", "confirm"));

        getActivity().finish();
        // Passing 0, 0 right after finish suppresses the exit animation.
        getActivity().overridePendingTransition(0, 0);
    }
    //endregion

    //region Background methods
    @Background
    protected void makePayment(PaymentDtoJson dtoJson) {
        // Runs on a background thread; this generic message is the fallback for a null response
        // and for any exception other than an HTTP client error.
        String errorMsg = getContext().getString(R.string.generic_payment_error);
        try {
            PaymentSourceJson selectedPaymentMethod = ((OneTimePaymentActivity) getActivity()).getSelectedPaymentSource();
            // When no source is selected, neither callback runs, so confirm stays disabled.
            if (selectedPaymentMethod != null) {
                // Overwrites the DTO's source id with the processor id of the source chosen on the
                // previous screen before the request is built.
                dtoJson.paymentSourceId = selectedPaymentMethod.paymentProcessorSourceId;

                PaymentService paymentService = getServiceCatalog().getPaymentService();
                CreatePaymentRequest request = new CreatePaymentRequest(dtoJson.paymentSourceId, dtoJson.chargeAmount);

                // Only the source id and the charge amount go in the request body; the account is
                // identified by the current account's UUID.
                PaymentJson response = paymentService.makePayment(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(), request);
                if (response != null) {
                    completePayment(response, selectedPaymentMethod);
                } else {
                    onPaymentFailed(errorMsg);
                }
            }
        } catch (HttpClientErrorException httpError) {
            // Spring's 4xx exception is turned into a message by ErrorUtils with the generic text
            // as fallback; this catch must stay above the general one because it is a subclass of
            // Exception.
            String error = ErrorUtils.ParseError(httpError, errorMsg);
            onPaymentFailed(error);
        } catch (Exception generalError) {
            onPaymentFailed(errorMsg);
        }
    }
    //endregion

    //region UI Thread methods
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void completePayment(PaymentJson payment, PaymentSourceJson paymentSource) {
        confirm.setEnabled(true);
        // Passes the payment response and the same fee shown on the receipt to the result
        // activity.
        OneTimePaymentResultActivity_.intent(getContext()).extra("payment", payment).extra("fee", fee).start();
        // The null check covers a fragment that is already detached; RESULT_OK is set before
        // finishing so the caller learns the payment went through.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        Tracker.INSTANCE.logEvent("one_time_success", new Pair<>("type", "one_time"));
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onPaymentFailed(String error) {
        // Re-enables confirm so the user can retry after reading the toast.
        confirm.setEnabled(true);
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
        Tracker.INSTANCE.logEvent("one_time_error", new Pair<>("type", "one_time"), new Pair<>("source", "api"));
    }
    //endregion
}
