/*
 * Subclass of WaitingQueueActivity that fills in its services, the booking extra and the toolbar
 * view, then lets the parent set up the action bar. In onCreate it attaches itself to a
 * per-instance view-change notifier, injects the services and intent extras, and runs the parent
 * onCreate. It then sets the generic fragment layout, whose setContentView triggers onViewChanged.
 * The nested builder puts the booking into the launch Intent and starts the activity from a
 * support fragment, platform fragment or context. The Otto subscriber re-declares the parent's
 * result handler so the bus finds it on this class.
 */
package br.welvora.app.calendar.booking.waiting.queue;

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
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.rest.RestCatalog_;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WaitingQueueActivity_
    extends WaitingQueueActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which the booking travels in the launch Intent; injectExtras_ reads the same
     * literal and IntentBuilder_.booking writes it.
     */
    public final static String BOOKING_EXTRA = "EXTRA_BOOKING";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier first makes the registration done inside init_
        // attach to it rather than to whatever notifier was current; the previous one is put back
        // right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected services and the booking extra are already
        // set when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the override below then notifies listeners, which binds the
        // toolbar and sets up the action bar.
        setContentView(R.layout.activity_fragment_generic);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type only fails with ClassCastException where the
        // caller assigns the result.
        return ((T) findViewById(id));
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
        // Every setContentView variant ends by notifying, so the toolbar is bound again whenever
        // the content view is replaced.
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

    public static WaitingQueueActivity_.IntentBuilder_ intent(Context context) {
        return new WaitingQueueActivity_.IntentBuilder_(context);
    }

    public static WaitingQueueActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new WaitingQueueActivity_.IntentBuilder_(fragment);
    }

    public static WaitingQueueActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WaitingQueueActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no view with this id, the field becomes null before setupActionBar
        // runs.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/Up item goes to onHomeClicked, whose return value decides whether the event
        // counts as handled; any other item goes to the parent.
        if (android.R.id.home == item.getItemId()) {
            return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no booking key, booking keeps its current value, which is null on a
        // first launch.
        if (extras_!= null) {
            if (extras_.containsKey("EXTRA_BOOKING")) {
                booking = ((Booking) extras_.getParcelable("EXTRA_BOOKING"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Injecting again lets a new Intent passed to setIntent replace the booking, but only when
        // that Intent carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Listener for the {@link WaitingQueueActivity.SetupActivityResultEvent}
     * Otto event.
     * 
     * @see WaitingQueueActivity#setupActivityResult(WaitingQueueActivity.SetupActivityResultEvent)
     *          Original method
     */
    @Override
    @Subscribe
    public void setupActivityResult(
        final WaitingQueueActivity.SetupActivityResultEvent event) {
        // Delegates to the parent handler; the @Subscribe on this override is what registers it
        // with the Otto bus for SetupActivityResultEvent.
        super.setupActivityResult(event);
    }

    /**
     * Holds at most one of the two fragment types, depending on the constructor used, so
     * startForResult can launch from that fragment and the result returns to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<WaitingQueueActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WaitingQueueActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity as returned by getActivity()
            // at construction time.
            super(fragment.getActivity(), WaitingQueueActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), WaitingQueueActivity_.class);
            fragmentSupport_ = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an Activity context. A
            // plain Context cannot receive results, so it falls back to startActivity and
            // requestCode is dropped. The support fragment path passes no launch options.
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

        public WaitingQueueActivity_.IntentBuilder_ booking(Booking booking) {
            // Stores the booking as a Parcelable extra; the cast back to IntentBuilder_ keeps the
            // call chain typed.
            return ((WaitingQueueActivity_.IntentBuilder_) super.extra("EXTRA_BOOKING", booking));
        }

    }

}
