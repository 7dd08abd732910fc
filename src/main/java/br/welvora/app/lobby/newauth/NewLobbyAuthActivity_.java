/*
 * Concrete activity class behind NewLobbyAuthActivity that performs its annotation wiring.
 * onCreate assigns the logger, user-context and bus helpers, registers this activity as a
 * view-change listener, runs the superclass onCreate and then sets the content layout. Every
 * setContentView variant fires the notifier, whose onViewChanged binds the toolbar and calls
 * setupActionBar. The class also routes the home menu item to onHomeClicked and re-declares the
 * bus handler. Its intent builders start this class, optionally for a result.
 */
package br.welvora.app.lobby.newauth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewLobbyAuthActivity_ extends NewLobbyAuthActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate commits the selection fragment before the layout exists. commit only
        // schedules the transaction, so the container has been inflated below by the time the
        // transaction executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored, yet it still reaches onViewChanged:
        // setContentView fires the instance field onViewChangedNotifier_ directly, and init_
        // registered this activity on it.
        setContentView(R.layout.activity_fragment_generic);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        // Assigned before super.onCreate runs, so they are available to code in that call.
        busProvider = BusProvider_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static NewLobbyAuthActivity_.IntentBuilder_ intent(Context context) {
        return new NewLobbyAuthActivity_.IntentBuilder_(context);
    }

    public static NewLobbyAuthActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewLobbyAuthActivity_.IntentBuilder_(fragment);
    }

    public static NewLobbyAuthActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NewLobbyAuthActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Runs only after the toolbar is bound, because setupActionBar hands toolbarView to
        // setSupportActionBar.
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return onHomeClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @Subscribe
    public void onLobbyAuthCreatedListener(NewLobbyAuthActivity.LobbyAuthCreatedEvent event) {
        super.onLobbyAuthCreatedListener(event);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<NewLobbyAuthActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewLobbyAuthActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewLobbyAuthActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewLobbyAuthActivity_.class);
            fragmentSupport_ = fragment;
        }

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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
