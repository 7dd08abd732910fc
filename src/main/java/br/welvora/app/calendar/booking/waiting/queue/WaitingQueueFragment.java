/*
 * Screen for joining the waiting queue of an event or showing a queue position. It shows the queue
 * number, event details, three rotating rings, and buttons to enter or leave. Once views are
 * bound, setupTexts fills in the number and details and setupAnimations starts the rings. The
 * queued styling arrives as a SetupStyleEvent on the Otto bus, which this class both produces and
 * subscribes to. Entering and leaving call EventService on a background thread, then report back
 * through main-thread methods that update the screen, show a toast or finish the host activity.
 * The booking argument is the state all these steps read, and entering changes it.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.services.EventService;
import br.welvora.app.util.DateFormatter;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import io.solmetia.core.data.UserContext;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment_waiting_queue layout supplies every view bound below; booking comes from the
 * EXTRA_BOOKING argument.
 */
@EFragment(R.layout.fragment_waiting_queue)

public class WaitingQueueFragment extends SCFragment {

    public final static String EXTRA_BOOKING = "EXTRA_BOOKING";
    public final static int DAYS_TO_CONFIRM = 1;

    @ViewById(R.id.container)
    View containerView;

    @ViewById(R.id.waiting_queue_position)
    TextView waitingQueuePositionView;

    @ViewById(R.id.top_text)
    TextView topTextView;

    @ViewById(R.id.bottom_text)
    TextView bottomTextView;

    @ViewById(R.id.event_details)
    TextView eventDetailsView;

    @ViewById(R.id.bottom_description)
    TextView bottomDescriptionView;

    @ViewById(R.id.enter_waiting_queue)
    Button enterQueueButton;

    @ViewById(R.id.leave_waiting_queue)
    Button leaveQueueButton;

    @ViewById(R.id.position_background)
    ImageView positionBackgroundView;

    @ViewById(R.id.outer_motion)
    ImageView outerMotionView;

    @ViewById(R.id.middle_motion)
    ImageView middleMotionView;

    @ViewById(R.id.inner_motion)
    ImageView innerMotionView;

    @ViewById(R.id.success_symbol)
    ImageView successSymbolView;

    @ViewById(R.id.success_exclamation)
    ImageView successExclamationView;

    @FragmentArg(EXTRA_BOOKING)
    Booking booking;

    @Bean
    RestCatalog restCatalog;

    @AfterViews
    protected void setupTexts() {
        // For an EventJson the number is the user's own position when already queued, otherwise
        // the current queue size: with 3 people waiting and the user not queued it shows 3. A
        // WaitingQueuePositionJson shows its stored position, and any other booking type leaves
        // the text as laid out.
        if (booking instanceof EventJson) {
            if (((EventJson) booking).amIInWaitingQueue) {
                waitingQueuePositionView.setText(String.format("%d", ((EventJson) booking).myQueuePosition));
            } else {
                waitingQueuePositionView.setText(String.format("%d", ((EventJson) booking).waitingQueueSize));
            }
        } else if (booking instanceof WaitingQueuePositionJson) {
            waitingQueuePositionView.setText(String.format("%d", ((WaitingQueuePositionJson) booking).position));
        }

        DateFormatter dateFormatter = new DateFormatter(getContext());
        // Two lines: the facility name, then the day and the start-end time slot separated by a
        // bar. Booking must be non-null here whatever its type.
        eventDetailsView.setText(String.format("%s \n %s | %s", booking.getFacilityName(), dateFormatter.getTimeSlotDay(booking.getStartDate()), dateFormatter.getAsTimeSlot(booking.getStartDate(), booking.getEndDate())));
    }

    @Subscribe
    public void setupStyle(SetupStyleEvent event){
        // Applies the queued styling only to an EventJson the user is already in; any other
        // booking, including a WaitingQueuePositionJson, is styled as queued.
        if(booking instanceof EventJson) {
            if (((EventJson) booking).amIInWaitingQueue) {
                styleInWaitingQueue();
            }
        } else {
            styleInWaitingQueue();
        }
    }

    /**
     * Otto hands a producer's value to each subscriber for that type as it registers, so once this
     * fragment is registered the styling is applied without anyone posting the event.
     */
    @Produce
    public SetupStyleEvent setupStyleEventAvailable()
    {
        return new SetupStyleEvent();
    }

    /**
     * Switches the screen to its queued state. The enter button becomes an enabled OK button, so a
     * later tap takes the already-queued branch of onEnterWaitingQueueClicked and closes the
     * screen.
     */
    @UiThread
    protected void styleInWaitingQueue(){
        // Top text
        topTextView.setText(R.string.in_queue_top_text);
        // Bottom text
        bottomTextView.setText(R.string.in_queue_bottom_text);
        // Change text view color to white.
        bottomDescriptionView.setTextColor(Color.WHITE);
        bottomDescriptionView.setText(R.string.in_queue_bottom_description);
        // Change button text
        enterQueueButton.setText(R.string.ok);
        enterQueueButton.setEnabled(true);
        // Show leave button
        leaveQueueButton.setVisibility(View.VISIBLE);
    }

