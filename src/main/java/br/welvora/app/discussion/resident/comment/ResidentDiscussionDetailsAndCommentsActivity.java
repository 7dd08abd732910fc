/*
 * Hosts the details-and-comments fragment for one resident discussion under a toolbar. The
 * discussion and the creator and recipient property strings arrive as intent extras and are passed
 * on unchanged, under the same keys, as fragment arguments. The toolbar title is read from the
 * discussion, so that extra has to be present.
 */
package br.welvora.app.discussion.resident.comment;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.resident.Message;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity (R.layout.activity_dicussion_comments)
public class ResidentDiscussionDetailsAndCommentsActivity extends SCActivity {

	@Extra(EXTRA_RESIDENT_DISCUSSION)
	Message residentDiscussion;

	@Extra(EXTRA_CREATOR_PROPERTY)
	String creatorProperty;

	@Extra(EXTRA_RECIPIENT_PROPERTY)
	String recipientProperty;

	@Bean
	RestCatalog restCatalog;

	ResidentDiscussionDetailsAndCommentsFragment commentsFragment;

	@ViewById(R.id.toolbar)
	Toolbar toolbarView;



	// The same keys name both the intent extras and the fragment arguments.
	public static final String EXTRA_RESIDENT_DISCUSSION = "EXTRA_RESIDENT_DISCUSSION";
	public static final String EXTRA_CREATOR_PROPERTY = "EXTRA_CREATOR_PROPERTY";
	public static final String EXTRA_RECIPIENT_PROPERTY = "EXTRA_RECIPIENT_PROPERTY";
	public static final String UPDATED_DISCUSSION = "UPDATED_DISCUSSION";


	@AfterViews
	protected void setupCommentsFragment(){
		commentsFragment = ResidentDiscussionDetailsAndCommentsFragment_.builder()
				.arg(EXTRA_RESIDENT_DISCUSSION, residentDiscussion)
				.arg(EXTRA_CREATOR_PROPERTY, creatorProperty)
				.arg(EXTRA_RECIPIENT_PROPERTY, recipientProperty)
				.build();

		// replace leaves only this fragment in the container, even if another one was already
		// there.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_comments, commentsFragment);
		transaction.commit();
	}


	@AfterViews
	protected void setupActionBar() {
		setSupportActionBar(toolbarView);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(residentDiscussion.getTitle());
	}

	// Treats the toolbar's up arrow like the back button and reports the item as handled.
	@OptionsItem(android.R.id.home)
	public boolean onHomeClicked() {
		onBackPressed();
		return true;
	}
}
