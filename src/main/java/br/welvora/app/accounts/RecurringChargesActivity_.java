/*
 * Subclass that wires RecurringChargesActivity at run time: it injects the logger, user-context
 * and bus helpers and the account extra, binds the toolbar, and runs the two setup methods.
 * onCreate registers this activity with its own notifier during init_ and super.onCreate, then
 * calls setContentView. Each setContentView override fires the notifier, so onViewChanged finds
 * the toolbar and calls setupActionBar and then setupChargesFragment, again on every later
 * setContentView. IntentBuilder_ builds the start intent with the account extra and starts it from
 * a support or framework fragment, an activity, or another context.
 */
package br.welvora.app.accounts;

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

import io.solmetia.core.data.accounts.AccountInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringChargesActivity_ extends RecurringChargesActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Must match RecurringChargesActivity.EXTRA_ACCOUNT, since account(...) writes this key and
     * injectExtras_ reads it.
     */
    public static final String ACCOUNT_EXTRA = "EXTRA_ACCOUNT";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the old notifier is restored, but notifyViewChanged uses this instance's
        // notifier, so onViewChanged still reaches this activity.
        setContentView(R.layout.activity_account_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks through the whole window, so any view of the current content can be found.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        // The extras are read before super.onCreate, so account is already set when the base
        // class's onCreate runs.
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Toolbar first, then the fragment; both run on every notify, which means once per
        // setContentView call.
        setupActionBar();
        setupChargesFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes to onHomeClicked, and other items fall back to the base
                // handling.
                return onHomeClicked();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // When the key is absent, account keeps its previous value, which is null at first.
            if (extras_.containsKey(ACCOUNT_EXTRA)) {
                account = ((AccountInfo) extras_.getParcelable(ACCOUNT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again whenever the intent is replaced, so account follows the newest
        // intent.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RecurringChargesActivity_.IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RecurringChargesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RecurringChargesActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RecurringChargesActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference is support fragment, then framework fragment, then an Activity
            // context; a plain context can only start the activity without a result, so the
            // request code is not used there.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public RecurringChargesActivity_.IntentBuilder_ account(AccountInfo account) {
            // Stores the account under the key that injectExtras_ reads back with getParcelable,
            // so the value must be a Parcelable.
            return super.extra(ACCOUNT_EXTRA, account);
        }
    }
}
