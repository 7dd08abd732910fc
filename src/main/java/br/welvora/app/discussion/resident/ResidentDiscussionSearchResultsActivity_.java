/*
 * Subclass of the results activity that carries out what its annotations declare. The beans and
 * the filters extra are set before super.onCreate, and setting the layout triggers view lookup and
 * both setup methods. During onCreate a static notifier is swapped in, so the listener registered
 * in init_ lands on this instance's notifier, and the previous one is restored afterwards.
 * IntentBuilder_ assembles launch intents from a context or either kind of fragment, and starts
 * them for a result from the matching caller.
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
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionSearchResultsActivity_
		extends ResidentDiscussionSearchResultsActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Same string as FILTER_ARGS in the parent, so intents built here are read both by
	 * injectExtras_ and as the fragment argument.
	 */
	public static final String FILTERS_EXTRA = "FILTER_ARGS";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ must run while this instance's notifier is current, because
		// registerOnViewChangedListener attaches to whichever notifier is installed. The previous
		// notifier is restored once super.onCreate returns.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout fires notifyViewChanged, which calls onViewChanged and through it the
		// toolbar and fragment setup.
		setContentView(R.layout.activity_fragment_generic);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		remoteLogger = RemoteLogger_.getInstance_(this);
		userContextProvider = UserContextProvider_.getInstance_(this);
		busProvider = BusProvider_.getInstance_(this);
		injectExtras_();
	}

	/**
	 * All three setContentView overloads notify listeners, so view lookup and setup run whichever
	 * form is used.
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

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(android.app.Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
		setupActionBar();
		setupFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				return onHomeClicked();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * filters is assigned only when the key is present, so an intent without it leaves the earlier
	 * value, which is null on first launch.
	 */
	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null
				&& extras_.containsKey(FILTERS_EXTRA)) {
			filters = (ResidentDiscussionFilters) extras_.getParcelable(FILTERS_EXTRA);
		}
	}

	/**
	 * Re-reads the extras so filters from a replacement intent take effect for later use.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragment;
		private android.support.v4.app.Fragment fragmentSupport;

		public IntentBuilder_(Context context) {
			super(context, ResidentDiscussionSearchResultsActivity_.class);
		}

		public IntentBuilder_(android.app.Fragment fragment) {
			super(fragment.getActivity(), ResidentDiscussionSearchResultsActivity_.class);
			this.fragment = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), ResidentDiscussionSearchResultsActivity_.class);
			fragmentSupport = fragment;
		}

		/**
		 * Picks the caller in order: support fragment, then platform fragment, then activity
		 * context. A context that is not an Activity can only start the activity, so no result
		 * comes back. The support fragment path passes no options bundle.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragmentSupport != null) {
				fragmentSupport.startActivityForResult(intent, requestCode);
			}
			else {
				if (fragment != null) {
					fragment.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity)context), intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

		/**
		 * Stores the filters as a parcelable extra under FILTERS_EXTRA, where injectExtras_ looks
		 * for them.
		 */
		public IntentBuilder_ filters(ResidentDiscussionFilters filters) {
			return super.extra(FILTERS_EXTRA, filters);
		}

	}

}
