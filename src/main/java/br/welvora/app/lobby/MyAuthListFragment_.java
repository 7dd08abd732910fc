/*
 * Subclass that carries out MyAuthListFragment's annotations. It injects beans in onCreate and,
 * once the view exists, binds views and runs the AfterViews setup. It sends background and
 * UI-thread methods to their executors and routes activity results to onEditAuth. viewDestroyed_
 * tracks whether a view exists. showMessage, reloadAuths and updateAuthsInUi skip their work while
 * it is true, so late fetch results do not touch released views.
 */
package br.welvora.app.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAuthListFragment_ extends MyAuthListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys of the extras read from an activity result. They match the names in onEditAuth's
     * annotations.
     */
    public static final String EDITEDLOBBYAUTH_EXTRA = "EDITED_LOBBY_AUTH";
    public static final String EXECUTEDACTION_EXTRA = "EXECUTED_ACTION";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts as true, so UI tasks posted before onCreateView do nothing. It becomes false when the
     * view is created and true again when the view is destroyed.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T)((contentView_ == null)?null:contentView_.findViewById(id));
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // If the superclass returns no view, the fragment's layout is inflated here without being
        // attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lobby_my_auth_list, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references once the view is destroyed, so code that runs later must
        // expect these fields to be null.
        contentView_ = null;
        recyclerView = null;
        progressView = null;
        swipeRefreshContainer = null;
        zeroDataView = null;
        viewDestroyed_ = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs the fragment's own notifier while init_ runs, so registerOnViewChangedListener
        // attaches this fragment to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fills the injected fields from each bean's getInstance_. This happens before super.onCreate
     * and before any view setup that uses them.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through this fragment's notifier, which binds views and then runs
        // the setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAuthListFragment_.FragmentBuilder_ builder() {
        return new MyAuthListFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Views are bound first because setupLobbyList uses them. setupLobbyFragment runs before
        // setupLobbyList so the parent reference exists for row taps.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        progressView = ((ProgressBar) hasViews.internalFindViewById(android.R.id.progress));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        setContext();
        setupLobbyFragment();
        setupLobbyList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 is the one routed to onEditAuth. Missing data or extras fall back to
            // an empty Bundle, so onEditAuth receives a null auth and action 0.
            case 2: {
                Bundle extras;
                if ((data!= null) && (data.getExtras()!= null)) {
                    extras = data.getExtras();
                } else {
                    extras = new Bundle();
                }
                onEditAuth(resultCode, ((LobbyAuthJson) extras.getParcelable(EDITEDLOBBYAUTH_EXTRA)), extras.getInt(EXECUTEDACTION_EXTRA));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int titleRes) {
        // Posts to the UI thread with no delay and drops the message if the view is gone by then.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    MyAuthListFragment_.super.showMessage(message, titleRes);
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
                    MyAuthListFragment_.super.showMessage(message);
                }
            }
        }, 0);
    }

    @Override
    protected void reloadAuths() {
        // The reload runs on the UI thread only while a view exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    MyAuthListFragment_.super.reloadAuths();
                }
            }
        }, 0);
    }

    @Override
    protected void updateAuthsInUi(final List<LobbyAuthJson> validAuthorizations) {
        // Fetch results are applied on the UI thread and discarded if the view was destroyed while
        // the request ran.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    MyAuthListFragment_.super.updateAuthsInUi(validAuthorizations);
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int titleRes) {
        // This wrapper runs whatever the value of viewDestroyed_.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyAuthListFragment_.super.showMessages(messages, titleRes);
            }
        }, 0);
    }

    @Override
    protected void loadAuths() {
        // The fetch runs on the background executor with no delay. RestClientException is handled
        // inside loadAuths, and any other throwable goes to the default uncaught exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyAuthListFragment_.super.loadAuths();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds MyAuthListFragment_ instances with the collected arguments, so callers get this
     * subclass and its wiring.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyAuthListFragment_.FragmentBuilder_, MyAuthListFragment>
    {


        @Override
        public MyAuthListFragment build() {
            MyAuthListFragment_ fragment_ = new MyAuthListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
