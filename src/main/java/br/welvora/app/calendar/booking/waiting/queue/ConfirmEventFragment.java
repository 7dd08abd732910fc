/*
 * Shows a booked event that awaits the user's confirmation and lets the user confirm it through
 * the event editor. After views are bound, setupTexts writes the facility, day and time slot.
 * setupStyle checks that the booking is an EventJson with pendingConfirmation set and then applies
 * the 'your turn' look, and setupAnimations starts two counter-rotating rings. Tapping the button
 * disables it and opens EditEventActivity_ for a result with request code 6. A RESULT_OK answer is
 * handed to the host activity, which then finishes; any other answer re-enables the button.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.calendar.booking.event.EditEventActivity_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.util.DateFormatter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_waiting_queue)
public class ConfirmEventFragment extends Fragment {

    /**
     * Passed to DateFormatter.getConfirmUntilForEvent to build the confirm-by text.
     */
    public static final int DAYS_TO_CONFIRM = 1;
    public static final String EXTRA_BOOKING = "EXTRA_BOOKING";

    @FragmentArg(EXTRA_BOOKING)
    Booking booking;

    @Bean
    RestCatalog restCatalog;

    @ViewById(R.id.container)
    View containerView;

    @ViewById(R.id.waiting_queue_position)
    TextView waitingQueuePositionView;
    @ViewById(R.id.bottom_text)
    TextView bottomTextView;
    @ViewById(R.id.top_text)
    TextView topTextView;

    @ViewById(R.id.event_details)
    TextView eventDetailsView;
    @ViewById(R.id.bottom_description)
    TextView bottomDescriptionView;

    @ViewById(R.id.enter_waiting_queue)
    Button enterQueueButton;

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

    @AfterViews
    protected void setupTexts() {
        // Skipped when the fragment is detached, since DateFormatter needs the Context from
        // getContext().
        if (getActivity() != null) {
            DateFormatter dateFormatter = new DateFormatter(getContext());
            // Gives two lines: the facility name, then the day and the time slot joined by a bar.
            // The spaces around the line break stay in the text.
            eventDetailsView.setText(String.format("%s \n %s | %s", booking.getFacilityName(),
                    dateFormatter.getTimeSlotDay(booking.getStartDate()),
                    dateFormatter.getAsTimeSlot(booking.getStartDate(), booking.getEndDate())));
        }
    }

    @AfterViews
    @UiThread
    protected void setupStyle() {
        if (getActivity() != null) {
            // A booking that is not an EventJson, or an event without pendingConfirmation, is
            // rejected with IllegalArgumentException instead of being shown in another style.
            if (!(booking instanceof EventJson)) {
                throw new IllegalArgumentException("The booking is not an event: " + booking.getEventId());
            }
            EventJson event = (EventJson) booking;
            if (event.pendingConfirmation) {
                stylePendingConfirmation();
            }
            else {
                throw new IllegalArgumentException("The event is not pending confirmation: " + event.id);
            }
        }
    }

    @UiThread
    protected void stylePendingConfirmation() {
        //basics
        positionBackgroundView.setImageResource(R.drawable.in_queue_background);
        outerMotionView.setImageResource(R.drawable.in_queue_outer_motion);
        middleMotionView.setImageResource(R.drawable.in_queue_middle_motion);
        innerMotionView.setVisibility(View.GONE);
        eventDetailsView.setTextColor(getResources().getColor(R.color.in_queue_event_details));
        containerView.setBackgroundColor(getResources().getColor(R.color.in_queue_background));
        enterQueueButton.setBackgroundResource(R.drawable.btn_dark_orange_selector);
        enterQueueButton.setEnabled(true);
        //text styling
        bottomDescriptionView.setTextColor(Color.WHITE);
        topTextView.setText(R.string.your_turn);
        topTextView.setTextColor(Color.WHITE);
        bottomTextView.setVisibility(View.GONE);
        waitingQueuePositionView.setVisibility(View.GONE);
        //images
        successSymbolView.setVisibility(View.VISIBLE);
        successExclamationView.setVisibility(View.VISIBLE);
        //animations
        ScaleAnimation quickMotion = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.9f);
        quickMotion.setDuration(1000L);
        quickMotion.setRepeatCount(Animation.INFINITE);
        quickMotion.setRepeatMode(Animation.REVERSE);
        quickMotion.setFillAfter(true);
        successExclamationView.setAnimation(quickMotion);
        //button style and text
        enterQueueButton.setText(R.string.confirm_event);
        DateFormatter dateFormatter = new DateFormatter(getContext());
        // Casts to EventJson again, relying on the type check done in setupStyle.
        bottomDescriptionView.setText(dateFormatter.getConfirmUntilForEvent((EventJson) booking, DAYS_TO_CONFIRM, getActivity()));
    }

    @AfterViews
    protected void setupAnimations() {
        // Both rings spin about their own centres. The linear interpolator keeps their speed
        // constant across restarts. The outer ring turns clockwise once per 12 s and the middle
        // ring counter-clockwise once per 15 s, so their relative position keeps drifting.
        RotateAnimation outerMotion = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        outerMotion.setInterpolator(new LinearInterpolator());
        outerMotion.setDuration(12000L);
        outerMotion.setRepeatCount(Animation.INFINITE);
        outerMotion.setRepeatMode(Animation.RESTART);
        outerMotion.setFillAfter(true);
        outerMotionView.setAnimation(outerMotion);
        RotateAnimation middleMotion = new RotateAnimation(0f, -360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        middleMotion.setInterpolator(new LinearInterpolator());
        middleMotion.setDuration(15000L);
        middleMotion.setRepeatCount(Animation.INFINITE);
        middleMotion.setRepeatMode(Animation.RESTART);
        middleMotion.setFillAfter(true);
        middleMotionView.setAnimation(middleMotion);
    }

    @Click(R.id.enter_waiting_queue)
    protected void confirmEvent() {
        enterQueueButton.setEnabled(false); //so that there is only one click
        // Only onEventEdited re-enables the button, and only when the editor returns something
        // other than RESULT_OK.
        startBookingDetailsActivity(booking);
    }

    protected void startBookingDetailsActivity(Booking booking) {
        // Opens the editor in confirmation mode with the booking as EXTRA_EVENT. Request code 6
        // must match @OnActivityResult(6), and building the intent from this fragment sends the
        // result back here. The parameter shadows the field of the same name.
        EditEventActivity_.intent(this)
                .extra("EXTRA_EVENT", booking)
                .extra("EXTRA_CONFIRMATION", true)
                .startForResult(6);
    }

    @OnActivityResult(6)
    public void onEventEdited(int resultCode, Intent data) {
        // On success, the editor's result code and data become the host activity's result, so
        // whoever started the host receives them. Any other code, such as a cancel, leaves the
        // screen open and unlocks the button.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        } else {
            enterQueueButton.setEnabled(true);
        }
    }
}
