/*
 * Wires AchAccountFragment to its layout and shared services. onCreate injects the singletons and
 * registers this fragment as a view listener. onCreateView supplies the layout when the base class
 * returns no view, and onViewCreated then fires onViewChanged, which binds the form fields and the
 * cancel and add-payment clicks. contentView_ and viewDestroyed_ track whether a view exists, so
 * view lookups return null and both showMessage variants do nothing once onDestroyView has run.
 * Message and result calls are queued on the main thread, and builder() creates this subclass with
 * its arguments.
 */
package br.welvora.app.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Subclass that injects singletons, view fields and click handlers into
 * AchAccountFragment. View fields are set only while a content view exists.
 */
public final class AchAccountFragment_ extends AchAccountFragment implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true because no view exists before onCreateView; the showMessage wrappers read it
     * when their queued task runs, not when they are called.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current, so the registerOnViewChangedListener call in
        // init_ adds the listener to it; the previous notifier is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected singletons are already set when
        // AchAccountFragment.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no content view, every lookup is null, so onViewChanged then leaves the fields null
        // and attaches no listeners.
        return (this.contentView_ == null)
                ? null
                : this.contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the base class is kept; only when it returns null is fragment_ach_account
        // inflated, with attachToRoot false so the container is not joined here.
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_ach_account, container, false);
        }
        this.viewDestroyed_ = false;
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view and each bound field, so the destroyed views are not held and
        // onViewChanged must run again before they are used.
        this.contentView_ = null;
        this.routingNumber = null;
        this.accountNumber = null;
        this.addPayment = null;
        this.viewDestroyed_ = true;
    }

    /**
     * Fills fields declared in the base classes; it must run before super.onCreate so they are set
     * when the base code runs.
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
        // Notifying after super.onViewCreated binds the fields and listeners, then runs
        // setContext.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if its id is absent from the inflated layout.
        routingNumber = (EditText) hasViews.internalFindViewById(R.id.routing_number);
        accountNumber = (EditText) hasViews.internalFindViewById(R.id.account_number);
        addPayment = (Button) hasViews.internalFindViewById(R.id.add_payment);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AchAccountFragment_.this.cancel();
                }
            });
        }
        if (addPayment != null) {
            addPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AchAccountFragment_.this.addPayment();
                }
            });
        }
        // Runs after every field and listener above is in place.
        setContext();
    }

    @Override
    public void showMessage(final String message, final int error) {
        // A delay of 0 queues the task on the main thread; the viewDestroyed_ check happens when
        // it runs, so a message queued just before onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AchAccountFragment_.super.showMessage(message, error);
                }
            }
        }, 0);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AchAccountFragment_.super.showMessage(message);
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int errorCode) {
        // Unlike the two showMessage wrappers, this runs whether or not a view exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AchAccountFragment_.super.showMessages(messages, errorCode);
            }
        }, 0);
    }

    @Override
    public void goToResultScreen(final String extraText) {
        // Queued on the main thread as well, with no view check; the base method hands the token
        // to the host activity.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AchAccountFragment_.super.goToResultScreen(extraText);
            }
        }, 0);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AchAccountFragment> {

        @Override
        public AchAccountFragment build() {
            // Builds this subclass rather than the base class, so the wiring above takes effect,
            // and passes the builder's arguments.
            AchAccountFragment_ fragment_ = new AchAccountFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
