/*
 * Activity subclass that performs the injection the parent's annotations declare, and gives
 * callers a typed intent builder. onCreate temporarily installs this activity's view-change
 * notifier, fills the beans and extras, then runs the parent onCreate. Setting the content view
 * afterwards fires onViewChanged, which binds the toolbar and calls setupActionBar. The Home menu
 * item is routed to onHomeClicked, and the result-and-finish method is checked to run on the UI
 * thread. The intent builder writes extras under the same keys the parent reads back on start.
 */
package br.welvora.app.lobby.editauth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditLobbyAuthActivity_ extends EditLobbyAuthActivity
    implements HasViews, OnViewChangedListener
{

    public static final String DISPLAY_REGISTER_ACTIONS_EXTRA = "EXTRA_DISPLAY_REGISTER_ACTIONS";
    public static final String FROM_SCAN_EXTRA = "EXTRA_FROM_SCAN";
    public static final String LOBBY_AUTH_JSON_EXTRA = "EXTRA_LOBBY_AUTH";
    public static final String SHOW_DETAILS_EXTRA = "EXTRA_SHOW_DETAILS";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is held in shared static state, so swapping it in means the listener
        // registered in init_ attaches to this activity. Putting the previous one back afterwards
        // leaves other components unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras must be in the fields before the parent onCreate runs, because it reads
        // showDetails and lobbyAuthJson there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate. The fragment transaction committed
        // there is applied later, by which time the container view exists.
        setContentView(R.layout.activity_fragment_generic);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        restCatalog = RestCatalog_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires onViewChanged, which looks up the toolbar again and
        // reruns setupActionBar.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditLobbyAuthActivity_.IntentBuilder_ intent(Context context) {
        return new EditLobbyAuthActivity_.IntentBuilder_(context);
    }

    public static EditLobbyAuthActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditLobbyAuthActivity_.IntentBuilder_(fragment);
    }

    public static EditLobbyAuthActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditLobbyAuthActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // The toolbar must be bound before setupActionBar uses it as the support action bar.
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int _id_ = item.getItemId();
        switch (_id_) {
            case android.R.id.home:
                return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing bundle or key leaves the field at its default, null or false. For example, with no
     * show-details extra, showDetails stays false and the edit form is shown.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LOBBY_AUTH_JSON_EXTRA)) {
                lobbyAuthJson = ((LobbyAuthJson) extras_.getParcelable(LOBBY_AUTH_JSON_EXTRA));
            }
            if (extras_.containsKey(SHOW_DETAILS_EXTRA)) {
                showDetails = extras_.getBoolean(SHOW_DETAILS_EXTRA);
            }
            if (extras_.containsKey(DISPLAY_REGISTER_ACTIONS_EXTRA)) {
                displayRegisterActions = extras_.getBoolean(DISPLAY_REGISTER_ACTIONS_EXTRA);
            }
            if (extras_.containsKey(FROM_SCAN_EXTRA)) {
                fromScan = extras_.getBoolean(FROM_SCAN_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras so the fields match the new intent. Fragments already on screen are not
     * rebuilt.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void prepareActivityResultAndFinishIt() {
        // Fails if called off the UI thread, before any result is set or the activity is finished.
        BackgroundExecutor.checkUiThread();
        super.prepareActivityResultAndFinishIt();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditLobbyAuthActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditLobbyAuthActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its activity becomes the context for the
            // intent.
            super(fragment.getActivity(), EditLobbyAuthActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EditLobbyAuthActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launcher is chosen in this order: support fragment, then framework fragment, then an
         * Activity context. Only these three can receive the result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result, so the request code is
                        // dropped and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key injectExtras_ reads, so a builder-made intent
         * round-trips into the matching field.
         */
        public EditLobbyAuthActivity_.IntentBuilder_ lobbyAuthJson(LobbyAuthJson lobbyAuthJson) {
            return super.extra(LOBBY_AUTH_JSON_EXTRA, lobbyAuthJson);
        }

        public EditLobbyAuthActivity_.IntentBuilder_ showDetails(boolean showDetails) {
            return super.extra(SHOW_DETAILS_EXTRA, showDetails);
        }

        public EditLobbyAuthActivity_.IntentBuilder_ displayRegisterActions(boolean displayRegisterActions) {
            return super.extra(DISPLAY_REGISTER_ACTIONS_EXTRA, displayRegisterActions);
        }

        public EditLobbyAuthActivity_.IntentBuilder_ fromScan(boolean fromScan) {
            return super.extra(FROM_SCAN_EXTRA, fromScan);
        }

    }

}
