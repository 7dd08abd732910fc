/*
 * Shows the autopay list screen: setupActionBar sets the toolbar as the action bar with an up
 * button and a fixed title, and setUpFragment puts a new list fragment into the container.
 */
package br.welvora.app.payments.recurring;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.RecurringPaymentJson;
import java.util.List;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the account's autopay list (RecurringPaymentListFragment).
 */
@EActivity(R.layout.activity_payment_methods)
public class RecurringPaymentActivity extends SCActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.make_a_payment);
    }

    @AfterViews
    protected void setUpFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new list fragment replaces whatever the container holds each time this runs, so a
        // second view setup builds the list again.
        transaction.replace(R.id.container, new RecurringPaymentListFragment_());
        transaction.commit();
    }

    public List<RecurringPaymentJson> getRecurringPayments() {
        // Nothing keeps a list here, so the list fragment always loads its own.
        return null;
    }
}
