/*
 * Hosts the resident discussion layout. Once its views are bound, it installs the toolbar as the
 * action bar, with an up arrow and the resident discussion title. The home item navigates up to
 * the parent activity.
 */
package br.welvora.app.discussion.resident;

import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_resident_discussion)
public class ResidentDiscussionActivity extends SCActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        // getSupportActionBar is only non-null after setSupportActionBar, so this call must come
        // first.
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_resident_discussion);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Navigates up to the parent activity declared for this activity. Returning true marks the
        // item as handled.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
}
