/*
 * Wires SCListAndButtonFragment into the AndroidAnnotations runtime. onCreate installs this
 * fragment's own OnViewChangedNotifier while init_ creates the preference and singleton helpers
 * and registers the fragment as a listener. onCreateView then inflates the layout, and
 * onViewCreated fires onViewChanged, which binds every view field and runs setContext, setup and
 * setupButtonHideOnScroll. viewDestroyed_ is true before onCreateView and again after
 * onDestroyView, and most UI wrappers check it before calling the superclass. Data loads are moved
 * onto BackgroundExecutor tasks, and UI updates are posted back with UiThreadExecutor.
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

public final class SCListAndButtonFragment_
    extends SCListAndButtonFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so guarded calls made before onCreateView are dropped. It is volatile so a write
     * on the UI thread is seen by whatever thread later calls the guarded methods.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers around init_ makes registerOnViewChangedListener attach this fragment
        // to its own notifier. Restoring the previous notifier afterwards sends later
        // registrations elsewhere back to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
        extends View > T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins, and the layout resource is inflated only when
        // super returns null. attachToRoot is false because the fragment manager attaches the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_tabs_and_button, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every bound view lets the old hierarchy be released while the fragment instance
        // lives on, for example on the back stack. The flag is set last, after the superclass
        // teardown.
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        tabsButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        // This runs while onCreate has this fragment's notifier installed, so the listener lands
        // on onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated returns, so the superclass's
        // onViewCreated still sees null view fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the inflated layout leaves its field null, while setup dereferences
        // recyclerView, tabRadioGroup and swipeRefreshContainer directly.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_tabs));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        tabsButton = ((Button) hasViews.internalFindViewById(R.id.tabs_button));
        // setup ends by calling showProgress and callLoadData, so binding must be complete before
        // this point.
        setContext();
        setup();
        setupButtonHideOnScroll();
    }

    @Override
    public void showMessage(final String message, final int messageDuration) {
        // A zero delay posts to the main thread. The destroyed check runs when the task executes,
        // not when it is queued, so a view torn down in between is skipped.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListAndButtonFragment_.super.showMessage(message, messageDuration);
                }
            }

        }
        , 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListAndButtonFragment_.super.showMessage(message);
                }
            }

        }
        , 0L);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        // callLoadData calls this from a background thread, and this post hands the adapter back
        // to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListAndButtonFragment_.super.afterDataLoaded(segment, adapter);
                }
            }

        }
        , 0L);
    }

    @Override
    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SCListAndButtonFragment_.super.refresh();
                }
            }

        }
        , 0L);
    }

    @Override
    protected void hideProgress() {
        // Not posted: this runs on the caller's thread and is only guarded by the flag.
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
    public void showMessages(final List<String> messages, final int messageDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SCListAndButtonFragment_.super.showMessages(messages, messageDuration);
            }

        }
        , 0L);
    }

    @Override
    protected void callLoadData() {
        // Runs the superclass load off the UI thread. Any Throwable is passed to the default
        // uncaught exception handler rather than disappearing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SCListAndButtonFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void callLoadNextPage(final int currentPage) {
        // Same background hop for paging, and currentPage is captured as a final value for the
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SCListAndButtonFragment_.super.callLoadNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SCListAndButtonFragment>
    {


        @Override
        public SCListAndButtonFragment build() {
            // Builds the wired subclass, so callers get the view binding and thread hops, with the
            // arguments collected by the builder.
            SCListAndButtonFragment_ fragment_ = new SCListAndButtonFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
