/*
 * Shows the outcome of saving a new payment source from a token passed in as a fragment argument.
 * Once views exist, getPaymentMethodResult hides the result area. savePaymentSource then sends the
 * token for the current account off the UI thread, starts refreshAccountContext and posts
 * displayResult. displayResult decides success only from whether paymentSource was set, so
 * paymentSource is written on a worker thread and read on the UI thread. The single action button
 * then closes the host activity on success or returns to the form on failure.
 */
package br.welvora.app.payments;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.rest.entities.CreatePaymentSourceRequest;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.services.PaymentService;
import br.welvora.app.util.ErrorUtils;

import io.solmetia.core.util.analytics.Tracker;

import java.util.List;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpClientErrorException;

@EFragment(R.layout.fragment_payment_methods_result)
public class PaymentMethodsResultFragment extends SCFragment {

    /**
     * Argument key for the token; the builder's TOKEN_ARG holds the same text, so writer and
     * reader of the bundle agree.
     */
    public static final String EXTRA_TOKEN = "extra_token";

    @FragmentArg(EXTRA_TOKEN)
    String token = null;
    @ViewById(R.id.result_img)
    ImageView resultImg;
    @ViewById(R.id.result_text)
    TextView resultTxt;
    @ViewById(R.id.result_action)
    Button resultAct;
    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.result_container)
    LinearLayout resultContainer;

    /**
     * Stays null unless the save call returns; displayResult treats null as failure.
     */
    PaymentSourceJson paymentSource;

    /**
     * Set by the last displayResult so executeAction knows which way the button should go.
     */
    private boolean success;

    private static final String TAG = PaymentsActivity.class.getSimpleName();

    @AfterViews
    protected void getPaymentMethodResult() {
        // Without a token no save is started, so the screen stays in this loading state.
        setLoading(true);
        if (token != null) {
            progressBar.setVisibility(View.VISIBLE);
            savePaymentSource(token);
        }
    }

    @Background
    protected void savePaymentSource(String token) {
        CreatePaymentSourceRequest request = new CreatePaymentSourceRequest(token);

        // Default message, kept for any failure that is not an HTTP client error.
        String error = getString(R.string.payment_failed);
        PaymentService paymentService = getServiceCatalog().getPaymentService();
        try {
            paymentSource = paymentService.savePaymentSource(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(), request);
        } catch (HttpClientErrorException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            // For HTTP client errors the message comes from ErrorUtils, which is handed the
            // default message along with the exception.
            error = ErrorUtils.ParseError(e, error);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        // Runs whether or not the save worked. Being a @Background method it is its own task, so
        // displayResult below does not wait for the list to refresh.
        refreshAccountContext();

        displayResult(error);
    }

    @Background
    protected void refreshAccountContext() {
        PaymentService paymentService = serviceCatalog.getPaymentService();
        List<PaymentSourceJson> paymentSources = null;
        try {
            paymentSources = paymentService.listPaymentSources(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid()).getContent();
        } catch (Exception e) {

            // The failure text needs a Context, so it is only shown while the fragment is
            // attached. displayFailure draws it on the UI thread.
            if (isAdded()) {
                displayFailure(getString(R.string.error_fetching_payment_methods));
                Log.e(TAG, e.getLocalizedMessage(), e);
            }

        }
        // The cached list in AccountContext is replaced only when the fetch succeeded; on failure
        // the old list is kept.
        if (paymentSources != null) {
            AccountContext.getInstance().setPaymentSources(paymentSources);
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void displayResult(String error) {
        // Success means the save call returned an object, whatever error text was computed before.
        success = paymentSource != null;
        setLoading(false);
        if (success) displaySuccess();
        else displayFailure(error);
    }

    private void displaySuccess() {
        Tracker.INSTANCE.logEvent("add_payment_method_success", new Pair<>("type", "method"));
        resultImg.setImageResource(R.drawable.ic_payment_success);
        resultTxt.setText(getString(R.string.payment_success));
        resultAct.setText(getString(R.string.go_to_account_payment));
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void displayFailure(String message) {
        Tracker.INSTANCE.logEvent("add_payment_method_error", new Pair<>("type", "method"));
        resultImg.setImageResource(R.drawable.ic_payment_error);
        resultTxt.setText(message);
        resultAct.setText(getString(R.string.try_again));
    }

    @Click(R.id.result_action)
    public void executeAction() {
        // Both branches assume the host activity is a PaymentMethodsActivity; the cast throws for
        // any other host.
        if (success) ((PaymentMethodsActivity) getActivity()).close();
        else ((PaymentMethodsActivity) getActivity()).returnToForm();
    }

    /**
     * Switches between the spinner and the result area plus button. INVISIBLE keeps their layout
     * space, so nothing shifts when they appear.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            resultContainer.setVisibility(View.INVISIBLE);
            resultAct.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            resultContainer.setVisibility(View.VISIBLE);
            resultAct.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
