/*
 * Hosts the resident discussion list. It installs the toolbar as the action bar with up
 * navigation, titles it from the optional category extra, and places a list fragment carrying that
 * category in the fragment container.
 */
package br.welvora.app.discussion.resident;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class ResidentDiscussionListActivity
    extends SCActivity
{

    public final static String FILTER_CATEGORY = "FILTER_CATEGORY";
    /**
     * Filled from the FILTER_CATEGORY extra and null when the caller passes no category.
     */
    @Extra(FILTER_CATEGORY)
    Category residentDiscussionCategory;
    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if ((residentDiscussionCategory!= null)&&(residentDiscussionCategory.name!= null)) {
            getSupportActionBar().setTitle(residentDiscussionCategory.name);
        } else {
            getSupportActionBar().setTitle(R.string.title_resident_discussion);
        }
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Up goes to the parent activity that NavUtils resolves for this one, rather than simply
        // finishing.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    @AfterViews
    public void setupFragment() {
        // Uses replace, so running this again swaps out the previous list fragment instead of
        // stacking another; the category, possibly null, travels under the same FILTER_CATEGORY
        // key.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, ResidentDiscussionListFragment_.builder().arg(ResidentDiscussionListActivity.FILTER_CATEGORY, residentDiscussionCategory).build());
        transaction.commit();
    }

}
