/*
 * Confirmation screen for a new recurring payment, filled from the request and the payment source
 * held by NewRecurringPaymentActivity. After the views are bound, setUpReceipt shows the source,
 * dates, type and amount, then starts calculateFee on a background thread. calculateFee hands its
 * result to updateFeeAndTotal, or calls onError on failure. Confirm is enabled only while the
 * agreement box is ticked. A tap on confirm disables it and runs createRecurringPayment in the
 * background, which leads to onRecurringPaymentCreated or onError on the UI thread.
 */
package br.welvora.app.payments.recurring;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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
import br.welvora.app.payments.PaymentTypes;
import br.welvora.app.rest.entities.CreateRecurringPaymentRequest;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.RecurringPaymentJson;
import br.welvora.app.rest.services.FeeService;
import br.welvora.app.rest.services.PaymentService;
import br.welvora.app.util.DateUtils;
import br.welvora.app.util.PaymentUtils;

import io.solmetia.core.util.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.ParseException;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recurring_payment_confirm)
public class RecurringPaymentConfirmFragment extends SCFragment {

    @ViewById(R.id.recurring_payment_type)
    TextView paymentType;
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
    @ViewById(R.id.payment_to_be_applied)
    TextView paymentToBeApplied;
    @ViewById(R.id.next_payment_amount)
    TextView nextPaymentAmount;
    @ViewById(R.id.agreement_text)
    TextView agreementText;
    @ViewById(R.id.agreement_checkbox)
    CheckBox agreementCheckbox;
    @ViewById(R.id.processing_fee)
    TextView processingFee;
    @ViewById(R.id.discount)
    LinearLayout discount;
    @ViewById(R.id.discount_value)
    TextView discountValue;
    @ViewById(R.id.total)
    TextView total;
    @ViewById(R.id.confirm)
    Button confirm;

    /**
     * Set in setUpReceipt and read later by updateFeeAndTotal, so the fee display depends on the
     * receipt having been set up first.
     */
    RecurringTypes recurringType;
    PaymentSourceJson paymentSource;
    /**
     * Filled only when a fee response arrives; otherwise it stays null and is passed as null in
     * the result screen's "fee" extra.
     */
    String totalPayment;

