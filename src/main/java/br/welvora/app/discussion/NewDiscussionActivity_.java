/*
 * Subclass of NewDiscussionActivity that injects logger, user context and bus singletons, binds
 * the toolbar, and provides intent builders for launching the screen. init_ registers the activity
 * with its notifier during onCreate, and each setContentView override then fires onViewChanged,
 * which looks up the toolbar and calls setupActionBar. The home menu item is routed to
 * onHomeClicked, and setupActivityResult is declared again with @Subscribe and passes to the
 * superclass.
 */
package br.welvora.app.discussion;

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

public final class NewDiscussionActivity_
    extends NewDiscussionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only so init_ registers with it. The layout is set after
        // super.onCreate, so the toolbar binding and setupActionBar happen at that point.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_new_discussion);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current content view.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
    }

    /**
     * Every setContentView variant notifies, so each call binds the toolbar again and reruns
     * setupActionBar.
     */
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

    /**
     * The overload chosen decides which start path startForResult takes, and with it where the
     * result is delivered.
     */
    public static NewDiscussionActivity_.IntentBuilder_ intent(Context context) {
        return new NewDiscussionActivity_.IntentBuilder_(context);
    }

    public static NewDiscussionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewDiscussionActivity_.IntentBuilder_(fragment);
    }

    public static NewDiscussionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NewDiscussionActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @Subscribe
    public void setupActivityResult(NewDiscussionActivity.SetupActivityResultEvent event) {
        super.setupActivityResult(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewDiscussionActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NewDiscussionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity serves as the context for building the intent. The fragment is
            // kept so startForResult can start from it and the result returns to that fragment's
            // onActivityResult.
            super(fragment.getActivity(), NewDiscussionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewDiscussionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is support fragment, then platform fragment, then an Activity context, then
            // any other context. The support-fragment path does not pass lastOptions. A
            // non-Activity context cannot receive results, so it uses plain startActivity and
            // requestCode is not used.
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
            // Returned so the caller can chain further calls on the same context after the launch.
            return new PostActivityStarter(context);
        }

    }

}
