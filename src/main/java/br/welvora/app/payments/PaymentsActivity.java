/*
 * Loads the current account's payment sources off the main thread each time the screen resumes,
 * then shows a fragment chosen by what came back. onResume starts retrievePaymentSources and shows
 * the progress bar. The result, or null if the call failed, goes to onAccountsRetrieved on the UI
 * thread. That method stores it on the shared AccountContext and calls setUpFragment, and
 * getFragment reads the list back from there. The action bar is configured once the views are
 * bound.
 */
package br.welvora.app.payments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.services.PaymentService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_payments)
public class PaymentsActivity extends SCActivity {

    private static final String TAG = PaymentsActivity.class.getSimpleName();
    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Bean
    protected RestCatalog serviceCatalog;

    @ViewById(R.id.container)
    FrameLayout container;

    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;



    @Override
    protected void onResume() {
        super.onResume();
        // The subclass routes this call to a background executor, so it returns at once and the
        // visibility changes below run before any result arrives.
        retrievePaymentSources();
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.make_a_payment);
    }




    @Background
    protected void retrievePaymentSources() {
        PaymentService service = serviceCatalog.getPaymentService();
        // Stays null when the request throws, which getFragment treats as a reason to close the
        // screen.
        List<PaymentSourceJson> listOfPaymentSources = null;
        try {
            listOfPaymentSources = service.listPaymentSources(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountUuid()).getContent();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
        // Called even on failure, so the spinner is always replaced and getFragment sees the null
        // list.
        onAccountsRetrieved(listOfPaymentSources);
    }

    @UiThread
    protected void onAccountsRetrieved(List<PaymentSourceJson> listOfPaymentSources) {
        // The list is kept on the AccountContext singleton rather than passed along, because
        // getFragment reads it from there.
        AccountContext.getInstance().setPaymentSources(listOfPaymentSources);
        setUpFragment();
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The transaction is skipped while the activity is finishing. An IllegalStateException from
     * commit, as after state has been saved, is only logged, which leaves the container empty.
     */
    protected void setUpFragment() {
        try {
            if (!isFinishing()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, getFragment());
                fragmentTransaction.commit();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

    }

    /**
     * A null list finishes the activity with no exit transition. An empty list yields
     * NoPaymentMethodsFragment_. Every other case, including the null one, returns
     * PaymentOptionsFragment_.
     */
    private Fragment getFragment() {
        if (AccountContext.getInstance().getPaymentSources() == null) {
            finish();
            overridePendingTransition(0, 0);
        }
        if (AccountContext.getInstance().getPaymentSources() != null && AccountContext.getInstance().getPaymentSources().size() == 0) {
            return new NoPaymentMethodsFragment_();
        }
        return new PaymentOptionsFragment_();
    }
}
