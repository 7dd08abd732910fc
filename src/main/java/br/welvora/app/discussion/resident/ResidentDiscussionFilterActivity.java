/*
 * Hosts the resident discussion filter screen inside a generic fragment container under a toolbar.
 * The toolbar's up button navigates to the parent activity. If the FILTER_ARGS extra is present,
 * it is passed to the filter fragment under the same key; otherwise the fragment is built with no
 * arguments.
 */
package br.welvora.app.discussion.resident;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class ResidentDiscussionFilterActivity extends SCActivity {


    public static final String FILTER_ARGS = "FILTER_ARGS";

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Extra(value = FILTER_ARGS)
    ResidentDiscussionFilters filters;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        // After setSupportActionBar, getSupportActionBar returns the toolbar's action bar, so the
        // following calls configure the toolbar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.filter_title);

    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // navigateUpFromSameTask needs a parent activity declared for this activity. Returning
        // true marks the menu item as handled.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    @AfterViews
    public void setupFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The extra is optional. Without it the fragment opens without any previous filters.
        if(filters != null) {
            ResidentDiscussionFilterFragment fragment = ResidentDiscussionFilterFragment_.builder().arg(FILTER_ARGS, filters).build();
            transaction.replace(R.id.fragment_container, fragment);

        } else {
            ResidentDiscussionFilterFragment fragment = ResidentDiscussionFilterFragment_.builder().build();
            transaction.replace(R.id.fragment_container, fragment);
        }

        // Each call replaces whatever fragment is in the container, including one restored after
        // the activity is recreated.
        transaction.commit();
    }
}
