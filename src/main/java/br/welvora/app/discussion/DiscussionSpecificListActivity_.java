/*
 * Wires the list activity at runtime. Before the parent's onCreate it fills the injected helpers
 * and the category extra, then it sets the layout, and once the views exist it binds the toolbar
 * and calls the two setup methods. View binding goes through a notifier: onCreate makes this
 * instance's notifier current while registering itself, and every setContentView variant notifies
 * it, which calls onViewChanged. Intents that open the activity are built by IntentBuilder_, which
 * stores the category under FILTER_CATEGORY and can start from an activity, a framework fragment
 * or a support fragment.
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
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionSpecificListActivity_ extends DiscussionSpecificListActivity
    implements HasViews, OnViewChangedListener {

  /**
   * This has to equal the FILTER_CATEGORY key the parent class reads its extra from.
   */
  public final static String CATEGORY_EXTRA = "FILTER_CATEGORY";
  private final OnViewChangedNotifier onViewChangedNotifier_ =
      new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The listener registered in init_ goes into this instance's notifier because that notifier is
    // made current here. The previous notifier is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the helpers and the category are already set before any
    // parent onCreate code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the old notifier is restored, which still works because
    // setContentView notifies the onViewChangedNotifier_ field directly. That call triggers
    // onViewChanged, and through it the toolbar and fragment setup.
    setContentView(R.layout.activity_fragment_generic);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a wrong expected type only fails with ClassCastException where the
    // result is used.
    return (T) findViewById(id);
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

  public static DiscussionSpecificListActivity_.IntentBuilder_ intent(Context context) {
    return new DiscussionSpecificListActivity_.IntentBuilder_(context);
  }

  public static DiscussionSpecificListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new DiscussionSpecificListActivity_.IntentBuilder_(fragment);
  }

  public static DiscussionSpecificListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
    return new DiscussionSpecificListActivity_.IntentBuilder_(fragmentSupport);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The toolbar has to be bound before setupActionBar hands it to setSupportActionBar. The
    // fragment is placed after the action bar is set up.
    toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
    setupActionBar();
    setupFragment();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId_ = item.getItemId();
    // Up navigation goes to onHomeClicked, and any other item falls through to the parent's
    // handling.
    if (itemId_ == android.R.id.home) {
      return onHomeClicked();
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras, or with extras lacking the key, category keeps its previous value, which is
    // null on first creation.
    if (extras_!= null) {
      if (extras_.containsKey(CATEGORY_EXTRA)) {
        category = ((DiscussionCategoryJson) extras_.getParcelable(CATEGORY_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reading the extras lets a new intent replace the category. Only the field changes here,
    // and a fragment that is already placed is not rebuilt.
    super.setIntent(newIntent);
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DiscussionSpecificListActivity_.IntentBuilder_> {

    /**
     * At most one of the two fragment fields is set, depending on which constructor was used, and
     * startForResult checks the support one first.
     */
    private Fragment fragment_;

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, DiscussionSpecificListActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      // The context comes from the fragment's activity, so the fragment has to be attached when
      // the builder is made.
      super(fragment.getActivity(), DiscussionSpecificListActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), DiscussionSpecificListActivity_.class);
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
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public DiscussionSpecificListActivity_.IntentBuilder_ category(DiscussionCategoryJson category) {
      // Stores the category parcelable under FILTER_CATEGORY, where injectExtras_ reads it back.
      return super.extra(CATEGORY_EXTRA, category);
    }

  }
}
