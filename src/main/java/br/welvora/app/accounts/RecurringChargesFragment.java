/*
 * Lists the recurring charges of one account, or of all accounts when no account argument was
 * given. getPopulatedAdapter creates an empty adapter, starts loadCharges, which is annotated to
 * run on a background thread, and returns the adapter at once. loadCharges calls the service and
 * passes the result to addCharges on the UI thread, which appends it to that same adapter.
 * loadNextPage is empty and no click listener is supplied.
 */
package br.welvora.app.accounts;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.entities.RecurringChargeJson;
import br.welvora.app.rest.services.RecurringChargesService;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.accounts.AccountInfo;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_list_and_tabs)
public class RecurringChargesFragment extends SCListFragment {

    public static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    @FragmentArg(EXTRA_ACCOUNT)
    AccountInfo account = null;

    RecurringChargesRecyclerAdapter recyclerAdapter;

    @Override
    protected SCZeroDataView.Data getZeroDataData() {
        return SCZeroDataView.Data.EMPTY;
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter() {

        // Kept in a field because addCharges runs later and must fill the same adapter that is
        // returned here.
        recyclerAdapter = new RecurringChargesRecyclerAdapter(getContext(), getUserContext(), account);

        loadCharges();

        return recyclerAdapter;
    }

    @Background
    protected void loadCharges() {
        RecurringChargesService transactionLegacyService = getServiceCatalog().getTransactionLegacyService();

        // A null account selects the all-charges call; otherwise the legacy account id and branch
        // of the wrapped account choose that account's charges.
        List<RecurringChargeJson> charges = (account == null) ?
                transactionLegacyService.listAllRecurringCharges() :
                transactionLegacyService.listRecurringCharges(
                        account.getAccount().getLegacyAccountId(),
                        account.getAccount().getLegacyBranch());

        addCharges(charges);
    }

    @UiThread
    protected void addCharges(List<RecurringChargeJson> charges) {
        // Runs on the UI thread because it changes the adapter's data, which the list view reads.
        recyclerAdapter.addCharges(charges);
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        return null;
    }

    @Override
    protected void loadNextPage(int page, SCRecyclerAdapter rAdapter) {
    }
}
