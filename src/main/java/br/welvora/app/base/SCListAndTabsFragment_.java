/*
 * Subclass of SCListAndTabsFragment that supplies the list-and-tabs layout, injects its
 * collaborators and binds its views, then moves UI and loading calls onto the right thread.
 * onCreate runs init_ while this fragment's notifier is current, so the listener registered there
 * is this fragment. After onCreateView returns a view, onViewCreated triggers onViewChanged, which
 * looks up each view field and then calls setContext and setup. Calls that touch the UI are posted
 * to the main thread and skipped once viewDestroyed_ is set, while data loading runs on a
 * background executor.
 */
package br.welvora.app.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class SCListAndTabsFragment_ extends SCListAndTabsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_; onViewCreated asks it to notify them once
     * the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; internalFindViewById searches inside it and returns null while
     * it is unset.
     */
    private View contentView_;
    /**
     * Starts true so posted UI tasks do nothing before a view exists; volatile so lifecycle writes
     * are seen by any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    public SCListAndTabsFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Swaps in this fragment's notifier so the registration inside init_ attaches to it, then
        // the previous notifier is put back so other creations are not affected.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so injected fields are already set when the superclass's onCreate
        // runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends android.view.View> T internalFindViewById(int i)
    {
        // Yields null before onCreateView and after onDestroyView, so onViewChanged would bind
        // null fields at those times.
        if(contentView_ == null)
            return null;
        else
            return(T)contentView_.findViewById(i);
    }

    public android.view.View onCreateView(android.view.LayoutInflater layoutinflater, android.view.ViewGroup viewgroup, android.os.Bundle bundle)
    {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        // A non-null view from the superclass wins; otherwise fragment_list_and_tabs is inflated
        // without attaching it to the container.
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_list_and_tabs, viewgroup, false);
        // From here on, posted UI tasks are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the root and every bound view releases the old hierarchy while the fragment
        // instance lives on; onViewChanged refills them for the next view.
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        // Set after the fields are cleared, so UI tasks still queued see the flag and return
        // instead of touching null views.
        viewDestroyed_ = true;
    }

    private void init_(Bundle bundle)
    {
        // Preferences are a new object per fragment, while the REST catalog and the providers come
        // from each class's getInstance_ call.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so listeners, including this fragment, search a content
        // view that onCreateView has already stored.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        // Each call returns a new builder; build() creates this subclass and gives it the
        // builder's argument bundle.
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        // Each lookup searches contentView_ by id; a missing id leaves the field null.
        recyclerView = (RecyclerView)hasviews.internalFindViewById(android.R.id.list);
        zeroDataView = (SCZeroDataView)hasviews.internalFindViewById(android.R.id.empty);
        content = (RelativeLayout)hasviews.internalFindViewById(android.R.id.content);
        swipeRefreshContainer = (SwipeRefreshLayout)hasviews.internalFindViewById(R.id.swipe_container);
        tabsView = (LinearLayout)hasviews.internalFindViewById(R.id.fragment_tabs);
        tabRadioGroup = (RadioGroup)hasviews.internalFindViewById(R.id.tab_radio_group);
        segments = (SegmentView)hasviews.internalFindViewById(R.id.segments);
        // setContext and setup run only after every field is bound, so they can use any of these
        // views.
        setContext();
        setup();
    }

    public void showMessage(String message, int flag)
    {
        final String message_ = message;
        final int flag_ = flag;
        // Posted to the main thread with no delay; the message is shown only if the view still
        // exists when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                if (!viewDestroyed_) {
                    SCListAndTabsFragment_.super.showMessage(message_, flag_);
                }
            }

        } , 0);
    }

    protected void showMessage(String message)
    {
        final String message_ = message;
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                if (!viewDestroyed_) {
                    SCListAndTabsFragment_.super.showMessage(message_);
                }
            }

        } , 0);
    }

    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                if (!viewDestroyed_) {
                    SCListAndTabsFragment_.super.afterDataLoaded(segment, adapter);
                }
            }

        } , 0);
    }

    public void refresh()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                if (!viewDestroyed_) {
                    SCListAndTabsFragment_.super.refresh();
                }
            }

        } , 0);
    }

    /**
     * Runs on the calling thread without posting and does nothing once the view is destroyed.
     */
    protected void hideProgress()
    {
        if (!viewDestroyed_) {
            super.hideProgress();
        }
    }

    protected void showProgress()
    {
        if (!viewDestroyed_) {
            super.showProgress();
        }
    }

    public void showMessages(List<String> listOfString, int i)
    {
        final List<String> listOfString_ = listOfString;
        final int i_ = i;
        // Posted to the main thread like showMessage, but calls the superclass whether or not the
        // view has been destroyed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                SCListAndTabsFragment_.super.showMessages(listOfString_, i_);
            }

        } , 0);
    }

    protected void callLoadData()
    {
        // The superclass's load runs on a background thread; any Throwable is passed to the
        // default uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute()
            {
                try {
                    SCListAndTabsFragment_.super.callLoadData();
                }catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    protected void callLoadNextPage(final int currentPage)
    {
        // Same background pattern as callLoadData, with the page number captured from the final
        // parameter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute()
            {
                try {
                    SCListAndTabsFragment_.super.callLoadNextPage(currentPage);
                }catch(Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SCListAndTabsFragment>
    {


        /**
         * Returns the subclass instance carrying the arguments set through the builder.
         */
        public SCListAndTabsFragment build() 
        {
            SCListAndTabsFragment_ fragment_ = new SCListAndTabsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