    @AfterViews
    protected void setupAnimations(){
        // The three rings turn around their centres (pivot 0.5, 0.5): outer clockwise once every
        // 12 s, middle counter-clockwise every 15 s, inner clockwise every 8 s, looping forever.
        RotateAnimation outerAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF , 0.5f,
                Animation.RELATIVE_TO_SELF , 0.5f);
        outerAnimation.setInterpolator(new LinearInterpolator());
        // Linear 360 degrees over 12000 ms is 30 degrees per second; the middle ring turns at 24
        // and the inner at 45 degrees per second.
        outerAnimation.setDuration(12000);
        outerAnimation.setRepeatCount(Animation.INFINITE);
        outerAnimation.setRepeatMode(Animation.RESTART);
        outerAnimation.setFillAfter(true);
        outerMotionView.setAnimation(outerAnimation);
        RotateAnimation middleAnimation = new RotateAnimation(0, -360,
                Animation.RELATIVE_TO_SELF , 0.5f,
                Animation.RELATIVE_TO_SELF , 0.5f);
        middleAnimation.setInterpolator(new LinearInterpolator());
        middleAnimation.setDuration(15000);
        middleAnimation.setRepeatCount(Animation.INFINITE);
        middleAnimation.setRepeatMode(Animation.RESTART);
        middleAnimation.setFillAfter(true);
        middleMotionView.setAnimation(middleAnimation);
        RotateAnimation innerAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF , 0.5f,
                Animation.RELATIVE_TO_SELF , 0.5f);
        innerAnimation.setInterpolator(new LinearInterpolator());
        innerAnimation.setDuration(8000);
        innerAnimation.setRepeatCount(Animation.INFINITE);
        innerAnimation.setRepeatMode(Animation.RESTART);
        innerAnimation.setFillAfter(true);
        innerMotionView.setAnimation(innerAnimation);
    }

    @Click(R.id.leave_waiting_queue)
    protected void onLeaveQueueClicked(){
        // context comes from the parent fragment. The request is sent only when the user id, the
        // event id and the host activity are all present; otherwise the tap does nothing.
        String personId = UserContext.get(context).getCurrentUser().id;
        String eventId = booking.getEventId();
        if(personId != null && eventId != null && getActivity() != null){
            // Create queue item from waiting queue model
            EventQueueItemJson itemJson = new EventQueueItemJson();
            itemJson.inNameOf = personId;
            itemJson.eventId = eventId;

            postLeaveQueue(itemJson);
        }
    }

    @Background
    protected void postLeaveQueue(EventQueueItemJson eventQueueItemJson){
        final EventService service = restCatalog.getEventService();
        try{
            // Runs on a background thread; any exception from the call ends in the same error
            // toast as a null response.
            Object result = service.leaveWaitingQueue(eventQueueItemJson);
            if(result != null){
                // A non-null response counts as success and returns LEAVE_QUEUE to the caller.
                // A null response is treated as an error.
                getActivity().setResult(WaitingQueueActivity.LEAVE_QUEUE);
                // Closes the screen right after setting the result, so the caller receives
                // LEAVE_QUEUE.
                getActivity().finish();
            } else {
                onErrorLeavingWaitingQueue();
            }
        } catch (Exception e){
            onErrorLeavingWaitingQueue();
        }
    }

    @UiThread
    protected void onErrorLeavingWaitingQueue() {
        Toast.makeText(getActivity(), R.string.leave_queue_error, Toast.LENGTH_LONG).show();
    }

    @Click(R.id.enter_waiting_queue)
    protected void onEnterWaitingQueueClicked() {
        // Disable enter button after first click
        enterQueueButton.setEnabled(false);

        if (booking instanceof EventJson) {
            // A booking still pending confirmation takes neither branch, so the enter button stays
            // disabled. An event the user is already queued for just closes the screen, as does
            // any booking that is not an EventJson.
            if (!((EventJson) booking).pendingConfirmation) {
                if (!((EventJson) booking).amIInWaitingQueue) {
                    postEventQueueItem();
                } else {
                    getActivity().finish();
                }
            }
        } else {
            getActivity().finish();
        }
    }

    @Background
    protected void postEventQueueItem(){
        final EventService service = restCatalog.getEventService();
        // The request names the event and the current user as the person queued.
        EventQueueItemJson json = new EventQueueItemJson();
        json.eventId = booking.getEventId();
        json.inNameOf = getUserContext().getCurrentUser().id;

        try{
            boolean result = service.enterWaitingQueue(json);
            // On success the booking is marked queued first, so the SetupActivityResultEvent
            // carries the updated flag and setupStyle sees amIInWaitingQueue as true. The
            // EventJson cast holds because this method is only called from the EventJson branch of
            // onEnterWaitingQueueClicked.
            if(result){
                // Change booking status
                ((EventJson) booking).amIInWaitingQueue = true;
                // Send result
                sendEvent(new WaitingQueueActivity.SetupActivityResultEvent(booking));
                // Send to bus
                sendEvent(new SetupStyleEvent());
                // Update position
                updateQueuePosition();
            } else {
                // A false result and an exception both show the toast and re-enable the enter
                // button for another try.
                showErrorEnteringQueue();
            }
        } catch (Exception e){
            showErrorEnteringQueue();
        }

    }

    /**
     * Runs on the main thread because it writes to a view. The position is one past the queue size
     * known when the screen opened, so a size of 4 gives position 5; waitingQueueSize itself is
     * left unchanged.
     */
    @UiThread
    protected void updateQueuePosition(){
        // Update waiting queue size
        if(booking instanceof EventJson){
            // New item added to the end of the queue.
            ((EventJson) booking).myQueuePosition = ((EventJson) booking).waitingQueueSize + 1;

            waitingQueuePositionView.setText(String.format("%d", ((EventJson) booking).myQueuePosition));
        }
    }

    @UiThread
    protected void showErrorEnteringQueue() {
        Toast.makeText(getActivity(), R.string.enter_queue_error, Toast.LENGTH_LONG).show();
        enterQueueButton.setEnabled(true);
    }

    /**
     * Empty marker event; its type alone is enough to trigger setupStyle.
     */
    public static class SetupStyleEvent {}
}
