/*
 * Extends EventDetailsFragment to supply its layout, inject services and the event argument, bind
 * views and click handlers, and move some superclass calls onto the UI thread or a background
 * thread. In onCreate the fragment registers itself as a view listener and fills its fields before
 * the base onCreate runs. onCreateView inflates the layout, and onViewCreated triggers
 * onViewChanged, which binds the views and only then runs setContext and setupEventViews. The
 * builder stores the event in the arguments bundle that init_ reads back, and viewDestroyed_ is
 * shared between the view lifecycle and the queued message tasks.
 */
package br.welvora.app.calendar.booking.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.EventJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventDetailsFragment_
    extends EventDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the same value as the literal that onActivityResult reads from the returned intent.
     */
    public final static String INQUEUEOF_EXTRA = "IN_QUEUE_OF";
    /**
     * Holds the same value as the literal that injectFragmentArguments_ checks, so an event set
     * through the builder is found again in onCreate.
     */
    public final static String EVENT_ARG = "EXTRA_EVENT";
    /**
     * Collects the listeners that register while init_ runs, and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, is set false in onCreateView and true again at the end of onDestroyView;
     * message tasks check it when they run, so they do nothing once the view is gone.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in init_ lands on
        // this fragment's notifier; the previous one is restored afterwards so later registrations
        // elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that services and the event are already set when the base
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside the
        // view's life give null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the details layout is inflated only when it
        // returns null, and it is not attached because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_details, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References to the old hierarchy are dropped so it can be freed; onViewChanged binds them
        // again for the next view.
        contentView_ = null;
        eventDescriptionView = null;
        dateView = null;
        ownerView = null;
        facilityView = null;
        intervalView = null;
        editButton = null;
        deleteButton = null;
        approveButton = null;
        waitingListButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must run before the services are read only in the sense that all fields are set before
        // super.onCreate; the event field is touched only when the arguments carry it.
        injectFragmentArguments_();
        // Both serviceCatalog and restCatalog are filled from RestCatalog_.getInstance_ with the
        // same activity.
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for every registered listener, which here is this fragment, once the
        // view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventDetailsFragment_.FragmentBuilder_ builder() {
        return new EventDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout, which is why each button is
        // null-checked before a click listener is set.
        eventDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.event_description));
        dateView = ((TextView) hasViews.internalFindViewById(R.id.display_date));
        ownerView = ((TextView) hasViews.internalFindViewById(R.id.owner));
        facilityView = ((TextView) hasViews.internalFindViewById(R.id.facility));
        intervalView = ((TextView) hasViews.internalFindViewById(R.id.interval));
        editButton = ((Button) hasViews.internalFindViewById(R.id.edit_event));
        deleteButton = ((Button) hasViews.internalFindViewById(R.id.delete_event));
        approveButton = ((Button) hasViews.internalFindViewById(R.id.approve_event));
        waitingListButton = ((Button) hasViews.internalFindViewById(R.id.waiting_list));
        if (waitingListButton!= null) {
            waitingListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWaitingQueueActivity();
                }
            });
        }
        if (approveButton!= null) {
            approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onApproveEventClicked();
                }
            });
        }
        if (editButton!= null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditEventClicked();
                }
            });
        }
        if (deleteButton!= null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteEventClicked();
                }
            });
        }
        // Runs after every field is bound, so both calls can read the views and the injected
        // event.
        setContext();
        setupEventViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key the event field is left as it was.
            if (args_.containsKey("EXTRA_EVENT")) {
                event = ((EventJson) args_.getParcelable("EXTRA_EVENT"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled here; any other code is passed to the superclass alone.
        switch (requestCode) {
            case 3:
                Bundle args;
                // With no result intent or no extras an empty bundle is used, so the queued event
                // passed on is null.
                if ((data!= null)&&(data.getExtras()!= null)) {
                    args = data.getExtras();
                } else {
                    args = new Bundle();
                }
                // Both queue handlers are called, in this order, with the same result code; each
                // decides from it whether to act.
                onEnterEventQueue(resultCode, ((EventJson) args.getParcelable("IN_QUEUE_OF")));
                onLeaveEventQueue(resultCode);
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int duration) {
        // Posted to the UI thread with no delay; the destroyed check happens when the task runs,
        // not when it is queued.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    EventDetailsFragment_.super.showMessage(message, duration);
                }
            }

        }
        , 0L);
    }

    @Override
    protected void showMessage(final String message) {
        // The task is queued on the UI thread and then queued a second time from there, so
        // viewDestroyed_ is checked only when the inner task finally runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {

                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            EventDetailsFragment_.super.showMessage(message);
                        }
                    }

                }
                , 0L);
            }

        }
        , 0L);
    }

    @Override
    public void showMessages(final List<String> message, final int duration) {
        // Forwards on the UI thread without checking viewDestroyed_.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventDetailsFragment_.super.showMessages(message, duration);
            }

        }
        , 0L);
    }

    @Override
    protected void onLeaveQueue() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventDetailsFragment_.super.onLeaveQueue();
            }

        }
        , 0L);
    }

    @Override
    protected void approveEvent() {
        // The superclass call runs on a background thread with an empty id, no delay and an empty
        // serial; any Throwable is handed to the default uncaught handler rather than lost inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EventDetailsFragment_.super.approveEvent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void deleteEvent() {
        // Same background pattern as approveEvent, with errors routed to the default uncaught
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EventDetailsFragment_.super.deleteEvent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EventDetailsFragment_.FragmentBuilder_, EventDetailsFragment>
    {


        @Override
        public EventDetailsFragment build() {
            // Creates this subclass so the injection and binding above apply, and gives it the
            // builder's bundle as its arguments.
            EventDetailsFragment_ fragment_ = new EventDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EventDetailsFragment_.FragmentBuilder_ event(EventJson event) {
            // Stores the event under EVENT_ARG, where injectFragmentArguments_ looks for it.
            args.putParcelable(EVENT_ARG, event);
            return this;
        }

    }

}
