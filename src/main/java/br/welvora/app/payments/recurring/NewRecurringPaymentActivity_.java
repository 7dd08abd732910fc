/*
 * Wires NewRecurringPaymentActivity at runtime: onCreate registers this activity on a private
 * notifier while init_ sets the logger, user context and bus providers, then loads the step
 * layout. Every setContentView overload notifies that notifier, so onViewChanged looks up the
 * toolbar, step indicator and container and runs setupActionBar. IntentBuilder_ builds intents for
 * this subclass and starts them from a context, platform fragment or support fragment.
 */
package br.welvora.app.payments.recurring;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.widget.welvora.SCStepIndicatorView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects singletons and binds views into NewRecurringPaymentActivity.
 */
public final class NewRecurringPaymentActivity_ extends NewRecurringPaymentActivity implements HasViews, OnViewChangedListener {
  /**
   * Per-activity notifier; its notifyViewChanged reaches only the listeners registered while it
   * was swapped in during onCreate.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap lets init_ register this activity on its own notifier. The previous
    // notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate and after the previous notifier is restored, so
    // onViewChanged, and with it setupActionBar, runs here with the injected providers already
    // set.
    setContentView(R.layout.activity_one_time_payment);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null for any id until the content view is set.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    remoteLogger = RemoteLogger_.getInstance_(this);
    userContextProvider = UserContextProvider_.getInstance_(this);
    busProvider = BusProvider_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after super.setContentView lets the lookups in onViewChanged find the new
    // hierarchy; each call binds the fields again and reruns setupActionBar.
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

  /**
   * The fragment overloads deliver the activity result to that fragment instead of its activity.
   */
  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
    stepIndicator = (SCStepIndicatorView) hasViews.internalFindViewById(R.id.step_indicator);
    container = (FrameLayout) hasViews.internalFindViewById(R.id.container);
    // Runs only after all three fields are bound, since setupActionBar uses the toolbar and step
    // indicator.
    setupActionBar();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, NewRecurringPaymentActivity_.class);
    }

    /**
     * The start context is the fragment's host activity; the fragment itself is kept so
     * startForResult can send the result back to it.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), NewRecurringPaymentActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), NewRecurringPaymentActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tried in order: support fragment, platform fragment, activity context. Any other context
      // starts the activity without a result, since only an activity can receive one.
      if (fragmentSupport_!= null) {
        // This branch does not pass lastOptions.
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
      // The returned starter wraps the same context the builder was made with, whichever branch
      // started the activity.
      return new PostActivityStarter(context);
    }
  }
}
