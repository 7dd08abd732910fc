/*
 * Subclass of SectionActivity that wires up its injected members, its intent extra, its view
 * binding and its menu routing. In onCreate, the inherited services and the Section extra are set
 * first; then the layout is set, and its change notification binds the toolbar and runs
 * setupActionBar and then setupFragment. So section is already read when the title and fragment
 * need it. The nested IntentBuilder_ is used to start this activity from a context or a fragment.
 */
package br.welvora.app.workspace.section;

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

import io.solmetia.core.data.Section;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionActivity_
    extends SectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Same key string as SectionActivity.SECTION, so the builder and the reader agree.
     */
    public final static String SECTION_EXTRA = "SECTION";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one, so that the listener registration
        // inside init_ goes to it. The previous notifier is restored after super.onCreate, so
        // other objects built later register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which leads to onViewChanged and runs the
        // view setup.
        setContentView(R.layout.activity_section);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        // Reads the extras here, before the layout exists, so that section is filled when
        // onViewChanged later uses it.
        injectExtras_();
    }

    /**
     * Each setContentView overload notifies the listeners after the view tree changes, so bound
     * fields always match the current layout.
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

    public static SectionActivity_.IntentBuilder_ intent(Context context) {
        return new SectionActivity_.IntentBuilder_(context);
    }

    public static SectionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SectionActivity_.IntentBuilder_(fragment);
    }

    public static SectionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SectionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar is bound before setupActionBar, which passes it to setSupportActionBar; the
        // action bar is set up before the fragment.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
        setupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the home or up item to onHomeClicked; other items fall through to the
                // default handling.
                return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with no SECTION key, section keeps its previous value, which is null
        // on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(SECTION_EXTRA)) {
                section = ((Section) extras_.getSerializable(SECTION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra so section follows the new intent, but the toolbar title and fragment
        // are not rebuilt here.
        injectExtras_();
    }

    /**
     * Fluent builder for the Intent that opens this activity. It remembers which fragment, if any,
     * should receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SectionActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SectionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context; that activity must be attached or
            // the context is null.
            super(fragment.getActivity(), SectionActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SectionActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Picks the starter in this order: support fragment first, then platform fragment, then an
         * Activity context. A plain Context cannot receive results, so it just starts the activity
         * and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // The support fragment call here is not given lastOptions, unlike the other
                // branches.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public SectionActivity_.IntentBuilder_ section(Section section) {
            // Stores the Section as an extra under SECTION_EXTRA; injectExtras_ reads it back with
            // getSerializable.
            return super.extra(SECTION_EXTRA, section);
        }

    }

}
