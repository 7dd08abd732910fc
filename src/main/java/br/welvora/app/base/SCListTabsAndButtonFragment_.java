/*
 * Subclass of SCListTabsAndButtonFragment that inflates the list-tabs-and-button layout, injects
 * services, binds every view field including tabsButton, and sends UI and load calls to the right
 * thread. onCreate runs init_ under this fragment's own notifier so the fragment becomes its
 * listener; onViewCreated then fires onViewChanged, which fills the view fields before setContext
 * and setup. UI-facing overrides are posted to the main thread and skipped after onDestroyView
 * through the viewDestroyed_ flag, while both loading methods run on a background executor.
 */
package br.welvora.app.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SCListTabsAndButtonFragment_
    extends SCListTabsAndButtonFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners added while init_ runs; notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * True until onCreateView succeeds and again after onDestroyView, so queued UI tasks can tell
     * whether views are usable.
     */
    private volatile boolean viewDestroyed_ = true;

    public SCListTabsAndButtonFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced so the registration in init_ reaches this fragment's
        // notifier, then restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Called after init_, so the superclass sees its collaborators already injected.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T)contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_list_tabs_and_button when the superclass supplies no view;
        // attachToRoot is false so the container is not modified here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_tabs_and_button, container, false);
        }
        // Enables posted UI tasks from this point.
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and each bound view, tabsButton included, so the old hierarchy is not
        // held; onViewChanged sets them again for a new view.
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        tabsButton = null;
        // Flag set last, so queued UI tasks that run afterwards return without using the null
        // fields.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences object per fragment; the other collaborators are obtained from their
        // getInstance_ methods.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the superclass, when contentView_ is already stored, so lookups can
        // succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SCListTabsAndButtonFragment_.FragmentBuilder_ builder() {
        // New builder on each call; its build() wraps this subclass with the collected arguments.
        return new SCListTabsAndButtonFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is found by id inside contentView_; an id absent from the layout leaves its
        // field null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_tabs));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        tabsButton = ((Button) hasViews.internalFindViewById(R.id.tabs_button));
        // Called only once all fields, tabsButton among them, have been looked up.
        setContext();
        setup();
    }

    public void showMessage(final String message, final int flag) {
        // Posted to the main thread with zero delay and dropped if the view has gone by the time
        // it runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListTabsAndButtonFragment_.super.showMessage(message, flag);
                }
            }

        }
        , 0L);
    }

    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListTabsAndButtonFragment_.super.showMessage(message);
                }
            }

        }
        , 0L);
    }

    /**
     * Result handling is moved to the main thread, where the superclass receives the segment and
     * its adapter only while the view exists.
     */
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListTabsAndButtonFragment_.super.afterDataLoaded(segment, adapter);
                }
            }

        }
        , 0L);
    }

    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListTabsAndButtonFragment_.super.refresh();
                }
            }

        }
        , 0L);
    }

    /**
     * Executes on the caller's thread directly, guarded only by the destroyed flag.
     */
    protected void hideProgress() {
        if (!viewDestroyed_) {
            super.hideProgress();
        }
    }

    protected void showProgress() {
        if (!viewDestroyed_) {
            super.showProgress();
        }
    }

    public void showMessages(final List<String> strings, final int messageResourceId) {
        // Posted to the main thread, but unlike showMessage it has no destroyed-view check.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SCListTabsAndButtonFragment_.super.showMessages(strings, messageResourceId);
            }

        }
        , 0L);
    }

    protected void callLoadData() {
        // Loading runs off the main thread; a Throwable goes to the default uncaught-exception
        // handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SCListTabsAndButtonFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    protected void callLoadNextPage(final int currentPage) {
        // Same background wrapping as callLoadData, passing the captured page number.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SCListTabsAndButtonFragment_.super.callLoadNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SCListTabsAndButtonFragment_.FragmentBuilder_, SCListTabsAndButtonFragment>
    {

        /**
         * Creates the subclass and attaches the builder's argument bundle before returning it.
         */
        public SCListTabsAndButtonFragment build() {
            SCListTabsAndButtonFragment_ fragment_ = new SCListTabsAndButtonFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
