/*
 * Screen that shows one account's details by hosting an AccountDetailsFragment under a toolbar
 * titled with the accounts string. The account and an optional resident id arrive as intent extras
 * and are passed on unchanged as the fragment's arguments. Once the views exist, the toolbar is
 * set up as the action bar with an up button, and the up button navigates back to the parent
 * screen in the same task.
 */
package br.welvora.app.accounts;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered")
@EActivity(R.layout.activity_account_details)
public class AccountDetailsActivity extends SCActivity {
    public static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    /**
     * The generated subclass fills both fields before onCreate continues. Either field stays null
     * if the launching intent lacks its key.
     */
    @Extra(EXTRA_ACCOUNT)
    AccountInfo account;

    @Extra(AccountDetailsFragment_.ARG_RESIDENT_ID)
    String residentId;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        // getSupportActionBar is set only after this call, so the toolbar must be installed before
        // the lines below use it.
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.accounts);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    @AfterViews
    protected void setupDetailsFragment(){
        // The argument keys must match the fragment's @FragmentArg keys. EXTRA_ACCOUNT here has
        // the same value as the fragment's own constant.
        final AccountDetailsFragment accountDetailsFragment =
                AccountDetailsFragment_.builder()
                        .arg(EXTRA_ACCOUNT, account)
                        .arg(AccountDetailsFragment_.ARG_RESIDENT_ID, residentId)
                        .build();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Using replace means a second run of this method swaps in a fresh fragment rather than
        // stacking another one on top.
        ft.replace(R.id.fragment_details, accountDetailsFragment);
        // Complete the changes added above
        ft.commit();
    }
}
