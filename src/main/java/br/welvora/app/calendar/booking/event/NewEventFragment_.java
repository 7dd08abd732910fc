/*
 * Sets up a booking form screen: it wires injected helpers, reads the chosen time slot, day and
 * facility from the fragment arguments, binds the form's views and click handlers, and routes work
 * between threads. The order is onCreate (fills helpers and arguments), then onCreateView
 * (inflates the layout), then onViewCreated, which fires onViewChanged to bind views and run the
 * form setup. UI-updating overrides post to the main thread and do nothing once viewDestroyed_ is
 * set, while both saveEvent overrides run their superclass logic on a background executor.
 * FragmentBuilder_ writes the same argument keys that injectFragmentArguments_ reads back.
 */
package br.welvora.app.calendar.booking.event;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.calendar.timeslot.TimeSlotItem;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.rest.entities.ToSaveEventJson;
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewEventFragment_
        extends NewEventFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ (which writes them) and injectFragmentArguments_
     * (which reads them), so the two must stay in step.
     */
    public final static String SELECTED_TIME_SLOT_ARG = "EXTRA_TIMESLOT";
    public final static String SELECTED_DAY_ARG = "EXTRA_DATE";
    public final static String SELECTED_FACILITY_ARG = "EXTRA_FACILITY";
    /**
     * Per-instance notifier that collects this fragment as a listener during onCreate and fires
     * onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so that UI work posted before onCreateView runs is dropped; volatile because
     * background tasks and UI-thread runnables both read it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this fragment's own while init_ runs, so the
        // registration inside init_ lands on onViewChangedNotifier_ rather than another screen's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps any registration outside this fragment from
        // leaking into it.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // null-checks the views it attaches listeners to.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass may build its own view; only when it returns null is the
        // fragment_event_form layout inflated, without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_form, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every bound view once the view is torn down keeps stale widgets from being
        // touched; setting the flag last makes later posted work skip the superclass calls.
        contentView_ = null;
        newEventContainer = null;
        eventDate = null;
        eventTimeSlot = null;
        eventPrice = null;
        reservedByBlock = null;
        reservedByText = null;
        reservedForBlock = null;
        reservedForName = null;
        reservedForDesc = null;
        inNameOfLabel = null;
        inNameOfField = null;
        descriptionField = null;
        termsSwitch = null;
        saveButton = null;
        successView = null;
        grpTerms = null;
        progressView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        this.imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate so the superclass sees selectedTimeSlot,
        // selectedDay and selectedFacility already filled.
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that contentView_ is set and internalFindViewById can resolve
        // ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newEventContainer = (ScrollView) hasViews.internalFindViewById(R.id.new_event_container);
        eventDate = (TextView) hasViews.internalFindViewById(R.id.event_date);
        eventTimeSlot = (TextView) hasViews.internalFindViewById(R.id.event_timeslot);
        eventPrice = (TextView) hasViews.internalFindViewById(R.id.event_price);
        reservedByBlock = (LinearLayout) hasViews.internalFindViewById(R.id.reserved_by_block);
        reservedByText = (TextView) hasViews.internalFindViewById(R.id.reserved_by_text);
        reservedForBlock = (LinearLayout) hasViews.internalFindViewById(R.id.reserved_for_block);
        reservedForName = (TextView) hasViews.internalFindViewById(R.id.reserved_for_name);
        reservedForDesc = (TextView) hasViews.internalFindViewById(R.id.reserved_for_desc);
        inNameOfLabel = (TextView) hasViews.internalFindViewById(R.id.in_name_of_label);
        inNameOfField = (AutoCompleteTextView) hasViews.internalFindViewById(R.id.in_name_of_field);
        descriptionField = (EditText) hasViews.internalFindViewById(R.id.event_description);
        termsSwitch = (SwitchCompat) hasViews.internalFindViewById(R.id.terms_switch);
        saveButton = (Button) hasViews.internalFindViewById(R.id.save_button);
        successView = (SCSuccessView) hasViews.internalFindViewById(R.id.success);
        grpTerms = hasViews.internalFindViewById(R.id.grpTerms);
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        View view_terms_link = hasViews.internalFindViewById(R.id.terms_link);
        // The save button and the terms link may be absent from the layout; listeners are attached
        // only to views that were found.
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewEventFragment_.this.onSaveButtonClicked();
                }
            });
        }
        if (view_terms_link != null) {
            view_terms_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewEventFragment_.this.onTermsClicked();
                }
            });
        }
        // Form setup runs after every field is bound, since these methods work on the views
        // assigned above.
        setContext();
        setupForAdmin();
        setupTimeViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Only keys that are present are copied; for example builder().selectedDay(d).build()
        // leaves selectedTimeSlot and selectedFacility at their existing values and sets
        // selectedDay to d.
        if (args != null) {
            if (args.containsKey(SELECTED_TIME_SLOT_ARG)) {
                selectedTimeSlot = args.getParcelable(SELECTED_TIME_SLOT_ARG);
            }
            if (args.containsKey(SELECTED_DAY_ARG)) {
                selectedDay = ((Date) args.getSerializable(SELECTED_DAY_ARG));
            }
            if (args.containsKey(SELECTED_FACILITY_ARG)) {
                selectedFacility = args.getParcelable(SELECTED_FACILITY_ARG);
            }
        }
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Posts to the main thread with no delay so background code such as saveEvent can call
        // this safely; the flag check drops the message if the view is gone by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewEventFragment_.super.showMessage(message, title);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewEventFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }

    @Override
    protected void showProgress() {
        // Unlike the posted methods, this one must already be called on the UI thread;
        // checkUiThread fails otherwise, and the flag check still skips the work after
        // onDestroyView.
        BackgroundExecutor.checkUiThread();
        if (!viewDestroyed_) {
            super.showProgress();
        }
    }

    @Override
    protected void hideProgress() {
        BackgroundExecutor.checkUiThread();
        if (!viewDestroyed_) {
            super.hideProgress();
        }
    }

    @Override
    protected void setFormEnabled(boolean isEnabled) {
        BackgroundExecutor.checkUiThread();
        if (!viewDestroyed_) {
            super.setFormEnabled(isEnabled);
        }
    }

    @Override
    protected void checkSaveAnyway(final ToSaveEventJson toSaveEventJson, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewEventFragment_.super.checkSaveAnyway(toSaveEventJson, message);
                }
            }
        }, 0L);
    }

    @Override
    protected void enableButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewEventFragment_.super.enableButton();
                }
            }
        }, 0L);
    }

    @Override
    protected void showErrorMessage(final String messageForUser) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewEventFragment_.super.showErrorMessage(messageForUser);
                }
            }
        }, 0L);
    }

    @Override
    protected void showSuccessView(final EventJson event) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewEventFragment_.super.showSuccessView(event);
                }
            }
        }, 0L);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewEventFragment_.super.showMessages(messages, title);
            }
        }, 0L);
    }

    @Override
    protected void saveEvent() {
        // The superclass save runs off the main thread, so any UI updates it makes must go through
        // the posting overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NewEventFragment_.super.saveEvent();
                } catch (Throwable e) {
                    // A failure in the background task is handed to the thread's default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void saveEvent(final ToSaveEventJson toSaveEventJson) {
        // Same background path as saveEvent(), but saves the given ToSaveEventJson, for instance
        // after checkSaveAnyway.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NewEventFragment_.super.saveEvent(toSaveEventJson);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NewEventFragment>
    {


        @Override
        public NewEventFragment build() {
            // Always builds the NewEventFragment_ subclass so the lifecycle hooks above run; args
            // holds whatever the setter methods added.
            NewEventFragment_ fragment_ = new NewEventFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored under SELECTED_TIME_SLOT_ARG, the key injectFragmentArguments_ reads back as a
         * parcelable.
         */
        public FragmentBuilder_ selectedTimeSlot(TimeSlotItem selectedTimeSlot) {
            args.putParcelable(NewEventFragment_.SELECTED_TIME_SLOT_ARG, selectedTimeSlot);
            return this;
        }

        public FragmentBuilder_ selectedDay(Date selectedDay) {
            args.putSerializable(NewEventFragment_.SELECTED_DAY_ARG, selectedDay);
            return this;
        }

        public FragmentBuilder_ selectedFacility(FacilityJson selectedFacility) {
            args.putParcelable(NewEventFragment_.SELECTED_FACILITY_ARG, selectedFacility);
            return this;
        }

    }

}
