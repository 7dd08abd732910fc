/*
 * Concrete subclass of the discussion activity that wires up its injected fields and startup
 * hooks. onCreate registers this instance for view-change callbacks, fills the shared beans and
 * intent extras, and then sets the layout. Each setContentView variant triggers onViewChanged,
 * which finds the toolbar and then runs the fragment setup followed by the action bar setup.
 * IntentBuilder_ puts the discussion and property extras under the keys the activity reads back,
 * and starts the activity from a context, a platform fragment or a support fragment.
 */
package br.welvora.app.discussion.resident.comment;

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
import br.welvora.app.rest.entities.discussion.resident.Message;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionDetailsAndCommentsActivity_ extends ResidentDiscussionDetailsAndCommentsActivity implements HasViews, OnViewChangedListener {

	/**
	 * These values match the parent's EXTRA_ constants, so either name refers to the same extra.
	 */
	public static final String CREATOR_PROPERTY_EXTRA = "EXTRA_CREATOR_PROPERTY";
	public static final String RECIPIENT_PROPERTY_EXTRA = "EXTRA_RECIPIENT_PROPERTY";
	public static final String RESIDENT_DISCUSSION_EXTRA = "EXTRA_RESIDENT_DISCUSSION";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this instance's notifier so the listener registered in init_ lands on it, then
		// restores the previous notifier after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Has to come after init_, because setting the layout fires onViewChanged, which relies on
		// the registered listener and on the injected extras.
		setContentView(R.layout.activity_dicussion_comments);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Gets each shared bean instance for this context, then copies the intent extras into fields.
	 */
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
		// Each setContentView variant notifies the listeners, so the view lookup and setup methods
		// run against the new content.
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

	public static ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_ intent(Context context) {
		return new ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_(context);
	}

	public static ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_(fragment);
	}

	public static ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
		return new ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_(fragment);
	}

	/**
	 * toolbarView is assigned first because setupActionBar hands it to setSupportActionBar.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
		setupCommentsFragment();
		setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			return onHomeClicked();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only keys present in the extras overwrite fields. Absent keys leave the current value, and a
	 * missing extras bundle changes nothing.
	 */
	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey("EXTRA_RESIDENT_DISCUSSION")) {
				residentDiscussion = ((Message) extras_.getParcelable("EXTRA_RESIDENT_DISCUSSION"));
			}
			if (extras_.containsKey("EXTRA_CREATOR_PROPERTY")) {
				creatorProperty = (extras_.getString("EXTRA_CREATOR_PROPERTY"));
			}
			if (extras_.containsKey("EXTRA_RECIPIENT_PROPERTY")) {
				recipientProperty = (extras_.getString("EXTRA_RECIPIENT_PROPERTY"));
			}
		}
	}

	/**
	 * Re-reads the extras so the fields follow a replacement intent; the fragment and toolbar are
	 * not set up again here.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_> {

		private Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ResidentDiscussionDetailsAndCommentsActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), ResidentDiscussionDetailsAndCommentsActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), ResidentDiscussionDetailsAndCommentsActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragmentSupport_ != null) {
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
		 * Stores the discussion under the key that injectExtras_ reads back as a parcelable.
		 */
		public ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_ residentDiscussion(Message residentDiscussion) {
			return super.extra("EXTRA_RESIDENT_DISCUSSION", residentDiscussion);
		}

		public ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_ creatorProperty(String creatorProperty) {
			return super.extra("EXTRA_CREATOR_PROPERTY", creatorProperty);
		}

		public ResidentDiscussionDetailsAndCommentsActivity_.IntentBuilder_ recipientProperty(String recipientProperty) {
			return super.extra("EXTRA_RECIPIENT_PROPERTY", recipientProperty);
		}

	}

}
