/*
 * Shows the current account's recurring payments in a swipe-to-refresh list and lets the user end
 * one or start a new one. setUpView wires the adapter, the delete confirmation and the refresh
 * gesture, and it shows any list the host activity already holds. onResume, the refresh gesture
 * and a successful deactivation all call reloadRecurringPayments, which fetches in the background
 * and hands the result to updateRecurringPaymentsList, or failure to onError, on the main thread.
 * The refresh spinner is the shared progress indicator: each path that starts work turns it on,
 * and only those two main-thread methods turn it off.
 */
package br.welvora.app.payments.recurring;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.payments.PaymentOptionsFragment;
import br.welvora.app.rest.entities.ChangeRecurringPaymentRequest;
import br.welvora.app.rest.entities.RecurringPaymentJson;
import br.welvora.app.rest.services.PaymentService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recurring_payment_list)
public class RecurringPaymentListFragment extends SCFragment {
    @ViewById(R.id.recurring_payments)
    RecyclerView recurringPayments;

    @ViewById(R.id.new_method)
    Button addRecurringPayment;

    @ViewById(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Created in setUpView; the delete listener and updateRecurringPaymentsList both use it, so it
     * stays null until the views are bound.
     */
    RecurringPaymentAdapter recurringPaymentAdapter;

    @AfterViews
    protected void setUpView() {
        recurringPaymentAdapter = new RecurringPaymentAdapter(getContext());

        // Deletion asks for confirmation first; only the positive button shows the spinner and
        // starts the deactivation.
        recurringPaymentAdapter.setOnDeleteClickedListener(new RecurringPaymentAdapter.OnDeleteClickedListener() {
            @Override
            public void onDeleteClick(final RecurringPaymentJson recurringPayment) {
                new MaterialDialog.Builder(getContext())
                        .theme(Theme.LIGHT)
                        .title(R.string.delete_payment_are_you_sure)
                        .content(R.string.delete_payment_are_you_sure)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                refresh.setRefreshing(true);
                                inactivateRecurringPayment(recurringPayment);
                            }
                        })
                        .show();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recurringPayments.setLayoutManager(layoutManager);
        recurringPayments.setAdapter(recurringPaymentAdapter);

        // Shows the host's cached list at once when there is one; the host must be a
        // RecurringPaymentActivity or this cast throws.
        List<RecurringPaymentJson> recurringPaymentJsons = ((RecurringPaymentActivity) getActivity()).getRecurringPayments();
        if (recurringPaymentJsons != null) {
            updateRecurringPaymentsList(recurringPaymentJsons);
        }

        refresh.setColorSchemeResources(
            R.color.solmetia_avocado,
            R.color.solmetia_orange,
            R.color.solmetia_burgundy);

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         	@Override
        	public void onRefresh() {
                refresh.setRefreshing(true);
                reloadRecurringPayments();
        	}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including on return from the new-payment screen.
        refresh.setRefreshing(true);
        reloadRecurringPayments();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void updateRecurringPaymentsList(List<RecurringPaymentJson> recurringPayments) {
        // Sorts by RecurringPaymentJson's natural ordering and reverses the result, so index 0
        // holds the entry that orders last; the caller's list is reordered in place.
        Collections.sort(recurringPayments);
        Collections.reverse(recurringPayments);

        recurringPaymentAdapter.setRecurringPayments(recurringPayments);
        try {
            // An empty list passes null, which enables the add button.
            addRecurringPayment.setEnabled(showAddButton(recurringPayments.isEmpty() ? null : recurringPayments.get(0)));
        } catch (ParseException e) {
            Log.e(RecurringPaymentListFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        refresh.setRefreshing(false);
    }

    /**
     * Returns true for no entry or an end date at or before now, and false for an entry with no
     * end date. For example, an end date one hour ago gives getTime() <= now and so true; an end
     * date tomorrow gives false.
     */
    private boolean showAddButton(RecurringPaymentJson newest) throws ParseException {
        if (newest != null) {
            if (newest.endDate == null) {
                return false;
            }
            Date today = new Date();
            return newest.endDate.getTime() <= today.getTime();
        }
        return true;
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onError() {
        refresh.setRefreshing(false);
        Toast.makeText(getContext(), getString(R.string.error_general), Toast.LENGTH_SHORT).show();
    }

    @Background
    protected void inactivateRecurringPayment(RecurringPaymentJson recurringPaymentJson) {
        PaymentService paymentService = getServiceCatalog().getPaymentService();

        ChangeRecurringPaymentRequest request = new ChangeRecurringPaymentRequest();
        // Sends the current moment in the default time zone, to whole seconds, with no zone
        // offset.
        request.endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());

        // A null response or a failed request counts as failure. On success the reload also turns
        // the spinner off.
        RecurringPaymentJson deactivated = null;
        try {
            // Any exception, including one raised while reading the current account from
            // AccountContext, is logged and then handled as a failure.
            deactivated = paymentService.deactivateRecurringPayment(recurringPaymentJson.id, AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(), request);
        } catch (Exception e) {
            Log.e(RecurringPaymentListFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        if (deactivated != null) {
            reloadRecurringPayments();
        } else {
            onError();
        }
    }

    @Background
    protected void reloadRecurringPayments() {
        PaymentService paymentService = getServiceCatalog().getPaymentService();

        // Null content or a failed request shows the error toast and leaves the displayed list
        // unchanged.
        List<RecurringPaymentJson> recurringPaymentJsons = null;
        try {
            // Only the content of the service response is kept; updateRecurringPaymentsList later
            // sorts that list in place.
            recurringPaymentJsons = paymentService.getRecurringPayments(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid()).getContent();
        } catch (Exception e) {
            Log.e(RecurringPaymentListFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        if (recurringPaymentJsons != null) {
            updateRecurringPaymentsList(recurringPaymentJsons);
        } else {
            onError();
        }
    }

    @Click(R.id.new_method)
    protected void addNewMethod() {
        // Opens the new-recurring-payment screen for a result under the request code that
        // PaymentOptionsFragment defines.
        NewRecurringPaymentActivity_.intent(getContext()).startForResult(PaymentOptionsFragment.REQ_PAYMENT);
    }

}
