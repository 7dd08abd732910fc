/*
 * Adds the lifecycle wiring that the recurring-payment details fragment's AndroidAnnotations
 * annotations need: it injects shared services, inflates the details layout, binds view fields and
 * click handlers, and moves message display onto the main thread. Control runs onCreate → init_ →
 * onCreateView → onViewCreated → onViewChanged, which binds the views and then runs the parent's
 * setup methods. contentView_ and viewDestroyed_ are the shared state: onCreateView sets the view
 * and clears the flag, onDestroyView drops every view reference and sets the flag, and queued
 * message tasks check the flag before touching the UI. Instances come from builder(), which
 * attaches the argument bundle.
 */
package br.welvora.app.payments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringPaymentDetailsFragment_ extends RecurringPaymentDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the installed notifier, which
     * happens inside onCreate, receive onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so messages queued before a view exists are dropped; volatile makes each write
     * visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier while init_ and super.onCreate run, so the
        // registerOnViewChangedListener call inside init_ attaches this fragment to its own
        // notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks each view before attaching a listener.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // A view returned by the parent takes priority; the details layout is inflated only when
        // the parent returns null, and it is not attached because the fragment manager attaches
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_recurring_payment_details, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references after super.onDestroyView stops the fragment from holding the
        // old hierarchy while it has no view; setting the flag last makes already queued message
        // tasks skip their work.
        contentView_ = null;
        recurringTypesContainer = null;
        endDateFlag = null;
        startDate = null;
        endDate = null;
        continueButton = null;
        paymentContainer = null;
        paymentValue = null;
        paymentFrequency = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Every service is obtained through the host activity, so init_ depends on being called
        // from onCreate, while the fragment is attached.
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
        // Triggers onViewChanged only after both inflation and the parent's onViewCreated have
        // run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RecurringPaymentDetailsFragment_ .FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recurringTypesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.types_container));
        endDateFlag = ((Spinner) hasViews.internalFindViewById(R.id.end_date_flag));
        startDate = ((EditText) hasViews.internalFindViewById(R.id.start_date));
        endDate = ((EditText) hasViews.internalFindViewById(R.id.end_date));
        continueButton = ((Button) hasViews.internalFindViewById(R.id.continue_btn));
        paymentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.payment_container));
        paymentValue = ((EditText) hasViews.internalFindViewById(R.id.payment_value));
        paymentFrequency = ((Spinner) hasViews.internalFindViewById(R.id.payment_frequency));
        View view_cancel = hasViews.internalFindViewById(br.welvora.app.R.id.cancel);
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecurringPaymentDetailsFragment_.this.cancel();
                }

            }
            );
        }
        View view_continue_btn = hasViews.internalFindViewById(R.id.continue_btn);
        if (view_continue_btn!= null) {
            view_continue_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecurringPaymentDetailsFragment_.this.continuePayment();
                }

            }
            );
        }
        // setContext runs first, and the setup methods follow in this fixed order, only after
        // every view field above has been assigned.
        setContext();
        setUpViews();
        setUpSpinner();
        setUpPaymentFrequencySpinner();
        setUpStartDatePicker();
        setUpEndDatePicker();
        setUpRecurringTypes();
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Queues the parent's message on the main thread with no delay; the view may be destroyed
        // before it runs, in which case the flag check discards it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    RecurringPaymentDetailsFragment_.super.showMessage(message, title);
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
                    RecurringPaymentDetailsFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        // Queued on the main thread like the showMessage overloads, but it runs the parent call
        // without consulting viewDestroyed_.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecurringPaymentDetailsFragment_.super.showMessages(messages, title);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RecurringPaymentDetailsFragment_ .FragmentBuilder_, RecurringPaymentDetailsFragment>
    {


        @Override
        public RecurringPaymentDetailsFragment build() {
            // Creates the subclass rather than the plain parent so that the injection and view
            // binding above take effect; args is the bundle collected by the builder.
            RecurringPaymentDetailsFragment_ fragment_ = new RecurringPaymentDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
