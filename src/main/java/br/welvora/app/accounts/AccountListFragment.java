/*
 * Lists the accounts of the current user, or of one resident in the current condo, and skips the
 * list when there is exactly one account. getPopulatedAdapter fetches the accounts through the
 * account service into the accounts field, shows the empty state or a server-error toast when
 * needed, and returns an adapter. With a single account it opens the details screen and finishes
 * the host activity instead. The accounts field is shared with the item click listener and
 * onAttach, which read it by position or by size. loadNextPage does nothing, so no paging is done.
 */
package br.welvora.app.accounts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.rest.services.AccountService;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.Page;
import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.widgets.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list_and_tabs)
public class AccountListFragment extends SCListFragment {

    @ViewById(R.id.emptyStateView)
    EmptyStateView emptyStateView;

    @FragmentArg("resident")
    String residentId;

    /**
     * Filled by getPopulatedAdapter and read by the click listener and onAttach; it starts empty,
     * so an onAttach before the first load does nothing.
     */
    List<AccountInfo> accounts = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray_line));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared payment account selection each time this fragment resumes.
        AccountContext.getInstance().clearAccount();
    }

    @Override
    protected void loadNextPage(int page, SCRecyclerAdapter rAdapter) {
        //Do nothing
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData() {
        return SCZeroDataView.Data.EMPTY;
    }

    @UiThread
    protected void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter() {

        AccountService accountService = getServiceCatalog().getAccountService();
        CondoJson condo = UserContext.get(getContext()).getCurrentCondo();

        try {
            // The per-resident query needs both a resident id argument and a current condo;
            // without either, the plain listAccounts call is used.
            if (residentId != null && condo != null) {
                Page<AccountInfo> accountPage = accountService.listAccountsByUser(residentId, condo.getId());
                // A null page, null content and empty content all count as no accounts and show
                // the empty state view.
                if (accountPage == null || accountPage.getContent() == null || accountPage.getContent().isEmpty()) {
                    showEmptyState();
                } else {
                    accounts = accountPage.getContent();
                }
            } else {
                accounts = accountService.listAccounts().getContent();
            }
        } catch (Exception e) {
            // Any failure is logged and reported by toast, including a null page from
            // listAccounts; the code below still runs with whatever accounts holds.
            Log.e(getClass().getSimpleName(), e.getLocalizedMessage(), e);
            onError();
        }

        // listAccounts may return a page with null content; an empty list keeps the size checks
        // below and the adapter free of nulls.
        if (accounts == null) {
            accounts = new ArrayList<>();
        }

        // Exactly one account opens its details and gives the adapter an empty list, so nothing is
        // listed; zero or two or more accounts are listed normally.
        if (accounts.size() == 1) {
            goToAccountDetails(accounts.get(0));

            return new AccountListRecyclerAdapter(getContext(), new ArrayList<AccountInfo>(), getUserContext());
        } else {
            return new AccountListRecyclerAdapter(getContext(), accounts, getUserContext());
        }
    }

    @UiThread
    protected void goToAccountDetails(AccountInfo account) {
        // The fragment may have been detached by the time this runs on the UI thread; without an
        // activity there is nothing to start from or finish.
        if (isAdded() && getActivity() != null) {
            AccountDetailsActivity_
                    .intent(getActivity())
                    .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .extra("EXTRA_ACCOUNT", account)
                    .extra("resident", residentId)
                    .start();
            // Finishing the list and passing 0, 0 with FLAG_ACTIVITY_NO_ANIMATION makes the
            // details screen replace the list without a transition, so back does not return to the
            // one-account list.
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        return new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(View view, int position, Object item) {
                // The position indexes the accounts field, not the adapter's items; the two hold
                // the same list whenever rows are shown.
                AccountDetailsActivity_.intent(getContext()).extra("EXTRA_ACCOUNT", accounts.get(position)).extra("resident", residentId).start();
            }
        };
    }

    @UiThread
    protected void onError() {
        // Skips the toast when the fragment no longer has a context.
        if (getContext() != null && getContext().getResources() != null) {
            Toast.makeText(getContext(), R.string.server_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If exactly one account is already loaded, attaching again opens its details, because the
        // earlier call is skipped while the fragment is not added.
        if (accounts.size() == 1) {
            goToAccountDetails(accounts.get(0));
        }
    }
}
