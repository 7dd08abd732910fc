/*
 * Hosts the discussion list for one category. The activity sets up the toolbar with an up button
 * and places a DiscussionSpecificListFragment in its fragment container, passing it the category
 * received under FILTER_CATEGORY. Both setup methods run after the views are bound, and the
 * category has to be injected by then because it becomes the fragment's argument.
 */
package br.welvora.app.discussion;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class DiscussionSpecificListActivity extends SCActivity {

    /**
     * This is the same key as the fragment's FILTER_CATEGORY, so the intent extra and the fragment
     * argument are stored under one name.
     */
    public static final String FILTER_CATEGORY = "FILTER_CATEGORY";

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Extra(FILTER_CATEGORY)
    DiscussionCategoryJson category;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_discussion);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Goes up to the parent activity within the same task. Returning true marks the menu item
        // as handled.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    @AfterViews
    public void setupFragment() {
        // Each run replaces whatever fragment is in the container. A null category is passed
        // through, and the fragment then sends an empty category id.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DiscussionSpecificListFragment fragment = DiscussionSpecificListFragment_
                .builder().arg(DiscussionSpecificListFragment.FILTER_CATEGORY, category).build();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

}
