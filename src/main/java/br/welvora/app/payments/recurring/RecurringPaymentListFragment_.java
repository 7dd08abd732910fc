/*
 * Adds the runtime wiring for the recurring-payment list fragment: service injection, layout
 * inflation, view binding, the add-button click and the thread switches its annotations declare.
 * inactivateRecurringPayment and reloadRecurringPayments are submitted to a background executor.
 * The methods they call back into, updateRecurringPaymentsList and onError, are posted to the main
 * thread and run only while viewDestroyed_ is false. A reload therefore goes from the caller to a
 * background fetch to a main-thread list update or error, and onDestroyView cuts off any result
 * that arrives after the view is gone.
 */
package br.welvora.app.payments.recurring;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.RecurringPaymentJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringPaymentListFragment_ extends RecurringPaymentListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * True until onCreateView and again after onDestroyView; the posted tasks read it just before
     * touching views.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the listener registration inside init_ lands
        // on it, and restores the previous one after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The list layout is inflated only when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_recurring_payment_list, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the three bound views; because the flag is set right after, any update or error
        // posted later does nothing instead of touching these now-null fields.
        contentView_ = null;
        recurringPayments = null;
        addRecurringPayment = null;
        refresh = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after the parent's onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RecurringPaymentListFragment_ .FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recurringPayments = ((RecyclerView) hasViews.internalFindViewById(R.id.recurring_payments));
        addRecurringPayment = ((Button) hasViews.internalFindViewById(R.id.new_method));
        refresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        View view_new_method = hasViews.internalFindViewById(R.id.new_method);
        if (view_new_method!= null) {
            view_new_method.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecurringPaymentListFragment_.this.addNewMethod();
                }

            }
            );
        }
        // setUpView dereferences recurringPayments and refresh, so it runs only after all three
        // fields are assigned and after setContext.
        setContext();
        setUpView();
    }

    @Override
    public void showMessage(final String message, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    RecurringPaymentListFragment_.super.showMessage(message, title);
                }
            }

        }
        , 0);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    RecurringPaymentListFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    protected void updateRecurringPaymentsList(final List<RecurringPaymentJson> recurringPayments) {
        // Posts the list update to the main thread with no delay; if the view has been destroyed
        // by the time it runs, the new list is discarded.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    RecurringPaymentListFragment_.super.updateRecurringPaymentsList(recurringPayments);
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecurringPaymentListFragment_.super.showMessages(messages, title);
            }

        }
        , 0);
    }

    @Override
    protected void onError() {
        // Posted the same way; after the view is destroyed, the spinner reset and the error toast
        // are both skipped.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    RecurringPaymentListFragment_.super.onError();
                }
            }

        }
        , 0);
    }

    @Override
    protected void inactivateRecurringPayment(final RecurringPaymentJson recurringPaymentJson) {
        // Runs the parent's service call on the background executor so that the dialog button
        // returns at once; any Throwable is handed to the default uncaught-exception handler and
        // reported like a crash.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RecurringPaymentListFragment_.super.inactivateRecurringPayment(recurringPaymentJson);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void reloadRecurringPayments() {
        // The hand-off is the same; when the parent's inactivateRecurringPayment calls this from
        // its own background task, it queues a second task rather than running inline.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RecurringPaymentListFragment_.super.reloadRecurringPayments();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RecurringPaymentListFragment_ .FragmentBuilder_, RecurringPaymentListFragment>
    {


        @Override
        public RecurringPaymentListFragment build() {
            // Returns the subclass so that the wiring above applies, with the builder's argument
            // bundle attached.
            RecurringPaymentListFragment_ fragment_ = new RecurringPaymentListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
