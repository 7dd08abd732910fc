/*
 * Subclass of the calendar tab fragment that performs its injection, view binding, click wiring,
 * bus subscription and UI-thread message delivery. onCreate swaps in this fragment's notifier
 * around init_ so registration targets it, and init_ fills the preference, REST catalog, logger,
 * user context and bus fields from the host activity. onCreateView keeps the inflated root,
 * onViewCreated fires the notifier, and onViewChanged binds the radio group and buttons, attaches
 * click listeners, calls setContext and then setupSelectedSegment. onDestroyView drops the view
 * references and raises viewDestroyed_, which the single-message methods consult before showing
 * anything.
 */
package br.welvora.app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.calendar.booking.BookingsFragment;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarMainFragment_
    extends CalendarMainFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so a message posted before any view exists is dropped; cleared in onCreateView
     * and set again in onDestroyView. Volatile because showMessage may be called from other
     * threads while the flag is read in the UI-thread task.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked" )
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, which onViewChanged tolerates
        // by skipping listener setup for any missing button.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the fragment's layout when the parent supplies no view;
            // attachToRoot is false because the fragment manager attaches the view itself.
            contentView_ = inflater.inflate(R.layout.fragment_calendar_main, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view hierarchy be freed; the next onViewChanged binds them
        // again.
        contentView_ = null;
        tabsGroup = null;
        facilityRadioButton = null;
        myEventsRadioButton = null;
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CalendarMainFragment_.FragmentBuilder_ builder() {
        return new CalendarMainFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabsGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.segment_selection));
        facilityRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.facility_radio_button));
        myEventsRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.my_events_radio_button));
        if (facilityRadioButton!= null) {
            facilityRadioButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onFacilityRadioSelected();
                }

            });
        }
        if (myEventsRadioButton!= null) {
            myEventsRadioButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onMyEventsRadioSelected();
                }

            });
        }
        // setContext runs before setupSelectedSegment, so whatever it prepares is in place before
        // the tabs and content fragments are created.
        setContext();
        setupSelectedSegment();
    }

    @Override
    public void showMessage(final String message, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so a view destroyed in
                // between suppresses the message.
                if (!viewDestroyed_) {
                    CalendarMainFragment_.super.showMessage(message, title);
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
                    CalendarMainFragment_.super.showMessage(message);
                }
            }

        }, 0L);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Posted to the UI thread with no delay, so callers on background threads can use
                // it.
                CalendarMainFragment_.super.showMessages(messages, title);
            }

        }, 0L);
    }

    @Override
    @Subscribe
    public void onNewBookingEvent(BookingsFragment.NewBookingEvent event) {
        super.onNewBookingEvent(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CalendarMainFragment>
    {


        @Override
        public CalendarMainFragment build() {
            // The arguments collected by the builder are attached before the instance is returned,
            // so they survive recreation by the fragment manager.
            CalendarMainFragment_ fragment_ = new CalendarMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
