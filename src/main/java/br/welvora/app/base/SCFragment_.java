/*
 * Extends SCFragment to inject its beans and preferences, track view lifecycle state, and run the
 * @UiThread methods on the UI thread. onCreate fills in the beans before SCFragment.onCreate runs,
 * and onViewCreated notifies the registered listener, which calls setContext. viewDestroyed_
 * becomes false in onCreateView and true in onDestroyView; both showMessage overrides check it
 * when their task runs and drop the message if the view is gone.
 */
package br.welvora.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SCFragment_ extends SCFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so messages are dropped until onCreateView; it is volatile because it is written
     * in lifecycle callbacks and read later inside posted tasks.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call in
        // init_ attach to it; the previous notifier is put back afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Beans are assigned before super.onCreate and so before onResume, which uses busProvider
        // to register on the bus.
        this.imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.serviceCatalog = RestCatalog_.getInstance_(getActivity());
        this.remoteLogger = RemoteLogger_.getInstance_(getActivity());
        this.userContextProvider = UserContextProvider_.getInstance_(getActivity());
        this.busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SCFragment_.FragmentBuilder_ builder() {
        return new SCFragment_.FragmentBuilder_();
    }

    @Override
    public void showMessage(final String message, final int titleId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so a message queued just
                // before onDestroyView is still dropped.
                if (!viewDestroyed_) {
                    SCFragment_.super.showMessage(message, titleId);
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
                    SCFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setContext();
    }

    @Override
    public void showMessages(final List<String> messages, final int titleId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Runs whenever the task executes, with no view-state check.
                SCFragment_.super.showMessages(messages, titleId);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SCFragment_.FragmentBuilder_, SCFragment>
    {


        @Override
        public SCFragment build() {
            SCFragment_ fragment_ = new SCFragment_();
            // args holds whatever the builder collected and becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
