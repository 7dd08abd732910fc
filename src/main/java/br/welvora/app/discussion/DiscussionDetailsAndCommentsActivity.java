/*
 * Shows one discussion with its comments. The discussion arrives as an intent extra, either alone
 * or bundled with its comments, and is passed unchanged under the same key to a
 * details-and-comments fragment placed in the fragment_comments container. The toolbar becomes the
 * action bar, titled with the discussion's title, and its home button closes the screen. Back
 * presses go to the fragment first.
 */
package br.welvora.app.discussion;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.discussion.comment.DiscussionDetailAndCommentsFragment;
import br.welvora.app.discussion.comment.DiscussionDetailAndCommentsFragment_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_dicussion_comments)
public class DiscussionDetailsAndCommentsActivity extends SCActivity {

    public static final String EXTRA_DISCUSSION = "EXTRA_DISCUSSION";
    public static final String EXTRA_DISCUSSION_WITH_COMMENTS = "EXTRA_DISCUSSION_WITH_COMMENTS";
    public static final String UPDATED_DISCUSSION = "UPDATED_DISCUSSION";

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Extra(EXTRA_DISCUSSION_WITH_COMMENTS)
    DiscussionWithCommentsJson discussionWithCommentsJson;

    @Extra(EXTRA_DISCUSSION)
    DiscussionJson discussionJson;

    DiscussionDetailAndCommentsFragment commentsFragment;

    @Bean
    RestCatalog restCatalog;

    @AfterViews
    protected void setupCommentsFragment() {
        // Builds the fragment with exactly one argument: the bundled discussion-with-comments wins
        // when present, otherwise the plain discussion is passed, so the fragment receives
        // whichever form the caller supplied.
        DiscussionDetailAndCommentsFragment_.FragmentBuilder_ detailsAndComments = DiscussionDetailAndCommentsFragment_.builder();
        if (discussionWithCommentsJson != null) {
            detailsAndComments = detailsAndComments.arg(EXTRA_DISCUSSION_WITH_COMMENTS, discussionWithCommentsJson);
        } else {
            detailsAndComments = detailsAndComments.arg(EXTRA_DISCUSSION, discussionJson);
        }
        commentsFragment = detailsAndComments.build();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_comments, commentsFragment);
        transaction.commit();
    }

    @AfterViews
    protected void setupActionBar() {
        // When the bundled form was supplied, its nested discussion replaces discussionJson, so
        // the title below comes from that extra rather than from the plain discussion extra.
        if (discussionWithCommentsJson != null)
            discussionJson = discussionWithCommentsJson.discussion;
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(discussionJson.title);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the press first; only when it reports the press as unhandled does the
        // default back behaviour, which finishes the activity, run.
        if (!commentsFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Up navigation only finishes this activity rather than starting a parent, so the user
        // returns to whatever screen lies beneath it.
        finish();
        return true;
    }
}
