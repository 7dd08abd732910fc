/*
 * Subclass of PaymentMethodsListActivity that injects its singletons, binds its views, wires the
 * add button and moves the annotated methods onto the right threads. onCreate injects dependencies
 * while its own OnViewChangedNotifier is current, then sets the layout. Setting the layout calls
 * onViewChanged, which assigns the views and runs setupActionBar and then setUpList. Each
 * @UiThread method is re-posted to the main thread through UiThreadExecutor, and each @Background
 * method is queued on BackgroundExecutor. Calls between them, such as deletePaymentSource calling
 * reloadPaymentSources, go through these overrides. IntentBuilder_ starts the screen from a
 * context, a platform fragment or a support fragment.
 */
package br.welvora.app.payments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.PaymentSourceJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentMethodsListActivity_
    extends PaymentMethodsListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that calls onViewChanged whenever a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static PaymentMethodsListActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentMethodsListActivity_.IntentBuilder_(context);
    }

    public static PaymentMethodsListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentMethodsListActivity_.IntentBuilder_(fragment);
    }

    public static PaymentMethodsListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PaymentMethodsListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to the current notifier, so this one is swapped in first
        // and the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View binding, and the first cache read from setUpList, start here after super.onCreate
        // has finished.
        setContentView(R.layout.activity_payment_methods_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Singletons are looked up with this context. serviceCatalog is assigned before any view
        // callback, so reloads and deletes can reach PaymentService.
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        serviceCatalog = RestCatalog_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; a mismatched view type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups are not null-checked; only the add button below is.
        paymentMethodsList = ((RecyclerView) hasViews.internalFindViewById(R.id.payment_methods));
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        noPaymentMethodsLbl = ((TextView) hasViews.internalFindViewById(R.id.no_payments_methods));
        refresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        View view_ = hasViews.internalFindViewById(R.id.add_payment_account);
        // The click listener is attached only when the layout contains the add button.
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PaymentMethodsListActivity_.this.addPaymentMethod();
                }

            });
        }
        // Fixed order: the toolbar is set up before the list and its first cache read.
        setupActionBar();
        setUpList();
    }

    @Override
    public void showNoMethodsFound() {
        // Posts the superclass body to the main thread with zero delay, so background tasks can
        // safely touch views. A call made on the main thread still runs later, not inline.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentMethodsListActivity_.super.showNoMethodsFound();
            }

        }, 0);
    }

    @Override
    public void updateList(final List<PaymentSourceJson> paymentSources) {
        // final lets the runnable capture the list; it is passed on as the same reference.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentMethodsListActivity_.super.updateList(paymentSources);
            }

        }, 0);
    }

    @Override
    public void showToast(final String message) {
        // Toasts need the main thread, so failures reported from background deletes are posted
        // here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentMethodsListActivity_.super.showToast(message);
            }

        }, 0);
    }

    @Override
    public void setLoading(final boolean loading) {
        // Runs after any main-thread work already queued, such as a pending updateList.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentMethodsListActivity_.super.setLoading(loading);
            }

        }, 0);
    }

    @Override
    protected void retrievePaymentSources() {
        // Runs the superclass body on a background thread with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PaymentMethodsListActivity_.super.retrievePaymentSources();
                } catch (Throwable e) {
                    // Any throwable from the task is handed to the default uncaught-exception
                    // handler instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void reloadPaymentSources() {
        // Called from onResume, from a swipe and after a delete; each call queues its own task, so
        // more than one reload can be in flight.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){
            @Override
            public void execute() {
                try {
                    PaymentMethodsListActivity_.super.reloadPaymentSources();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void deletePaymentSource(final PaymentSourceJson paymentSource) {
        // The whole delete, including the server call, runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){
            @Override
            public void execute() {
                try {
                    // The superclass body's call to reloadPaymentSources dispatches back to the
                    // override above, so the reload is queued as its own task.
                    PaymentMethodsListActivity_.super.deletePaymentSource(paymentSource);
                } catch (Throwable e) {
                    // Exceptions other than RestClientException from the delete call end up here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PaymentMethodsListActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PaymentMethodsListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment should be attached
            // when the builder is made.
            super(fragment.getActivity(), PaymentMethodsListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PaymentMethodsListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch priority is support fragment, then platform fragment, then an Activity
            // context. The support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // ignored and the screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
