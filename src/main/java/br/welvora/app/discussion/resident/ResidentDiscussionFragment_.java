/*
 * Extends ResidentDiscussionFragment with its lifecycle wiring. onCreate fills in the services and
 * the resident argument, and onCreateView supplies or inflates the layout. onViewCreated then
 * fires the notifier, so onViewChanged binds every view field before running setContext, setup and
 * segments. Most UI-facing overrides queue the base call on the main thread and drop it if the
 * view has since been destroyed. The loading and filtering overrides move the base work onto
 * BackgroundExecutor. Instances come from FragmentBuilder_, which puts the resident id into the
 * arguments that are read back during onCreate.
 */
package br.welvora.app.discussion.resident;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionFragment_
    extends ResidentDiscussionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key that FragmentBuilder_.residentId writes and injectFragmentArguments_ reads, so
     * both sides must use this one string.
     */
    public final static String RESIDENT_ID_ARG = "resident";
    /**
     * Result extras that onActivityResult reads: the new-discussion one for request code 3 and the
     * updated-discussion one for request code 2.
     */
    public final static String NEWDISCUSSION_EXTRA = "NEW_DISCUSSION";
    public final static String UPDATEDDISCUSSION_EXTRA = "UPDATED_DISCUSSION";
    private View contentView_;
    /**
     * Starts true, so UI tasks queued before any view exists are dropped; it is false only between
     * onCreateView and onDestroyView, and volatile so whichever thread checks it sees the latest
     * lifecycle write.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Per-instance notifier: init_ registers this fragment in it, and onViewCreated fires it to
     * reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registerOnViewChangedListener call in init_ land in this fragment's
        // notifier rather than the current global one. init_ runs before super.onCreate so the
        // services and residentId are set when the base onCreate runs, and the previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks only inside this fragment's root view, so it returns null before onCreateView or after
     * onDestroyView.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view; only when it returns null is
        // fragment_list_and_tabs inflated, unattached, because the fragment manager adds the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_and_tabs, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every bound view so the fragment does not keep the destroyed hierarchy alive;
        // setting the flag last makes UI tasks still queued skip their work instead of touching
        // these now-null fields.
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // These fields are filled before super.onCreate runs and use the host activity, so
        // getActivity() must already be non-null at this point.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only after super.onViewCreated returns, so the base onViewCreated still
        // sees the view fields unbound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResidentDiscussionFragment_.FragmentBuilder_ builder() {
        return new ResidentDiscussionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are bound first and then setContext, setup and segments run in that
        // order, so those methods can rely on the fields; an id missing from the layout leaves its
        // field null.
        recyclerView = hasViews.internalFindViewById(android.R.id.list);
        zeroDataView = hasViews.internalFindViewById(android.R.id.empty);
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.discussionTabContainer));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        setContext();
        setup();
        segments();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no resident key, residentId keeps whatever value it already had.
        if (args_!= null) {
            if (args_.containsKey(RESIDENT_ID_ARG)) {
                residentId = args_.getString(RESIDENT_ID_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add-discussion item is handled here, and returning true consumes it; every
        // other item goes to the base class.
        if (item.getItemId() == R.id.add_resident_discussion) {
            startNewResidentDiscussionActivity();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // After the base call, each case reads its Message from an empty Bundle when the intent or
        // its extras are missing. The handler therefore still runs, for example
        // onDiscussionUpdated(resultCode, null) for request 2 with no data; other request codes
        // are ignored.
        switch (requestCode) {
            case 2:
                Message updatedDiscussion = null;
                Bundle bundle_ = (((dataIntent!= null)&&(dataIntent.getExtras()!= null))?dataIntent.getExtras():new Bundle());
                if (bundle_.containsKey(UPDATEDDISCUSSION_EXTRA)) {
                    updatedDiscussion = ((Message) bundle_.getParcelable(UPDATEDDISCUSSION_EXTRA));
                }
                onDiscussionUpdated(resultCode, updatedDiscussion);
                break;
            case 3:
                Message messageReceived = null;
                Bundle bundle = (((dataIntent!= null)&&(dataIntent.getExtras()!= null))?dataIntent.getExtras():new Bundle());
                if (bundle.containsKey(NEWDISCUSSION_EXTRA)) {
                    messageReceived = ((Message) bundle.getParcelable(NEWDISCUSSION_EXTRA));
                }
                onNewDiscussion(resultCode, messageReceived);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int duration) {
        // Queued on the main thread with zero delay and run only if the view still exists when the
        // task executes, so a message raised after onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionFragment_.this.viewDestroyed_) {
                    ResidentDiscussionFragment_.super.showMessage(message, duration);
                }
            }
        }, 0);
    }

    @Override
    protected void showMessage(final String message) {
        // Follows the same main-thread queueing and destroyed-view check as the other showMessage
        // overloads.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionFragment_.this.viewDestroyed_) {
                    ResidentDiscussionFragment_.super.showMessage(message);
                }
            }
        }, 0);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        // Applies the loaded adapter on the main thread; a load that finishes after onDestroyView
        // is discarded, so the nulled view fields are never touched.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionFragment_.this.viewDestroyed_) {
                    ResidentDiscussionFragment_.super.afterDataLoaded(segment, adapter);
                }
            }
        }, 0);
    }

    @Override
    public void refresh() {
        // The refresh is also deferred to the main thread and does nothing once the view has been
        // destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionFragment_.this.viewDestroyed_) {
                    ResidentDiscussionFragment_.super.refresh();
                }
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        // Unlike the queued methods, the progress calls run at once on the caller's thread and are
        // guarded only by the flag.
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
    protected void showMessage(final int res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionFragment_.this.viewDestroyed_) {
                    ResidentDiscussionFragment_.super.showMessage(res);
                }
            }
        }, 0);
    }

    @Override
    protected void updateListOnUI(final List<Message> items, final int currentPage) {
        // Page results arrive as final captures so a background caller can hand them off; they are
        // applied on the main thread, or dropped if the view was destroyed in the meantime.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionFragment_.this.viewDestroyed_) {
                    ResidentDiscussionFragment_.super.updateListOnUI(items, currentPage);
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResidentDiscussionFragment_.super.showMessages(messages, duration);
            }
        }, 0);
    }

    @Override
    protected void callLoadData() {
        // The base load runs on a BackgroundExecutor worker instead of the caller's thread, and
        // any Throwable is passed to the default uncaught-exception handler rather than being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void callLoadNextPage(final int currentPage) {
        // The next-page load runs off the main thread with currentPage captured, using the same
        // error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionFragment_.super.callLoadNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void filter(final String search) {
        // Filtering by the search text runs in the background with the same error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionFragment_.super.filter(search);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadDiscussionsNextPage(final int currentPage) {
        // Discussion paging runs in the background too; its results are expected to reach the UI
        // through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionFragment_.super.loadDiscussionsNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() constructs this subclass, so the wiring above is present, and it attaches the
     * collected arguments through setArguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ResidentDiscussionFragment_.FragmentBuilder_, ResidentDiscussionFragment>
    {


        @Override
        public ResidentDiscussionFragment build() {
            ResidentDiscussionFragment_ fragment_ = new ResidentDiscussionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ResidentDiscussionFragment_.FragmentBuilder_ residentId(String residentId) {
            // Stored under RESIDENT_ID_ARG so injectFragmentArguments_ finds it during onCreate;
            // returns this for chaining, as in builder().residentId(id).build().
            args.putString(RESIDENT_ID_ARG, residentId);
            return this;
        }
    }

}
