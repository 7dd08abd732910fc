/*
 * Hosts the calendar screen: the activity shows the calendar layout, installs its toolbar as the
 * action bar with an up arrow and a title, and sends the home button back up to the parent
 * activity declared for it.
 */
package br.welvora.app.calendar;

import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_calendar)
public class CalendarMainActivity extends SCActivity {

    @ViewById(R.id.toolbar_action_bar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_calendar);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // NavUtils finds the parent through the manifest's parent-activity entry; returning true
        // marks the menu click as handled.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
}
