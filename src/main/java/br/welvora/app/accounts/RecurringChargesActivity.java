/*
 * Screen that hosts RecurringChargesFragment for the account passed in the EXTRA_ACCOUNT extra,
 * under a toolbar with an up button. Both @AfterViews methods run once the layout's views are
 * bound: one installs the toolbar and the other places the fragment in the fragment_details
 * container.
 */
package br.welvora.app.accounts;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;

import io.solmetia.core.data.accounts.AccountInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account_details)
public class RecurringChargesActivity extends SCActivity {

    public static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    @Extra(EXTRA_ACCOUNT)
    AccountInfo account;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recurring Charges");
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Up goes to this activity's parent in the same task rather than just finishing.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    @AfterViews
    protected void setupChargesFragment() {
        // The account is null when the extra was missing, and the fragment then lists all
        // recurring charges.
        RecurringChargesFragment fragment = RecurringChargesFragment_.builder()
                .arg(RecurringChargesFragment.EXTRA_ACCOUNT, account)
                .build();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace, not add, so running this setup again swaps the fragment instead of stacking a
        // second one in the container.
        transaction.replace(R.id.fragment_details, fragment);

        transaction.commit();
    }
}
