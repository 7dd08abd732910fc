/*
 * Wires FacilityDetailsActivity's annotations at runtime: it injects beans, binds views by id,
 * runs the @AfterViews methods, routes the home menu item and supplies intent builders. onCreate
 * installs this instance's notifier while init_ registers the activity as a listener, runs the
 * base onCreate, then restores the previous notifier. After that, setContentView inflates the
 * layout. Every setContentView overload notifies the listener, so onViewChanged binds the fields
 * and calls initialize and setupActionBar only after the base onCreate has read the facility
 * extra.
 */
package br.welvora.app.calendar.facility;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacilityDetailsActivity_
    extends FacilityDetailsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier makes the static registerOnViewChangedListener call in init_
        // attach to this instance. Restoring the previous notifier afterwards keeps other
        // components' registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after super.onCreate, so currentFacility is already set when the view-changed
        // callback fills the screen.
        setContentView(br.welvora.app.R.layout.activity_facility_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type decides it. A wrong view type fails
        // at the assignment site.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These beans are assigned before super.onCreate runs.
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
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

    /**
     * The builder targets this subclass so that the wiring runs. It adds no facility itself, so
     * the caller must put EXTRA_FACILITY before starting.
     */
    public static FacilityDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new FacilityDetailsActivity_.IntentBuilder_(context);
    }

    public static FacilityDetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FacilityDetailsActivity_.IntentBuilder_(fragment);
    }

    public static FacilityDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FacilityDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the activity's current content view. An id that is
        // missing from the layout leaves the field null.
        txtFacilityDetails = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.txtFacilityDetails));
        txtCapacity = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.txtCapacity));
        lblPrice = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.lblPrice));
        txtPrice = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.txtPrice));
        txtSlots = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.txtSlots));
        cancelDays = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.cancelDays));
        priceLayout = ((LinearLayout) hasViews.internalFindViewById(br.welvora.app.R.id.price_layout));
        toolbarView = ((Toolbar) hasViews.internalFindViewById(br.welvora.app.R.id.toolbar));
        // initialize runs first and fills the content views. setupActionBar then installs the
        // toolbar and sets the title again from currentFacility.
        initialize();
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item goes to onHomeClicked. Every other item falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            return onHomeClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FacilityDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FacilityDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent is built on the fragment's activity, and the fragment is kept so that
            // results return to it.
            super(fragment.getActivity(), FacilityDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FacilityDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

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
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
