/*
 * Subclass of ResidentDiscussionFilterActivity that fills in its dependencies, its filter extra
 * and its toolbar, and builds intents that launch it. onCreate installs this class's notifier so
 * that init_ registers the activity as a view listener and reads the extras before the base
 * onCreate runs. It then restores the previous notifier and sets the generic fragment layout.
 * Every setContentView overload fires the notifier, which calls onViewChanged to bind the toolbar
 * and then set up the action bar and fragment.
 */
package br.welvora.app.discussion.resident;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionFilterActivity_
  extends ResidentDiscussionFilterActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Same key string as ResidentDiscussionFilterFragment.FILTER_ARGS, so one name serves for both
   * intent extras and fragment arguments.
   */
  public static final String FILTERS_EXTRA = "FILTER_ARGS";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier hands back the notifier that was active, so registerOnViewChangedListener
    // inside init_ attaches this activity to its own notifier and to no other.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the previous notifier is restored and after the base onCreate, so onViewChanged,
    // and with it setupActionBar and setupFragment, runs only once this layout exists.
    setContentView(br.welvora.app.R.layout.activity_fragment_generic);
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
    // Extras are read before super.onCreate, so filters is already set when the base onCreate
    // runs.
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

  public static ResidentDiscussionFilterActivity_.IntentBuilder_ intent(Context context) {
    return new ResidentDiscussionFilterActivity_.IntentBuilder_(context);
  }

  public static ResidentDiscussionFilterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new ResidentDiscussionFilterActivity_.IntentBuilder_(fragment);
  }

  public static ResidentDiscussionFilterActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new ResidentDiscussionFilterActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbarView = ((Toolbar) hasViews.internalFindViewById(br.welvora.app.R.id.toolbar));
    setupActionBar();
    setupFragment();
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home (up) button is handled by onHomeClicked, whose return value decides whether the
        // event counts as consumed; every other item goes to the base class.
        return onHomeClicked();
    }
    return super.onOptionsItemSelected(item);
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras, or no FILTER_ARGS key, filters keeps whatever value it already had.
    if (extras_!= null) {
      if (extras_.containsKey(FILTERS_EXTRA)) {
        filters = ((ResidentDiscussionFilters) extras_.getParcelable(FILTERS_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading extras lets a newly delivered intent replace filters; a new intent without the
    // key leaves the old filters in place.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
  {

    private android.app.Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ResidentDiscussionFilterActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), ResidentDiscussionFilterActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), ResidentDiscussionFilterActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launch order is support fragment, then platform fragment, then an Activity context, so the
      // result goes back to whoever built the intent. A context that is not an Activity gets a
      // plain startActivity, and requestCode is not used. The support-fragment path does not pass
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

    public ResidentDiscussionFilterActivity_.IntentBuilder_ filters(ResidentDiscussionFilters filters) {
      // Stores the parcelable under FILTERS_EXTRA, the key injectExtras_ reads back when the
      // activity starts.
      return super.extra(FILTERS_EXTRA, filters);
    }

  }

}
