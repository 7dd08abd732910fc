/*
 * AndroidAnnotations subclass that performs the injection and view binding declared on
 * AccountDetailsActivity. During onCreate it registers itself for view-change callbacks, fills the
 * inherited bean fields and reads the intent extras, and all of this happens before the base
 * onCreate runs. Setting the content view then fires onViewChanged, which binds the toolbar and
 * calls both setup methods. The nested IntentBuilder_ writes extras under the same keys that
 * injectExtras_ reads. It starts the screen from a context, a platform fragment or a support
 * fragment.
 */
package br.welvora.app.accounts;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered") 
public final class AccountDetailsActivity_
    extends AccountDetailsActivity
    implements HasViews, OnViewChangedListener
{

    public static final String ACCOUNT_EXTRA = "EXTRA_ACCOUNT";
    public static final String RESIDENT_ID_EXTRA = "resident";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in first so that listeners registered during init_ attach to
        // this activity. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate so the base class already has its beans and extras
        // in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content fires notifyViewChanged, which reaches onViewChanged and through it
        // the @AfterViews methods.
        setContentView(R.layout.activity_account_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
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
        // Every setContentView variant notifies listeners. Calling any of them again therefore
        // rebinds the toolbar and runs both setup methods again.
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

    public static AccountDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new AccountDetailsActivity_.IntentBuilder_(context);
    }

    public static AccountDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AccountDetailsActivity_.IntentBuilder_(fragment);
    }

    public static AccountDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AccountDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar field is bound before the setup methods run, and setupActionBar always runs
        // before setupDetailsFragment.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
        setupDetailsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is routed to onHomeClicked, and every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // A missing bundle or key leaves the field at its earlier value; it is not cleared.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(ACCOUNT_EXTRA)) {
                account = ((AccountInfo) extras_.getParcelable(ACCOUNT_EXTRA));
            }
            if (extras_.containsKey(RESIDENT_ID_EXTRA)) {
                residentId = extras_.getString(RESIDENT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The extras are read again, but the views and the fragment are not rebuilt, so the
        // fragment already shown keeps its old arguments.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AccountDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AccountDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment has to be attached when
            // the builder is created.
            super(fragment.getActivity(), AccountDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AccountDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch source is chosen in this order: support fragment, then platform fragment,
            // then activity. A plain context cannot receive a result, so it only starts the
            // activity and the request code is dropped. The support-fragment path does not pass
            // lastOptions.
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

        /**
         * Writes under the key that injectExtras_ reads, so the value ends up in the account
         * field.
         */
        public AccountDetailsActivity_.IntentBuilder_ account(AccountInfo account) {
            return super.extra(ACCOUNT_EXTRA, account);
        }

        public AccountDetailsActivity_.IntentBuilder_ residentId(String residentId) {
            return super.extra(RESIDENT_ID_EXTRA, residentId);
        }

    }

}
