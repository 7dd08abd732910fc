/*
 * Lets the user choose one of the current account's saved payment sources while creating a
 * recurring payment, or open the screen for adding a source. Each onResume clears
 * sourcesContainer, disables Continue and adds one PayWithItem per source from AccountContext. A
 * click toggles an item, and the item's selection callback records selectedSource, deselects the
 * other items and enables Continue. continuePayment then copies the chosen source onto the host
 * NewRecurringPaymentActivity's request and advances to the next step.
 */
package br.welvora.app.payments.recurring;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.welvora.app.R;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.payments.OnOptionSelected;
import br.welvora.app.payments.PayWithItem;
import br.welvora.app.payments.PaymentMethodsActivity_;
import br.welvora.app.rest.entities.PaymentSourceJson;

import io.solmetia.core.util.analytics.Tracker;

import java.util.List;

import kotlin.Pair;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recurring_payment_method)
public class RecurringPaymentMethodFragment extends Fragment {
    @ViewById(R.id.continue_btn)
    Button continueButton;

    @ViewById(R.id.sources_container)
    LinearLayout sourcesContainer;

    /**
     * Set only by the item callback and kept across onResume, but Continue is disabled again on
     * each rebuild until a new selection is reported.
     */
    PaymentSourceJson selectedSource;

    @Override
    public void onResume() {
        super.onResume();
        showList();
    }

    protected void showList() {
        sourcesContainer.removeAllViews();
        // Clearing first leaves the container holding nothing but PayWithItem views, which
        // deselectAll depends on when it casts every child.
        continueButton.setEnabled(false);

        List<PaymentSourceJson> paymentSources = AccountContext.getInstance().getPaymentSources();

        // A null source list leaves the container empty and Continue disabled.
        if (paymentSources != null) {
            for (PaymentSourceJson paymentSourceJson : paymentSources) {
                PayWithItem item = new PayWithItem(getContext(), paymentSourceJson);
                item.setOnOptionSelected(new OnOptionSelected() {
                    @Override
                    public void onOptionSelected(View view, PaymentSourceJson paymentSourceJson, boolean selected) {
                        selectedSource = paymentSourceJson;
                        deselectAll(view);
                        continueButton.setEnabled(true);
                    }
                });
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayWithItem item = (PayWithItem) v;
                        item.selectSource(!item.isSelected());
                    }
                });
                sourcesContainer.addView(item);
            }
        }
    }

    @Click(R.id.createPaymentAccount)
    protected void createPaymentAccount() {
        PaymentMethodsActivity_.intent(getContext()).start();
    }

    @Click(R.id.cancel)
    protected void cancel() {
        Tracker.INSTANCE.logEvent("payments_cancel",
                new Pair<>("type", "recurring"),
                new Pair<>("screen", "method"));
        getActivity().finish();
    }

    /**
     * Needs a non-null selectedSource, which holds because Continue is enabled only after a
     * selection, and a NewRecurringPaymentActivity host; the source, its processor source id and
     * its payment type are stored before nextStep so the next step can read them.
     */
    @Click(R.id.continue_btn)
    protected void continuePayment() {
        Tracker.INSTANCE.logEvent("payments_continue",
                new Pair<>("type", "recurring"),
                new Pair<>("screen", "method"));
        ((NewRecurringPaymentActivity) getActivity()).setSelectedPaymentSource(selectedSource);
        ((NewRecurringPaymentActivity) getActivity()).getCreateRecurringPaymentRequest().paymentProcessorSourceId = selectedSource.paymentProcessorSourceId;
        ((NewRecurringPaymentActivity) getActivity()).getCreateRecurringPaymentRequest().sourceType = selectedSource.paymentType;
        ((NewRecurringPaymentActivity) getActivity()).nextStep();
    }

    /**
     * Compares views by reference, so only the item that reported the selection keeps its state.
     */
    private void deselectAll(View target) {
        for (int i = 0; i < sourcesContainer.getChildCount(); i++) {
            PayWithItem item = (PayWithItem) sourcesContainer.getChildAt(i);
            if (target != item) {
                item.selectSource(false);
            }
        }
    }
}
