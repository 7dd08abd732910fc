/*
 * Subclass of the calendar activity that performs the injection and view binding its annotations
 * request, and builds intents to launch it. onCreate routes listener registration to this
 * instance's notifier, fills the logger, user context and bus fields, then sets the layout. Each
 * setContentView variant fires the notifier, which calls onViewChanged to look up the toolbar and
 * run setupActionBar. The menu handler sends the home item to onHomeClicked and everything else to
 * the parent. IntentBuilder_ remembers whether it was made from a context or a fragment, so a
 * result goes back to the caller that asked for it.
 */
package br.welvora.app.calendar;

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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarMainActivity_ extends CalendarMainActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the registration inside it lands on this
        // instance's notifier; the previous one is restored after super.onCreate so it is left as
        // it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the toolbar binding and action bar setup run only once
        // the activity and its injected fields exist.
        setContentView(R.layout.activity_calendar);
    }

    @Override
    @SuppressWarnings("unchecked" )
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static CalendarMainActivity_.IntentBuilder_ intent(Context context) {
        return new CalendarMainActivity_.IntentBuilder_(context);
    }

    public static CalendarMainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CalendarMainActivity_.IntentBuilder_(fragment);
    }

    public static CalendarMainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CalendarMainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on each content change; the lookup must come before setupActionBar, which hands
        // this toolbar to the support action bar.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar_action_bar));
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            return onHomeClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CalendarMainActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CalendarMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CalendarMainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CalendarMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in priority order: support fragment, then framework fragment, then an
         * activity context; a plain context cannot receive a result, so it only starts the
         * activity and the request code is dropped.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
