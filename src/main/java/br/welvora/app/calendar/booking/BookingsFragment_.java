/*
 * Subclass that wires BookingsFragment at runtime. It injects preferences and service singletons
 * in onCreate, binds view fields once the view exists and clears them when the view is destroyed.
 * It also routes activity results to the annotated handlers and moves annotated calls onto the
 * right thread. Data loading runs on a background executor, while UI updates are posted to the
 * main thread and dropped once the view is gone. The volatile viewDestroyed_ flag is the state the
 * guarded UI methods share.
 */
package br.welvora.app.calendar.booking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookingsFragment_
    extends BookingsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys match the names in the handlers' Extra annotations and are used to read result
     * extras in onActivityResult.
     */
    public final static String EDITEDEVENT_EXTRA = "EDITED_EVENT";
    public final static String EXECUTEDACTION_EXTRA = "EXECUTED_ACTION";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The flag is volatile because background tasks and posted runnables read it. It is true until
     * onCreateView and again after onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in only around init_, so
        // registerOnViewChangedListener attaches this fragment to it; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so binding at those times
        // yields null fields.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it returns one; otherwise the annotated layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookings, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulls every bound view so the fragment stops holding the old view tree, then marks the
        // view destroyed so pending posted runnables do nothing.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        progressView = null;
        viewDestroyed_ = true;
    }

    /**
     * The singletons are looked up through getActivity, which is non-null here because a fragment
     * is attached before onCreate runs.
     */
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

    public static BookingsFragment_.FragmentBuilder_ builder() {
        return new BookingsFragment_.FragmentBuilder_();
    }

    /**
     * Runs from onViewCreated through the notifier. All fields are bound before setContext and
     * setup, so setup code can rely on them.
     */
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.tabs_holder));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        progressView = ((ProgressBar) hasViews.internalFindViewById(android.R.id.progress));
        setContext();
        setup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                Bundle extras;
                // If the result has no data or no extras, an empty Bundle is used instead. The
                // handler then receives a null event and action 0 rather than crashing.
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras = data.getExtras();
                } else {
                    extras = new Bundle();
                }
                onEventConfirmed(resultCode, ((EventJson) extras.getParcelable(EDITEDEVENT_EXTRA)), extras.getInt(EXECUTEDACTION_EXTRA));
                break;
            // Request code 2 comes from the editor, and any other code reaches only the
            // superclass.
            case 2:
                Bundle extras_ ;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras_ = data.getExtras();
                } else {
                    extras_ = new Bundle();
                }
                onEventEdited(resultCode, ((EventJson) extras_.getParcelable(EDITEDEVENT_EXTRA)), extras_.getInt(EXECUTEDACTION_EXTRA));
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Posted with zero delay, so this can be called from a background thread. The message is
        // dropped if the view is destroyed before the runnable runs.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    BookingsFragment_.super.showMessage(message, title);
                }
            }

        }, 0);
    }

    @Override
    protected void showMessage(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    BookingsFragment_.super.showMessage(errorMessage);
                }
            }

        }, 0);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    BookingsFragment_.super.afterDataLoaded(segment, adapter);
                }
            }

        }, 0);
    }

    @Override
    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    BookingsFragment_.super.refresh();
                }
            }

        }, 0);
    }

    @Override
    protected void hideProgress() {
        // Runs on the caller's thread and skips the call only when the view is already destroyed.
        if (!viewDestroyed_) {
            super.hideProgress();
        }
    }

    @Override
    protected void showProgress() {
        if (!viewDestroyed_) {
            super.showProgress();
        }
    }

    @Override
    protected void onCurrentUserBookingsFetched() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (!viewDestroyed_) {
                    BookingsFragment_.super.onCurrentUserBookingsFetched();
                }
            }

        }, 0);
    }

    @Override
    public void showMessages(final List<String> errorMessages, final int title) {
        // Posts to the UI thread without the view-destroyed check that the other posted calls
        // make.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                BookingsFragment_.super.showMessages(errorMessages, title);
            }

        }, 0);
    }

    @Override
    protected void callLoadData() {
        // Loading runs on the background executor. Any throwable is passed to the default uncaught
        // exception handler so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    BookingsFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void callLoadNextPage(final int currentNumberOfPages) {
        // Runs the base paging call on the background executor, with the same error forwarding as
        // callLoadData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    BookingsFragment_.super.callLoadNextPage(currentNumberOfPages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookingsFragment_.FragmentBuilder_, BookingsFragment>
    {


        @Override
        public BookingsFragment build() {
            // Builds the generated subclass so that injection and view binding happen, and
            // attaches the arguments collected by the builder before returning it.
            BookingsFragment_ fragment_ = new BookingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
