/*
 * Hosts the accounts list screen: once views are bound it makes the layout's toolbar the action
 * bar, with an up arrow and the accounts title, and the up button returns to the parent activity
 * within the same task.
 */
package br.welvora.app.accounts;

import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_accounts_list)
public class AccountListActivity extends SCActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.accounts);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Returning true marks the home item as handled.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

}
