/*
 * Wires the discussion screen at runtime. Before the base onCreate runs, it fills bean fields and
 * reads the two discussion extras from the launching intent. It then sets the layout, which
 * notifies a per-instance listener that looks up the toolbar and calls the two setup methods in a
 * fixed order. It also maps the home menu item to its handler. A static intent builder stores the
 * discussion extras under the keys read back here and starts the activity from a context, a
 * platform fragment or a support fragment.
 */
package br.welvora.app.discussion;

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
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionDetailsAndCommentsActivity_ extends DiscussionDetailsAndCommentsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These are the same key strings as the base class constants and serve as the names of the
     * extras.
     */
    public final static String DISCUSSION_WITH_COMMENTS_JSON_EXTRA = "EXTRA_DISCUSSION_WITH_COMMENTS";
    public final static String DISCUSSION_JSON_EXTRA = "EXTRA_DISCUSSION";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is installed globally while init_ runs, so the registration made
        // there lands on this activity's notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so beans and extras are already assigned by the time the
        // base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which triggers onViewChanged and therefore
        // the fragment and action bar setup.
        setContentView(R.layout.activity_dicussion_comments);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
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
        // Every setContentView overload notifies, so the view lookup and setup run whichever
        // overload is used.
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

    public static DiscussionDetailsAndCommentsActivity_ .IntentBuilder_ intent(Context context) {
        return new DiscussionDetailsAndCommentsActivity_ .IntentBuilder_(context);
    }

    public static DiscussionDetailsAndCommentsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new DiscussionDetailsAndCommentsActivity_ .IntentBuilder_(fragment);
    }

    public static DiscussionDetailsAndCommentsActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DiscussionDetailsAndCommentsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar must be found before setupActionBar uses it. setupCommentsFragment runs
        // first, so the fragment receives its argument before setupActionBar overwrites
        // discussionJson from the bundled extra.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupCommentsFragment();
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item is consumed here and returns the handler's result; other items fall
            // through to the platform handling.
            return onHomeClicked();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field is overwritten only when its key is present, so a missing key leaves any
        // earlier value in place. With no extras bundle, both fields stay unchanged.
        if (extras_!= null) {
            if (extras_.containsKey("EXTRA_DISCUSSION")) {
                discussionJson = ((DiscussionJson) extras_.getParcelable("EXTRA_DISCUSSION"));
            }
            if (extras_.containsKey("EXTRA_DISCUSSION_WITH_COMMENTS")) {
                discussionWithCommentsJson = ((DiscussionWithCommentsJson) extras_.getParcelable("EXTRA_DISCUSSION_WITH_COMMENTS"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the replacement intent; the views set up
        // earlier are not rebuilt by this method.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DiscussionDetailsAndCommentsActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DiscussionDetailsAndCommentsActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DiscussionDetailsAndCommentsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, then platform fragment,
            // then an Activity context started for a result. A plain Context cannot receive a
            // result, so it falls back to startActivity and the request code goes unused.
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

        public DiscussionDetailsAndCommentsActivity_ .IntentBuilder_ discussionJson(DiscussionJson discussionJson) {
            // Stores the extra under the key that injectExtras_ reads back and returns the builder
            // for chaining.
            return super.extra("EXTRA_DISCUSSION", discussionJson);
        }

        public DiscussionDetailsAndCommentsActivity_ .IntentBuilder_ discussionWithCommentsJson(DiscussionWithCommentsJson discussionWithCommentsJson) {
            return super.extra("EXTRA_DISCUSSION_WITH_COMMENTS", discussionWithCommentsJson);
        }

    }

}
