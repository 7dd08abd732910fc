/*
 * Subclass of EditEventActivity that does the annotation wiring. Before the parent's onCreate
 * runs, it registers for view changes, looks up the logger, user context and bus beans, and copies
 * the intent extras into event and confirmation. Each setContentView then finds the toolbar and
 * calls setupActionBar. It also routes the home menu item to onHomeClicked, re-declares the bus
 * subscribers, and offers IntentBuilder_ to start the screen from a context or from either kind of
 * fragment.
 */
package br.welvora.app.calendar.booking.event;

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
import br.welvora.app.rest.entities.EventJson;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditEventActivity_
    extends EditEventActivity
    implements HasViews, OnViewChangedListener
{

    public final static String EVENT_EXTRA = "EXTRA_EVENT";
    public final static String CONFIRMATION_EXTRA = "EXTRA_CONFIRMATION";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ runs so that registrations land on it. The
        // previous notifier is restored afterwards so other objects being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so EditEventActivity.onCreate already sees event and
        // confirmation when it picks the first fragment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent has committed its fragment. Because commit is
        // asynchronous, the fragment container exists by the time the replace is carried out.
        setContentView(R.layout.activity_fragment_generic);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-binds toolbarView and reruns setupActionBar through
        // onViewChanged.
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

    public static EditEventActivity_.IntentBuilder_ intent(Context context) {
        return new EditEventActivity_.IntentBuilder_(context);
    }

    public static EditEventActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EditEventActivity_.IntentBuilder_(fragment);
    }

    public static EditEventActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditEventActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; other items go to the normal menu handling.
        if (android.R.id.home == item.getItemId()) {
            return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without a given key, the field keeps its current value: null for
        // event and false for confirmation on a fresh start.
        if (extras_!= null) {
            if (extras_.containsKey(EVENT_EXTRA)) {
                event = ((EventJson) extras_.getParcelable(EVENT_EXTRA));
            }
            if (extras_.containsKey(CONFIRMATION_EXTRA)) {
                confirmation = extras_.getBoolean(CONFIRMATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-runs injectExtras_. Keys it carries overwrite event and confirmation,
        // while missing keys leave the old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onEditEvent(final EditEventActivity.EditEventJsonEvent editEvent) {
        // Declared again with @Subscribe on this class; the work stays in the parent.
        super.onEditEvent(editEvent);
    }

    @Override
    @Subscribe
    public void onEditEventResult(final EditEventActivity.EditEventResultEvent result) {
        super.onEditEventResult(result);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditEventActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditEventActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Fragment builders start from the fragment's activity but keep the fragment, so
            // startForResult can go through it and the result comes back to that fragment.
            super(fragment.getActivity(), EditEventActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), EditEventActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in the order support fragment, platform fragment, activity, any other
            // context. With a plain context there is no caller to receive a result, so the request
            // code is dropped and the screen is simply started.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public EditEventActivity_.IntentBuilder_ event(EventJson event) {
            return super.extra(EVENT_EXTRA, event);
        }

        public EditEventActivity_.IntentBuilder_ confirmation(boolean confirmation) {
            return super.extra(CONFIRMATION_EXTRA, confirmation);
        }

    }

}
