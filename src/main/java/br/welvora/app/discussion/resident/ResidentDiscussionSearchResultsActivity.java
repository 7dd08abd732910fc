/*
 * Shows resident discussion search results. The filters arrive as a parcelable extra under
 * FILTER_ARGS and are handed unchanged to a results fragment placed in the generic fragment
 * container. Both @AfterViews methods run after the layout is set, first the toolbar setup and
 * then the fragment transaction.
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
public class ResidentDiscussionSearchResultsActivity extends SCActivity {

	/**
	 * The same key names both the intent extra and the fragment argument, so both sides must use
	 * it.
	 */
	public static final String FILTER_ARGS = "FILTER_ARGS";

	@ViewById(R.id.toolbar)
	Toolbar toolbarView;

	@Extra(FILTER_ARGS)
	ResidentDiscussionFilters filters;

	@SuppressWarnings("deprecation")
	@AfterViews
	protected void setupActionBar() {
		setSupportActionBar(toolbarView);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_results);
	}

	@OptionsItem(android.R.id.home)
	public boolean onHomeClicked() {
		//Close activity and return to parent
		NavUtils.navigateUpFromSameTask(this);
		return true;
	}

	@AfterViews
	public void setupFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container, so each run leaves one results
		// fragment built from the current filters.
		ft.replace(R.id.fragment_container, ResidentDiscussionSearchResultsFragment_.builder().arg(FILTER_ARGS, filters).build());
		ft.commit();
	}

}
