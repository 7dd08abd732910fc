/*
 * Screen for starting a new resident discussion. It keeps the target user passed in the to_user
 * extra, if any, and makes the toolbar the action bar with an up button. Pressing up goes back to
 * the parent activity declared for this one.
 */
package br.welvora.app.discussion.resident;

import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;

import io.solmetia.core.data.UserDataJson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_new_resident_discussion)
public class NewResidentDiscussionActivity extends SCActivity {

    public final static String NEW_DISCUSSION = "NEW_DISCUSSION";
    public final static String TO_USER = "to_user";

    /**
     * Null when the launching intent carries no to_user extra; callers read it through getToUser.
     */
    @Extra(TO_USER)
    UserDataJson toUser;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.new_resident_discussion);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // navigateUpFromSameTask needs a parent activity declared for this activity in the
        // manifest.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    public UserDataJson getToUser() {
        return toUser;
    }
}