    @AfterViews
    protected void setUpReceipt() {
        // Stays off until the checkbox listener below sees a tick.
        confirm.setEnabled(false);
        // Confirming is only possible after the agreement is accepted
        agreementCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ColorStateList tintList;
                if (isChecked) {
                    tintList = ResourcesCompat.getColorStateList(getResources(), R.color.solmetia_avocado, null);
                    confirm.setEnabled(true);
                } else {
                    tintList = ResourcesCompat.getColorStateList(getResources(), R.color.solmetia_avocado_disabled, null);
                    confirm.setEnabled(false);
                }
                // setButtonTintList exists only from API 21, so older devices keep the default
                // checkbox tint.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    agreementCheckbox.setButtonTintList(tintList);
                }
            }
        });

        // The cast requires the fragment to be hosted by NewRecurringPaymentActivity. A null
        // source leaves the payment method views as the layout defines them.
        paymentSource = ((NewRecurringPaymentActivity) getActivity()).getSelectedPaymentSource();
        if (paymentSource != null) {
            paymentMethodImage.setImageResource(PaymentTypes.getDrawable(paymentSource.paymentSubType));
            paymentMethodName.setText(PaymentTypes.getDisplayName(getContext(), paymentSource.paymentSubType));
            paymentMethodId.setText(String.format("•••• •••• •••• %s", paymentSource.lastFour));
        }

        CreateRecurringPaymentRequest recurringPaymentRequest = ((NewRecurringPaymentActivity) getActivity()).getCreateRecurringPaymentRequest();
        // startDate stays empty if parsing fails, and endDate keeps the until-cancelled text
        // unless the request has an end date.
        String startDate = "";
        String endDate = getString(R.string.until_cancelled);

        if (recurringPaymentRequest != null) {
            String userName = getUserContext().getCurrentUser().toString();
            try {
                startDate = DateUtils.formatISO8601(recurringPaymentRequest.startDate, "MMMM dd, yyyy");
                if (recurringPaymentRequest.endDate != null) {
                    endDate = DateUtils.formatISO8601(recurringPaymentRequest.endDate, "MMMM dd, yyyy");
                }
            } catch (ParseException ex) {
                Log.e(RecurringPaymentConfirmFragment.class.getSimpleName(), ex.getLocalizedMessage(), ex);
            }

            // The warning string takes the user name and start date, is parsed as HTML, and
            // LinkMovementMethod makes any links inside it tappable.
            String authorization = String.format(getText(R.string.recurring_payment_warning).toString(), userName, startDate);
            agreementText.setText(Html.fromHtml(authorization));
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());

            paymentStartDate.setText(startDate);
            paymentEndDate.setText(endDate);
            recurringType = RecurringTypes.fromString(recurringPaymentRequest.recurringType);

            String secondaryLabel;
            // Recurring charges show the recurring label and open account balance shows monthly;
            // any other type describes the request's own frequency.
            if (recurringType == RecurringTypes.RecurringCharges) {
                secondaryLabel = getContext().getString(R.string.recurring);
            } else if (recurringType == RecurringTypes.OpenAccountBalance) {
                secondaryLabel = getContext().getString(R.string.monthly);
            } else {
                secondaryLabel = PaymentUtils.getFriendlyFrequency(recurringPaymentRequest.frequency, getContext());
            }
            paymentToBeApplied.setText(secondaryLabel);

            paymentType.setText(recurringType.titleId);
            // By default the amount line repeats the type's title; only a fixed amount shows a
            // figure, in cents, e.g. 5000 becomes "$ 50.00".
            String paymentAmount = getString(recurringType.titleId);
            if (recurringType == RecurringTypes.FixedAmount) {
                DecimalFormat df = new DecimalFormat("0.00");
                paymentAmount = String.format("$ %s", df.format((double) recurringPaymentRequest.amount / 100));
            }
            nextPaymentAmount.setText(paymentAmount);

            // Placeholder text until the background fee request answers.
            processingFee.setText(getContext().getString(R.string.calculating_fee));
            calculateFee(paymentSource, recurringPaymentRequest.amount);
        }
    }

    /**
     * Runs off the main thread. A null response still goes to updateFeeAndTotal, which shows the
     * unable-to-retrieve text, while any exception goes to onError.
     */
    @Background
    protected void calculateFee(PaymentSourceJson paymentSource, int amount) {
        FeeService feeService = getServiceCatalog().getFeeService();

        try {
            FeeJson feeResponse = feeService.getFee(
                    AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(),
                    paymentSource.paymentType,
                    String.valueOf(amount)
            );
            updateFeeAndTotal(feeResponse, amount);
        } catch (Exception ex) {
            onError();
        }
    }

    /**
     * Skipped once the view is destroyed, so a late fee response never touches released views.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void updateFeeAndTotal(FeeJson fee, int amount) {
        if (fee != null) {
            // Fixed amounts show absolute values; other types show the percentage fee
            boolean fixedAmount = recurringType == RecurringTypes.FixedAmount;

            // The fee fields are in cents and are divided by 100 for display.
            DecimalFormat df = new DecimalFormat("0.00");
            double feeValue = fee.feeTotal;
            double feeDiscount = fee.feeDiscount;
            double feeAmount = fee.feeAmount;

            String feeLabel;
            // Fixed amount, e.g. feeAmount 150 shows "$ 1.50". Other types, e.g. feeTotal 50 with
            // percentFee 2.9, show "$ 0.50 + 2.9%".
            if (fixedAmount) {
                feeLabel = String.format("$ %s", df.format(feeAmount / 100));
            } else {
                feeLabel = String.format("$ %s + %s%%", df.format(feeValue / 100), fee.percentFee);
            }
            processingFee.setText(feeLabel);

            // The discount row is only ever made visible here, when percentFeeDiscount is above
            // zero; otherwise it keeps its visibility from the layout.
            if (fee.percentFeeDiscount > 0) {
                discount.setVisibility(View.VISIBLE);
                String discountLabel;

                if (fixedAmount) {
                    discountLabel = String.format("- $ %s", df.format(feeDiscount / 100));
                } else {
                    discountLabel = String.format("- %s%%", String.valueOf(fee.percentFeeDiscount));
                }

                discountValue.setText(discountLabel);
            }

            String totalLabel;
            // Fixed amount total is feeTotal plus the payment amount, e.g. (150 + 10000) / 100
            // gives "$ 101.50". Other types show the type title, a line break, then the flat fee
            // plus percentFeeTotal.
            if (fixedAmount) {
                totalLabel = String.format("$ %s", df.format((feeValue + (double)amount) / 100));
            } else {
                String feeFormatted = String.format("$ %s + %s%%", df.format(feeValue / 100), fee.percentFeeTotal);
                totalLabel = String.format("%s \n+ %s", getString(recurringType.titleId), feeFormatted);
            }

            // Kept so the result screen can show the same total label.
            totalPayment = totalLabel;
            total.setText(totalLabel);
        } else {
            // With no fee, the total view is left unset and totalPayment stays null.
            processingFee.setText(getContext().getString(R.string.unable_retrieve_fee));
        }
    }

    /**
     * Logs the cancel event and closes the screen without setting a result.
     */
    @Click(R.id.cancel)
    protected void cancel() {
        Tracker.INSTANCE.logEvent("payments_cancel",
                new Pair<String, Object>("type", "recurring"),
                new Pair<String, Object>("screen", "confirm")
        );
        getActivity().finish();
    }

    @Click(R.id.confirm)
    protected void continuePayment() {
        Tracker.INSTANCE.logEvent("payments_continue",
                new Pair<>("type", "recurring"),
                new Pair<String, Object>("screen", "confirm")
                );
        CreateRecurringPaymentRequest recurringPaymentRequest = ((NewRecurringPaymentActivity) getActivity()).getCreateRecurringPaymentRequest();
        if (recurringPaymentRequest != null) {
            // Disabled during the request so a second tap cannot submit twice;
            // onRecurringPaymentCreated or onError turns it back on.
            confirm.setEnabled(false);
            createRecurringPayment(recurringPaymentRequest);
        }
    }

    /**
     * Saves the request for the current account; a null result is treated the same as an exception
     * and goes to onError.
     */
    @Background
    protected void createRecurringPayment(CreateRecurringPaymentRequest recurringPaymentRequest) {
        PaymentService paymentService = getServiceCatalog().getPaymentService();

        try {
            RecurringPaymentJson result = paymentService.saveRecurringPayment(
                    AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(),
                    recurringPaymentRequest
            );
            if (result != null) {
                onRecurringPaymentCreated(result);
            } else {
                onError();
            }
        } catch (Exception ex) {
            onError();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onRecurringPaymentCreated(RecurringPaymentJson recurringPayment) {
        Tracker.INSTANCE.logEvent("payment_success", new Pair<>("type", "recurring"));
        confirm.setEnabled(true);
        RecurringPaymentResultActivity_
                .intent(getContext())
                .extra("recurringPayment", recurringPayment)
                .extra("source", paymentSource)
                .extra("fee", totalPayment)
                .start();
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onError() {
        Tracker.INSTANCE.logEvent(
                "payments_error",
                new Pair<>("type", "recurring"),
                new Pair<>("source", "api")
        );
        // Enabled again, if the agreement is ticked, so the user can retry; this also runs after a failed fee request.
        confirm.setEnabled(agreementCheckbox.isChecked());
        // Shown for both fee and save failures.
        Toast.makeText(getContext(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
    }
}
