/*
 * Concrete subclass of PaymentsActivity that injects its beans, binds its views and moves the
 * annotated methods onto the right threads. onCreate installs this instance's notifier while init_
 * registers it as a listener and fills the bean fields, then restores the previous notifier. Every
 * setContentView overload fires that notifier, and onViewChanged then looks up the toolbar,
 * progress bar and container before calling setupActionBar. retrievePaymentSources runs the parent
 * body on BackgroundExecutor, and onAccountsRetrieved hands the parent body to the main thread.
 * IntentBuilder_ starts this activity from a Context, a framework Fragment or a support Fragment.
 */
package br.welvora.app.payments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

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

public final class PaymentsActivity_ extends PaymentsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registerOnViewChangedListener
        // call inside init_ attaches to this instance's notifier and not to one left by another
        // component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans, including the remoteLogger, userContextProvider and busProvider fields set in
        // init_, are assigned before super.onCreate runs, so the base class's onCreate already
        // sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the listener is registered, so the resulting notification
        // reaches onViewChanged and binds the view fields.
        setContentView(R.layout.activity_payments);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T is fixed by the caller's assignment target, and a view of
        // another type fails only at that assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        serviceCatalog = RestCatalog_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change re-binds the view fields to whatever layout is now
        // showing.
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

    public static PaymentsActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentsActivity_.IntentBuilder_(context);
    }

    public static PaymentsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PaymentsActivity_.IntentBuilder_(fragment);
    }

    public static PaymentsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PaymentsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = hasViews.internalFindViewById(R.id.toolbar);
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
        container = hasViews.internalFindViewById(R.id.container);
        // setupActionBar runs here, after toolbarView is bound, because it passes that field to
        // setSupportActionBar.
        setupActionBar();
    }

    @Override
    protected void onAccountsRetrieved(final List<PaymentSourceJson> listOfPaymentSources) {
        // The empty id and zero delay hand the parent body to the main thread with no grouping or
        // wait, so it can touch the views safely.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentsActivity_.super.onAccountsRetrieved(listOfPaymentSources);
            }
        }, 0L);
    }

    @Override
    protected void retrievePaymentSources() {
        // The task is given an empty id, no delay and an empty serial key. Anything thrown by the
        // parent body, which only guards the list request itself, is passed to the thread's
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PaymentsActivity_.super.retrievePaymentSources();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the builder's context, so the fragment must be
            // attached when this constructor runs.
            super(fragment.getActivity(), PaymentsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PaymentsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The starter is chosen in a fixed order: support fragment first, then framework fragment,
         * then an Activity context. A plain Context cannot receive a result, so in that case the
         * activity is simply started and requestCode is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
