/*
 * Lets the user choose one of the account's saved payment sources and fetches the fee for it
 * before moving on. onResume rebuilds one row per source from AccountContext, and choosing a row
 * records selectedSource, unselects the other rows and enables continue. Continue runs getFee on a
 * background thread with the activity's charge amount. On success, proceedToNextScreen stores the
 * fee and source on OneTimePaymentActivity and advances it, which is where the confirm screen
 * reads them. A failure only re-enables continue.
 */
package br.welvora.app.payments.onetime;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.payments.OnOptionSelected;
import br.welvora.app.payments.OneTimePaymentActivity;
import br.welvora.app.payments.PayWithItem;
import br.welvora.app.payments.PaymentMethodsActivity_;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.SourceTypeEnum;
import br.welvora.app.rest.services.FeeService;

import io.solmetia.core.util.analytics.Tracker;

import java.util.List;

import kotlin.Pair;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_onetime_payment_method)
public class OneTimePaymentMethodFragment extends SCFragment {
    @ViewById(R.id.sources_container)
    LinearLayout sourcesContainer;
    @ViewById(R.id.continue_btn)
    Button continueButton;

    /**
     * Reloaded from AccountContext on every showList call.
     */
    List<PaymentSourceJson> sources;
    /**
     * Set by a row's selection callback; getFee reads its paymentType, so continue is enabled only
     * after a row has been chosen.
     */
    PaymentSourceJson selectedSource;

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so a source added through the create-account screen appears on
        // return.
        showList();
    }

    protected void showList() {
        // Old rows are removed first so repeated resumes do not add duplicates, and continue is
        // disabled again until a new selection.
        sourcesContainer.removeAllViews();
        continueButton.setEnabled(false);

        sources = AccountContext.getInstance().getPaymentSources();
        if (sources != null) {
            for (PaymentSourceJson source : sources) {
                PayWithItem payWithItem = new PayWithItem(getContext(), source);
                // Every callback is treated as a selection regardless of isChecked.
                payWithItem.setOnOptionSelected(new OnOptionSelected() {
                    @Override
                    public void onOptionSelected(View view, PaymentSourceJson paymentSource, boolean isChecked) {
                        selectedSource = paymentSource;

                        deselectAll(view);

                        continueButton.setEnabled(true);
                    }
                });

                // Tapping a row flips its own selected state through selectSource.
                payWithItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PayWithItem payWithItem1 = (PayWithItem) view;
                        boolean isSelected = payWithItem1.isSelected();
                        payWithItem1.selectSource(!isSelected);
                    }
                });

                sourcesContainer.addView(payWithItem);
            }
        }
    }

    @Click(R.id.create_payment_account)
    protected void createPaymentAccount() {
        PaymentMethodsActivity_.intent(getContext()).start();
    }

    @Click(R.id.cancel)
    protected void cancel() {
        Tracker.INSTANCE.logEvent("payments_cancel", new Pair<>("type", "one_time"), new Pair<>("screen", "method"));

        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Click(R.id.continue_btn)
    protected void continuePayment() {
        Tracker.INSTANCE.logEvent("payments_continue", new Pair<>("type", "one_time"), new Pair<>("screen", "method"));

        // Stays disabled while the fee request is in flight, so duplicate requests are blocked
        // until a UI-thread callback re-enables it.
        continueButton.setEnabled(false);
        getFee();
    }

    //region Background methods
    @Background
    protected void getFee() {
        FeeService feeService = getServiceCatalog().getFeeService();
        try {
            // A missing amount is handled like a failed request; a missing DTO throws here and
            // reaches the catch below.
            Integer amount = ((OneTimePaymentActivity) getActivity()).getPaymentDtoJson().chargeAmount;
            if (amount != null) {
                // Requests the fee for the current account and the selected source's paymentType,
                // sending the amount as a decimal string, e.g. 1250 is sent as "1250".
                FeeJson feeData = feeService.getFee(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(),
                        selectedSource.paymentType,
                        String.valueOf(amount));
                if (feeData != null) {
                    proceedToNextScreen(feeData);
                } else {
                    onErrorGettingFee();
                }
            } else {
                onErrorGettingFee();
            }

        } catch (Exception generalError) {
            // Any exception, including a missing account or activity of another type, ends in
            // onErrorGettingFee.
            onErrorGettingFee();
        }
    }
    //endregion

    //region UI Thread methods
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void proceedToNextScreen(FeeJson feeJson) {
        // Proceeds only in a OneTimePaymentActivity while the button still exists; the fee and
        // source are stored before nextStep so the next screen can read them.
        if (getActivity() instanceof OneTimePaymentActivity) {
            if (continueButton != null) {
                OneTimePaymentActivity paymentActivity = (OneTimePaymentActivity) getActivity();
                continueButton.setEnabled(true);
                paymentActivity.setFee(feeJson);
                paymentActivity.setSelectedPaymentSource(selectedSource);
                paymentActivity.nextStep();
            }
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onErrorGettingFee() {
        // Re-enables continue so the user can retry; no message is shown.
        continueButton.setEnabled(true);
    }
    //endregion
    
    private SourceTypeEnum getSourceType() {
        if (selectedSource != null) {
            if (selectedSource.paymentType.equals(SourceTypeEnum.Card.name())) {
                return SourceTypeEnum.Card;
            } else {
                return SourceTypeEnum.BankAccount;
            }
        }
        return null;
    }

    /**
     * Unselects every row except the one passed in; the cast relies on the container holding only
     * the PayWithItem rows that showList adds.
     */
    private void deselectAll(View source) {
        for (int i = 0; i < sourcesContainer.getChildCount(); i++) {
            View view = sourcesContainer.getChildAt(i);
            if (source != view) {
                PayWithItem item = (PayWithItem) view;
                item.selectSource(false);
            }
        }
    }
}
