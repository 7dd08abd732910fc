/*
 * Screen that lists the current account's payment sources and lets the user pull to refresh,
 * delete a source or open the add-payment screen. On setup it shows the sources cached in
 * AccountContext. A reload fetches fresh sources through PaymentService, updates the adapter and
 * writes them back to the cache. Methods marked @Background do the cache and network work, and the
 * @UiThread methods touch the views. The swipe spinner is the shared loading indicator: it is
 * switched on for deletes and for reloads on resume, and switched off when a reload ends or a
 * delete fails.
 */
package br.welvora.app.payments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.services.PaymentService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_payment_methods_list)
public class PaymentMethodsListActivity extends SCActivity {

    private static final String TAG = PaymentMethodsListActivity.class.getSimpleName();

    /**
     * Created in setUpList and null until then.
     */
    PaymentMethodsAdapter methodsAdapter;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @ViewById(R.id.payment_methods)
    RecyclerView paymentMethodsList;

    @ViewById(R.id.no_payments_methods)
    TextView noPaymentMethodsLbl;

    @ViewById(R.id.refresh)
    SwipeRefreshLayout refresh;

    @Bean
    protected RestCatalog serviceCatalog;

    /**
     * Runs after the views are bound, ahead of setUpList.
     */
    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.make_a_payment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "methods adapter: " + methodsAdapter.getItemCount());
        // Reloads only when the adapter already holds rows, so an empty list is not refreshed on
        // resume. The reload runs off the main thread; the spinner is switched on here and the
        // reload turns it off when it finishes.
        if (methodsAdapter != null && methodsAdapter.getItemCount() > 0) {
            Log.i(TAG, "onResume: Reloading payment sources");
            reloadPaymentSources();
            refresh.setRefreshing(true);
        }
    }

    @AfterViews
    protected void setUpList() {
        // The adapter is created before retrievePaymentSources so that updateList has a target.
        methodsAdapter = new PaymentMethodsAdapter();
        methodsAdapter.setOnDeleteClickListener(new PaymentMethodsAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(PaymentSourceJson paymentSource) {
                deletePaymentSource(paymentSource);
            }
        });

        LinearLayoutManager paymentMethodsManager = new LinearLayoutManager(this);
        paymentMethodsList.setLayoutManager(paymentMethodsManager);
        paymentMethodsList.setAdapter(methodsAdapter);

        // Shows the cached sources first; a network fetch happens only on a swipe, on resume with
        // rows, or after a delete.
        retrievePaymentSources();

        refresh.setColorSchemeResources(R.color.solmetia_avocado, R.color.solmetia_orange, R.color.solmetia_burgundy);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture has already started the spinner, and reloadPaymentSources
                // turns it off.
                reloadPaymentSources();
            }
        });

    }

    @Background
    protected void retrievePaymentSources() {
        // A null cache shows the empty label. An empty but non-null list goes to updateList
        // instead, so the label is not shown for it.
        List<PaymentSourceJson> paymentSources = AccountContext.getInstance().getPaymentSources();
        if (paymentSources != null) {
            updateList(paymentSources);
        } else {
            showNoMethodsFound();
        }
    }

    @UiThread
    public void showNoMethodsFound() {
        noPaymentMethodsLbl.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout.
        paymentMethodsList.setVisibility(View.INVISIBLE);
    }

    @UiThread
    public void updateList(List<PaymentSourceJson> paymentSources) {
        methodsAdapter.setPaymentMethods(paymentSources);
    }

    @Click(R.id.add_payment_account)
    protected void addPaymentMethod() {
        // On return to this screen, onResume reloads if rows exist.
        PaymentMethodsActivity_.intent(this).start();
    }

    @Background
    protected void reloadPaymentSources() {
        PaymentService paymentService = serviceCatalog.getPaymentService();
        // Stays null on any failure, which leaves both the adapter and the cached sources
        // unchanged.
        List<PaymentSourceJson> content = null;
        try {
            // If getCurrentAccount or getAccount returns null, the resulting NullPointerException
            // is also caught below.
            content = paymentService.listPaymentSources(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid()).getContent();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
        if (content != null) {
            updateList(content);
            AccountContext.getInstance().setPaymentSources(content);
        }
        // Runs on both the success and the failure path, so the spinner stops after every reload
        // that reaches this point.
        setLoading(false);
    }

    @Background
    protected void deletePaymentSource(PaymentSourceJson paymentSource) {
        // The spinner stays on through the delete and the follow-up reload, which turns it off.
        setLoading(true);
        PaymentService paymentService = serviceCatalog.getPaymentService();
        try {
            // The source is identified by its paymentProcessorSourceId under the current account's
            // UUID.
            paymentService.deletePaymentSource(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid(), paymentSource.paymentProcessorSourceId);
            // The list is reloaded rather than changed locally, so both the adapter and the cache
            // reflect the server after a delete.
            reloadPaymentSources();
        } catch (RestClientException e) {
            // Only RestClientException is handled here; any other exception propagates out of the
            // method with the spinner still on.
            setLoading(false);
            showToast(getString(R.string.unable_delete_source));
        }
    }

    @UiThread
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void setLoading(boolean loading) {
        // refresh can be null if this is called before the views are bound.
        if (refresh != null) {
            refresh.setRefreshing(loading);
        }
    }

}
