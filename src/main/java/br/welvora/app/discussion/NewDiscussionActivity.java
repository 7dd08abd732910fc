/*
 * Screen for creating a discussion. After its views are bound, it shows the toolbar as the action
 * bar with up navigation and the new_discussion title, and the home item finishes it. A
 * SetupActivityResultEvent received through the bus sets a RESULT_OK result carrying its
 * discussion under NEW_DISCUSSION. That is the extra key the list fragment reads for request code
 * 3.
 */
package br.welvora.app.discussion;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.discussion.DiscussionJson;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_new_discussion)
public class NewDiscussionActivity extends SCActivity {
    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    public static final String NEW_DISCUSSION = "NEW_DISCUSSION";

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(this.toolbarView);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.new_discussion);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        finish();
        return true;
    }

    @Subscribe
    public void setupActivityResult(SetupActivityResultEvent event) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(NEW_DISCUSSION, event.discussion);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    public static class SetupActivityResultEvent {
        public final DiscussionJson discussion;

        public SetupActivityResultEvent(DiscussionJson discussion) {
            this.discussion = discussion;
        }
    }
}
