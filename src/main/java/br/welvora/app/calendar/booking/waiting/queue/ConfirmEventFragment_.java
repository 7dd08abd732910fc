/*
 * Concrete fragment behind ConfirmEventFragment. It injects the booking argument and RestCatalog,
 * inflates the waiting-queue layout, binds every view once it exists, wires the button and replays
 * the parent's after-view setup. The path runs onCreate (inject), then onCreateView (inflate),
 * then onViewCreated (notify), then onViewChanged (bind, then setupTexts, setupStyle and
 * setupAnimations). onDestroyView drops all view references. setupStyle and
 * stylePendingConfirmation are queued on the main thread instead of running inline, and instances
 * come from builder(), which stores the booking in the argument bundle.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.rest.RestCatalog_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmEventFragment_ extends ConfirmEventFragment
    implements HasViews, OnViewChangedListener {

    public final static String BOOKING_ARG = "EXTRA_BOOKING";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in first makes init_ register this fragment on its own notifier.
        // The previous notifier is restored once the parent onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any field bound in those
        // windows becomes null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView returns null because it is not overridden, so the layout is
        // inflated here without attaching it; the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_waiting_queue, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields keeps the fragment from holding a destroyed hierarchy while it
        // lives on, for example in the back stack. onViewChanged rebinds them for the next view.
        contentView_ = null;
        containerView = null;
        waitingQueuePositionView = null;
        topTextView = null;
        bottomTextView = null;
        eventDetailsView = null;
        bottomDescriptionView = null;
        enterQueueButton = null;
        positionBackgroundView = null;
        outerMotionView = null;
        middleMotionView = null;
        innerMotionView = null;
        successSymbolView = null;
        successExclamationView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This single notify triggers all view binding and setup for each newly created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConfirmEventFragment_.FragmentBuilder_ builder() {
        return new ConfirmEventFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        containerView = ((View) hasViews.internalFindViewById(R.id.container));
        waitingQueuePositionView = ((TextView) hasViews.internalFindViewById(R.id.waiting_queue_position));
        topTextView = ((TextView) hasViews.internalFindViewById(R.id.top_text));
        bottomTextView = ((TextView) hasViews.internalFindViewById(R.id.bottom_text));
        eventDetailsView = ((TextView) hasViews.internalFindViewById(R.id.event_details));
        bottomDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.bottom_description));
        enterQueueButton = ((Button) hasViews.internalFindViewById(R.id.enter_waiting_queue));
        positionBackgroundView = ((ImageView) hasViews.internalFindViewById(R.id.position_background));
        outerMotionView = ((ImageView) hasViews.internalFindViewById(R.id.outer_motion));
        middleMotionView = ((ImageView) hasViews.internalFindViewById(R.id.middle_motion));
        innerMotionView = ((ImageView) hasViews.internalFindViewById(R.id.inner_motion));
        successSymbolView = ((ImageView) hasViews.internalFindViewById(R.id.success_symbol));
        successExclamationView = ((ImageView) hasViews.internalFindViewById(R.id.success_exclamation));
        // The click listener is attached only if the button exists in the layout.
        if (enterQueueButton != null) {
            enterQueueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmEventFragment_.this.confirmEvent();
                }
            });
        }
        // Runs the parent's three after-view methods in declaration order; setupStyle only queues
        // its work.
        setupTexts();
        setupStyle();
        setupAnimations();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(BOOKING_ARG)) {
                // A missing bundle or key leaves booking unchanged, possibly null.
                this.booking = ((Booking) args_.getParcelable(BOOKING_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Super is called first for every code. Only request code 6, the one
        // startBookingDetailsActivity uses, is routed to onEventEdited.
        switch (requestCode) {
            case 6:
                this.onEventEdited(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupStyle() {
        // Wraps the parent's setupStyle in a task handed to UiThreadExecutor with no delay and an
        // empty id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmEventFragment_.super.setupStyle();
            }
        }, 0L);
    }

    @Override
    protected void stylePendingConfirmation() {
        // The parent's setupStyle calls this override, so the styling is queued a second time
        // before it actually runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmEventFragment_.super.stylePendingConfirmation();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ConfirmEventFragment_.FragmentBuilder_, ConfirmEventFragment> {

        @Override
        public ConfirmEventFragment build() {
            // Builds the concrete subclass, so injection and view binding happen, and attaches the
            // collected argument bundle.
            ConfirmEventFragment_ fragment_ = new ConfirmEventFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ConfirmEventFragment_.FragmentBuilder_ booking(Booking booking) {
            // Stored under BOOKING_ARG, the key that injectFragmentArguments_ reads.
            args.putParcelable(BOOKING_ARG, booking);
            return this;
        }

    }

}
