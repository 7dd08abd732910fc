/*
 * Extends ResidentDiscussionListActivity with the wiring its annotations require. onCreate fills
 * in the logger, user-context and bus services and reads the category extra. Its final
 * setContentView call fires the notifier, so onViewChanged binds the toolbar and runs
 * setupActionBar followed by setupFragment. IntentBuilder_ is the matching way to launch the
 * activity, writing the category under the same key that injectExtras_ reads.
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
import br.welvora.app.rest.entities.discussion.trustee.category.Category;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionListActivity_
    extends ResidentDiscussionListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Same string as FILTER_CATEGORY, so extras written by IntentBuilder_ or by any caller using
     * that constant are read back here.
     */
    public final static String RESIDENT_DISCUSSION_CATEGORY_EXTRA = "FILTER_CATEGORY";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register this activity in its own notifier. setContentView comes
        // last, after super.onCreate and the restore, so extras and services are in place before
        // views are bound and setup runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment_generic);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Searches the activity's current content view and returns null for ids not found there.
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
        // Every setContentView overload notifies, so each call rebinds toolbarView and reruns
        // setupActionBar and setupFragment.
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

    public static ResidentDiscussionListActivity_.IntentBuilder_ intent(Context context) {
        return new ResidentDiscussionListActivity_.IntentBuilder_(context);
    }

    public static ResidentDiscussionListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ResidentDiscussionListActivity_.IntentBuilder_(fragment);
    }

    public static ResidentDiscussionListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ResidentDiscussionListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // toolbarView must be bound before setupActionBar hands it to setSupportActionBar, and the
        // action bar is set up before the fragment is placed.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
        setupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up is routed to onHomeClicked, which always consumes it; other items fall through
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            return onHomeClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras or without the key, residentDiscussionCategory is left unchanged; if it
        // is still null, setupActionBar shows the default title.
        if (extras_!= null) {
            if (extras_.containsKey(RESIDENT_DISCUSSION_CATEGORY_EXTRA)) {
                residentDiscussionCategory = ((Category) extras_.getParcelable(RESIDENT_DISCUSSION_CATEGORY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes the category field, but the title and fragment already in place
        // are not rebuilt here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ResidentDiscussionListActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ResidentDiscussionListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ResidentDiscussionListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ResidentDiscussionListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch goes through the most specific owner: the support fragment, then the
            // platform fragment, then an Activity context. A plain Context can only call
            // startActivity, so no result comes back to it.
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

        public ResidentDiscussionListActivity_.IntentBuilder_ residentDiscussionCategory(Category residentDiscussionCategory) {
            // Stores the Category under RESIDENT_DISCUSSION_CATEGORY_EXTRA and returns the builder
            // for chaining; passing null puts a null extra that injectExtras_ reads back as null.
            return super.extra(RESIDENT_DISCUSSION_CATEGORY_EXTRA, residentDiscussionCategory);
        }

    }

}
