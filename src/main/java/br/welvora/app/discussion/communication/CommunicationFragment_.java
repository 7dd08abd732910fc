/*
 * Concrete subclass of CommunicationFragment that supplies its dependencies, inflates
 * fragment_communication, binds the two tile fields and then runs setupLayout. onCreate installs
 * this fragment's own notifier, so registering itself as a listener lands on that notifier.
 * onViewCreated then fires it, and onViewChanged looks up the views, sets the context and lays
 * them out. viewDestroyed_ tracks whether a view exists, and the message methods post their work
 * to the UI thread, dropping showMessage calls once the view is gone.
 */
package br.welvora.app.discussion.communication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommunicationFragment_ extends CommunicationFragment implements HasViews, OnViewChangedListener {


    /**
     * Per-instance notifier that holds this fragment as its listener once init_ has run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Starts true because no view exists before onCreateView; volatile so tasks posted to the UI
     * thread see the latest value written by the lifecycle methods.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped before init_ so that registerOnViewChangedListener
        // attaches this fragment to onViewChangedNotifier_. It is restored afterwards so later
        // registrations elsewhere go to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fills the dependency fields from singletons obtained through the hosting activity, which is
     * attached by the time onCreate runs.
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
        // Fires onViewChanged only after super.onViewCreated, so setupLayout runs with the
        // inflated hierarchy reachable through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout itself when the superclass returns no view; attachToRoot is false
        // because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_communication, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so a destroyed view is not retained, and sets viewDestroyed_
        // so showMessage tasks still pending do nothing.
        contentView_ = null;
        trusteeDiscussion = null;
        residentDiscussion = null;
        viewDestroyed_ = true;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when called before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        trusteeDiscussion = (RelativeLayout) hasViews.internalFindViewById(R.id.communication_trustee_discussion);
        residentDiscussion = (RelativeLayout) hasViews.internalFindViewById(R.id.communication_resident_discussion);
        // Views are bound before setupLayout because it dereferences both tile fields; a layout
        // lacking either id makes setupLayout throw NullPointerException.
        setContext();
        setupLayout();
    }

    @Override
    public void showMessage(final String message, final int title) {

        // Posted with zero delay; the guard is checked when the task runs on the UI thread, so a
        // view destroyed in between turns the call into a no-op.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if(!viewDestroyed_)
                    CommunicationFragment_.super.showMessage(message, title);
            }
        }, 0L);

    }

    @Override
    protected void showMessage(final String message) {

        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if(!viewDestroyed_)
                    CommunicationFragment_.super.showMessage(message);
            }
        }, 0L);

    }

    @Override
    public void showMessages(final List<String> messages, final int title) {

        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CommunicationFragment_.super.showMessages(messages, title);
            }
        }, 0L);

    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CommunicationFragment> {

        @Override
        public CommunicationFragment build() {
            // The builder's accumulated args become the fragment arguments, and instantiating the
            // subclass keeps the view binding in place.
            CommunicationFragment_ fragment_ = new CommunicationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
