/*
 * Subclass of WaitingQueueFragment that fills in its services, booking argument and views, wires
 * both button clicks, and runs the annotated methods on the right threads. onCreate injects
 * services and arguments under this instance's view-change notifier. onCreateView keeps the
 * inflated root, and onViewCreated triggers onViewChanged, which binds every view, attaches the
 * click listeners and then runs the parent's setup methods. UI-thread methods are posted to the
 * main thread, background methods run on BackgroundExecutor, and onDestroyView drops all view
 * references. FragmentBuilder_ creates instances that carry the booking argument.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WaitingQueueFragment_
    extends WaitingQueueFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key for the booking; injectFragmentArguments_ and FragmentBuilder_.booking use the
     * same literal.
     */
    public final static String BOOKING_ARG = "EXTRA_BOOKING";
    /**
     * Root view kept from onCreateView; internalFindViewById searches only inside it and returns
     * null while it is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so messages posted before any view exists are dropped; volatile makes each write
     * visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the booking and services are set when the parent's
        // onCreate executes; the registration inside it goes to this instance's notifier, swapped
        // in just above.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_ == null ?(View) null : contentView_.findViewById(id);
        return ((T) view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout is inflated only as a fallback, with
        // attachToRoot false so the container does not receive it here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_waiting_queue, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing each view reference and setting viewDestroyed_ lets the fragment outlive its
        // view without holding the old hierarchy; the views are bound again on the next
        // onViewCreated.
        contentView_ = null;
        containerView = null;
        waitingQueuePositionView = null;
        topTextView = null;
        bottomTextView = null;
        eventDetailsView = null;
        bottomDescriptionView = null;
        enterQueueButton = null;
        leaveQueueButton = null;
        positionBackgroundView = null;
        outerMotionView = null;
        middleMotionView = null;
        innerMotionView = null;
        successSymbolView = null;
        successExclamationView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // serviceCatalog and restCatalog both come from RestCatalog_.getInstance_ with the host
        // activity, which getActivity() returns because onCreate runs after the fragment is
        // attached.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Notifying once the view exists is what triggers onViewChanged, and with it all view
        // binding and setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WaitingQueueFragment_.FragmentBuilder_ builder() {
        return new WaitingQueueFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null.
        containerView = ((View) hasViews.internalFindViewById(R.id.container));
        waitingQueuePositionView = ((TextView) hasViews.internalFindViewById(R.id.waiting_queue_position));
        topTextView = ((TextView) hasViews.internalFindViewById(R.id.top_text));
        bottomTextView = ((TextView) hasViews.internalFindViewById(R.id.bottom_text));
        eventDetailsView = ((TextView) hasViews.internalFindViewById(R.id.event_details));
        bottomDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.bottom_description));
        enterQueueButton = ((Button) hasViews.internalFindViewById(R.id.enter_waiting_queue));
        leaveQueueButton = ((Button) hasViews.internalFindViewById(R.id.leave_waiting_queue));
        positionBackgroundView = ((ImageView) hasViews.internalFindViewById(R.id.position_background));
        outerMotionView = ((ImageView) hasViews.internalFindViewById(R.id.outer_motion));
        middleMotionView = ((ImageView) hasViews.internalFindViewById(R.id.middle_motion));
        innerMotionView = ((ImageView) hasViews.internalFindViewById(R.id.inner_motion));
        successSymbolView = ((ImageView) hasViews.internalFindViewById(R.id.success_symbol));
        successExclamationView = ((ImageView) hasViews.internalFindViewById(R.id.success_exclamation));
        {
            // A click listener is attached only if the view is found, and it forwards the click to
            // the parent's handler.
            View view = ((View) hasViews.internalFindViewById(R.id.leave_waiting_queue));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WaitingQueueFragment_.this.onLeaveQueueClicked();
                    }

                }
                );
            }
        }
        {
            View view = ((View) hasViews.internalFindViewById(R.id.enter_waiting_queue));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WaitingQueueFragment_.this.onEnterWaitingQueueClicked();
                    }

                }
                );
            }
        }
        // Setup runs after every field above is bound, because setupTexts and setupAnimations
        // dereference those views.
        setContext();
        setupTexts();
        setupAnimations();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without arguments, or without the key, booking keeps its current value.
            if (args_.containsKey("EXTRA_BOOKING")) {
                booking = ((Booking) args_.getParcelable("EXTRA_BOOKING"));
            }
        }
    }

    @Override
    public void showMessage(final String message, final int length) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so a view destroyed in
                // between suppresses the message.
                if (!viewDestroyed_) {
                    WaitingQueueFragment_.super.showMessage(message, length);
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
                    WaitingQueueFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int length) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WaitingQueueFragment_.super.showMessages(messages, length);
            }

        }
        , 0);
    }

    @Override
    protected void styleInWaitingQueue() {
        // Each UI-thread method is posted as a main-thread task that runs the parent body, so
        // background code such as postEventQueueItem can call it directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WaitingQueueFragment_.super.styleInWaitingQueue();
            }

        }
        , 0);
    }

    @Override
    protected void onErrorLeavingWaitingQueue() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WaitingQueueFragment_.super.onErrorLeavingWaitingQueue();
            }

        }
        , 0);
    }

    @Override
    protected void updateQueuePosition() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WaitingQueueFragment_.super.updateQueuePosition();
            }

        }
        , 0);
    }

    @Override
    protected void showErrorEnteringQueue() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WaitingQueueFragment_.super.showErrorEnteringQueue();
            }

        }
        , 0);
    }

    @Override
    protected void postLeaveQueue(final EventQueueItemJson eventQueueItemJson) {
        // Runs the parent body on BackgroundExecutor so the network call stays off the main
        // thread. The parent already catches Exception, so only other throwables reach the default
        // uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WaitingQueueFragment_.super.postLeaveQueue(eventQueueItemJson);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void postEventQueueItem() {
        // Same pattern for entering the queue: failures caught in the parent body are handled
        // there, and anything else goes to the thread's default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WaitingQueueFragment_.super.postEventQueueItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Listener for the {@link WaitingQueueFragment.SetupStyleEvent}
     * Otto event.
     * 
     * @see WaitingQueueFragment#setupStyle(WaitingQueueFragment.SetupStyleEvent)
     *          Original method
     */
    @Override
    @Subscribe
    public void setupStyle(final WaitingQueueFragment.SetupStyleEvent event) {
        // Delegates unchanged; the annotation here is what makes the bus treat this class's method
        // as the SetupStyleEvent subscriber.
        super.setupStyle(event);
    }

    /**
     * Producer for the {@link WaitingQueueFragment.SetupStyleEvent}
     * Otto event.
     * 
     * @see WaitingQueueFragment#setupStyleEventAvailable()
     *          Original method
     */
    @Override
    @Produce
    public WaitingQueueFragment.SetupStyleEvent setupStyleEventAvailable() {
        // Delegates unchanged; the bus calls this producer to hand a fresh event to each new
        // SetupStyleEvent subscriber.
        return super.setupStyleEventAvailable();
    }

    /**
     * Builds a WaitingQueueFragment_ so that the injection and threading above apply; onCreate
     * reads the booking set on the builder back through injectFragmentArguments_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<WaitingQueueFragment_.FragmentBuilder_, WaitingQueueFragment>
    {


        @Override
        public WaitingQueueFragment build() {
            WaitingQueueFragment_ fragment_ = new WaitingQueueFragment_();
            // The arguments are attached before the fragment is returned, so they are in place
            // when onCreate reads them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public WaitingQueueFragment_.FragmentBuilder_ booking(Booking booking) {
            args.putParcelable("EXTRA_BOOKING", booking);
            return this;
        }

    }

}
