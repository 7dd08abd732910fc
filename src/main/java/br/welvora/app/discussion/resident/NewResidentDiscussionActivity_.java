/*
 * Concrete subclass of NewResidentDiscussionActivity that injects the dependencies and the to_user
 * extra, sets the content view, binds the toolbar and routes the home menu item. onCreate
 * registers this activity on its own notifier, and the setContentView overrides fire it.
 * onViewChanged then finds the toolbar and calls setupActionBar. Extras are read again whenever
 * setIntent is called. IntentBuilder_ builds the launching intent and starts it from a support
 * fragment, a framework fragment or a plain context, tried in that order.
 */
package br.welvora.app.discussion.resident;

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

import io.solmetia.core.data.UserDataJson;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewResidentDiscussionActivity_ extends NewResidentDiscussionActivity implements HasViews, OnViewChangedListener {


    /**
     * Equals the TO_USER key of the parent class; the builder writes the extra under this key and
     * injectExtras_ reads it back.
     */
    public static final String TO_USER_EXTRA = "to_user";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate and after the notifier has been restored; the override still
        // fires this activity's own notifier directly, which binds the toolbar.
        setContentView(R.layout.activity_new_resident_discussion);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Dependencies and the extra are in place before super.onCreate runs, so the base class can
     * use them there.
     */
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item goes to onHomeClicked, which always reports it handled; every other
        // item gets the default handling.
        if (item.getItemId() == android.R.id.home) {
            return onHomeClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // Leaves toUser unchanged when there are no extras or no to_user key; a Parcelable of
        // another type under that key fails at the cast with ClassCastException.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TO_USER_EXTRA)) {
                toUser = ((UserDataJson) extras_.getParcelable(TO_USER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keeps toUser in step with a replacement intent; the toolbar setup does not run again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewResidentDiscussionActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewResidentDiscussionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), NewResidentDiscussionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewResidentDiscussionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a framework fragment, so the result reaches
            // that fragment. A bare Activity context goes through ActivityCompat, and any other
            // context starts the activity with no result delivery at all.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }

        public NewResidentDiscussionActivity_.IntentBuilder_ toUser(UserDataJson toUser) {
            // Stores the user as a Parcelable extra under to_user, the key injectExtras_ reads.
            return ((NewResidentDiscussionActivity_.IntentBuilder_) super.extra(TO_USER_EXTRA, toUser));
        }

    }

}
