/*
 * Subclass of CalendarMonthFragment that injects its dependencies and the facility argument,
 * inflates the month layout, and moves selected parent calls onto the UI thread or a background
 * thread. onCreate installs this fragment's own view-change notifier while init_ registers itself
 * and fills fields, then restores the previous notifier. After onViewCreated that notifier calls
 * onViewChanged, which binds calendarPlaceHolder and only then runs setContext and initMonthView.
 * The viewDestroyed_ flag is shared between the lifecycle methods and the posted message tasks, so
 * messages that arrive after the view is torn down are dropped.
 */
package br.welvora.app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.FacilityJson;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarMonthFragment_
    extends CalendarMonthFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes and injectFragmentArguments_ reads the same "EXTRA_FACILITY" literal
     * rather than this constant, so renaming the key means changing all three places.
     */
    public final static String CURRENT_FACILITY_ARG = "EXTRA_FACILITY";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Volatile because the main-thread lifecycle writes it and posted runnables read it; it starts
     * true, so messages posted before onCreateView are skipped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration inside init_ land on this fragment's
        // notifier; init_ runs before super.onCreate so injected fields are already set when the
        // parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView; the cast is unchecked, so a wrong
     * target type fails with ClassCastException at the caller's assignment.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the month layout is inflated only when the parent returns
        // null, and it is not attached here because the container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_calendar_month, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view and the placeholder keeps the destroyed hierarchy from being held, and
        // setting the flag makes queued message tasks do nothing.
        super.onDestroyView();
        contentView_ = null;
        calendarPlaceHolder = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Uses getActivity(), so init_ must run after the fragment is attached, which holds inside
        // onCreate.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate so currentFacility is available to the parent
        // from its first callback.
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the registered listener (this fragment) once the view exists, so
        // view lookups no longer return null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The calendarPlaceholder view in the layout must be a FrameLayout or this cast throws;
        // setContext and initMonthView come after the binding so they can use the placeholder.
        calendarPlaceHolder = ((FrameLayout) hasViews.internalFindViewById(R.id.calendarPlaceholder));
        setContext();
        initMonthView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no facility key, currentFacility is left unchanged.
        if ((args!= null)&&args.containsKey(CURRENT_FACILITY_ARG)) {
            currentFacility = ((FacilityJson) args.getParcelable("EXTRA_FACILITY"));
        }
    }

    @Override
    public void showMessage(final String message, final int color) {
        // Posts with no delay onto the main thread, so callers on any thread can use it; the call
        // is skipped if the view has been destroyed by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    CalendarMonthFragment_.super.showMessage(message, color);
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
                    CalendarMonthFragment_.super.showMessage(message);
                }
            }
        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int color) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // This task has no viewDestroyed_ check and runs whatever the view state.
                CalendarMonthFragment_.super.showMessages(messages, color);
            }
        }
        , 0);
    }

    @Override
    protected void postAddCalendarEvent() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarMonthFragment_.super.postAddCalendarEvent();
            }
        }
        , 0);
    }

    @Override
    protected void refreshCalendarWithEvents() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarMonthFragment_.super.refreshCalendarWithEvents();
            }
        }
        , 0);
    }

    @Override
    protected void retrieveFacilityEventsForCalendar() {
        // Runs the parent's fetch off the main thread; any Throwable is handed to the default
        // uncaught exception handler rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CalendarMonthFragment_.super.retrieveFacilityEventsForCalendar();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The annotation on this override lets an Otto bus that has this fragment registered deliver
     * AddCalendarEvent posts; the body only delegates to the parent.
     */
    @Override
    @Subscribe
    public void addCalendarToView(AddCalendarEvent event) {
        super.addCalendarToView(event);
    }

    /**
     * Each build() creates a new CalendarMonthFragment_ carrying the builder's argument bundle, so
     * the facility set through currentFacility reaches injectFragmentArguments_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CalendarMonthFragment> {


        @Override
        public CalendarMonthFragment build() {
            CalendarMonthFragment_ fragment_ = new CalendarMonthFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ currentFacility(FacilityJson currentFacility) {
            args.putParcelable("EXTRA_FACILITY", currentFacility);
            return this;
        }

    }

}
