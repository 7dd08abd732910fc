/*
 * Extends TimeSlotSelectionFragment to fill its fields from fragment arguments and app singletons,
 * find its views, and move some calls onto the UI thread or a background executor. onCreate runs
 * init_ with this fragment's own OnViewChangedNotifier installed, so the listener registration
 * inside init_ attaches to that notifier. After onCreateView yields the root view, onViewCreated
 * fires the notifier, which calls onViewChanged to look up views, attach the day buttons, and run
 * the superclass setup steps. The viewDestroyed_ flag is shared by the view lifecycle and the
 * posted message tasks, so messages that arrive after the view is gone are dropped.
 * FragmentBuilder_ writes arguments under the same keys that injectFragmentArguments_ reads back.
 */
package br.welvora.app.calendar.timeslot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeSlotSelectionFragment_
  extends TimeSlotSelectionFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Keys ending in _EXTRA are read from result Intents in onActivityResult. Keys ending in _ARG
   * hold the same literal strings that the builder writes and injectFragmentArguments_ reads, so a
   * change to one must be matched in the others.
   */
  public static final String CREATEDEVENT_EXTRA = "CREATED_EVENT";
  public static final String CURRENT_DAY_ARG = "EXTRA_DATE";
  public static final String CURRENT_FACILITY_ARG = "EXTRA_FACILITY";
  public static final String EDITEDEVENT_EXTRA = "EDITED_EVENT";
  public static final String EXECUTEDACTION_EXTRA = "EXECUTED_ACTION";
  public static final String FACILITY_EVENTS_ARG = "EXTRA_EVENTS";
  public static final String INQUEUEOF_EXTRA = "IN_QUEUE_OF";
  public static final String IS_DISABLED_DATE_ARG = "IS_DISABLED_DATE";

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  /**
   * Root view returned from onCreateView. It is null before that call and after onDestroyView, and
   * while null internalFindViewById returns null.
   */
  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Starts true, so a message task that runs before any view exists is skipped. It is volatile so
   * each write is seen by whichever thread reads it next.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it displaces, which is put back once super.onCreate
    // finishes. This keeps later registrations from other objects off this fragment's notifier.
    // init_ runs before super.onCreate, so the injected fields are already set when the superclass
    // code runs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
      return null;
    }
    return (T) view.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Uses the superclass view if it supplies one; otherwise it inflates fragment_calendar_day
    // without attaching, leaving the container to the fragment manager.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_calendar_day, container, false);
    }
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops every view reference after the superclass teardown, so no stale views are held or
    // touched until a new view is created.
    contentView_ = null;
    dayText = null;
    weekDayText = null;
    monthYearText = null;
    recyclerView = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    this.imageChooserPref = new ImageChooserPref_(getActivity());
    // Registers on whichever notifier onCreate installed, which is this fragment's own notifier.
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
    // Runs after the superclass has handled the view, and calls onViewChanged on this fragment
    // through the notifier registered in init_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * The helper for "building" FragmentBuilder_ arguments and instantiating the fragment.
   */
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, TimeSlotSelectionFragment>
  {

    /**
     * Each setter stores one value under the key that injectFragmentArguments_ reads, and returns
     * the builder so calls can be chained.
     */
    public FragmentBuilder_ facilityEvents(ArrayList<EventJson> facilityEvents) {
      args.putParcelableArrayList("EXTRA_EVENTS", facilityEvents);
      return this;
    }

    public FragmentBuilder_ currentFacility(FacilityJson currentFacility) {
      args.putParcelable("EXTRA_FACILITY", currentFacility);
      return this;
    }

    public FragmentBuilder_ currentDay(Date currentDay) {
      args.putSerializable("EXTRA_DATE", currentDay);
      return this;
    }

    public FragmentBuilder_ isDisabledDate(boolean isDisabledDate) {
      args.putBoolean("IS_DISABLED_DATE", isDisabledDate);
      return this;
    }

    @Override
    public TimeSlotSelectionFragment build() {
      // Creates this subclass rather than the plain fragment, so the argument and view wiring
      // above runs on the fragment that is returned.
      TimeSlotSelectionFragment_ fragment_ = new TimeSlotSelectionFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any of these lookups returns null if the layout lacks that id.
    dayText = ((TextView) hasViews.internalFindViewById(R.id.day_text));
    weekDayText = ((TextView) hasViews.internalFindViewById(R.id.weekday_text));
    monthYearText = ((TextView) hasViews.internalFindViewById(R.id.month_year_text));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
    View view_previous_day = hasViews.internalFindViewById(R.id.previous_day);
    View view_next_day = hasViews.internalFindViewById(R.id.next_day);
    // A missing previous-day or next-day view simply gets no click listener.
    if (view_previous_day!= null) {
      view_previous_day.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onPreviousDayButtonClicked();
        }

      }
      );
    }
    if (view_next_day!= null) {
      view_next_day.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onNextDayButtonClicked();
        }

      }
      );
    }
    // These steps run only after all view fields above have been assigned, because they can then
    // use both the views and the injected fields.
    setContext();
    setupCurrentDayText();
    setupTimeSlotAdapter();
  }

  private void injectFragmentArguments_() {
    // A key that is absent leaves its field untouched. With no arguments Bundle at all, no field
    // is set here.
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey("EXTRA_EVENTS")) {
        facilityEvents = args_.getParcelableArrayList("EXTRA_EVENTS");
      }
      if (args_.containsKey("EXTRA_FACILITY")) {
        currentFacility = args_.getParcelable("EXTRA_FACILITY");
      }
      if (args_.containsKey("EXTRA_DATE")) {
        currentDay = ((Date) args_.getSerializable("EXTRA_DATE"));
      }
      if (args_.containsKey("IS_DISABLED_DATE")) {
        isDisabledDate = args_.getBoolean("IS_DISABLED_DATE");
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data) ;
    // Only request codes 1 to 4 are handled. Any other code reaches only the superclass.
    switch(requestCode) {
      case 1:
        // If the result has no Intent or no extras, an empty Bundle is used instead, so
        // getParcelable yields null and getInt yields 0.
        onEventCreated(resultCode, ((EventJson) (((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle()).getParcelable(CREATEDEVENT_EXTRA)));
        break;
      case 2:
        Bundle bundleResult = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
        onEventEdited(resultCode, ((EventJson) bundleResult.getParcelable(EDITEDEVENT_EXTRA)), bundleResult.getInt(EXECUTEDACTION_EXTRA));
        // An edit result triggers two callbacks in order: onEventEdited, then onLeaveQueue with
        // the same resultCode.
        onLeaveQueue(resultCode);
        break;
      case 3:
        Bundle inQueue = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
        onEnterEventQueue(resultCode, ((EventJson) inQueue.getParcelable(INQUEUEOF_EXTRA)));
        break;
      case 4:
        Bundle bundleApproveResult = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
        // Reads the same two keys as request code 2, but passes them to onEventConfirmed.
        onEventConfirmed(resultCode, ((EventJson) bundleApproveResult.getParcelable(EDITEDEVENT_EXTRA)), bundleApproveResult.getInt(EXECUTEDACTION_EXTRA));
        break;
    }
  }

  @Override
  public void showMessage(final String message, final int retry) {
    // Posts to the UI thread with no delay. viewDestroyed_ is checked when the task runs, not when
    // it is posted.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          TimeSlotSelectionFragment_.super.showMessage(message,retry);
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
          TimeSlotSelectionFragment_.super.showMessage(message);
        }
      }

    }
    , 0);
  }

  @Override
  public void showMessages(final List<String> messages, final int retry) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TimeSlotSelectionFragment_.super.showMessages(messages,retry);
      }

    }
    , 0);
  }

  @Override
  protected void approveEvent(final EventJson event) {
    // Runs the superclass approveEvent on the background executor. Any Throwable goes to the
    // default uncaught exception handler instead of staying inside the executor task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          TimeSlotSelectionFragment_.super.approveEvent(event);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

}
