/*
 * Loads the user's financial permission roles once per view and lists them. The data source wraps
 * a FinancialService created from the current UserContext; its single fetch returns a Result, and
 * each role in a Success becomes one inflated row in a LinearLayout showing the feature, the role
 * and the allowed actions.
 */
package io.solmetia.financial.ui.bankslip

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.FinancialApi
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.api.FinancialService
import io.solmetia.core.data.financial.FinancialPermissionRole
import io.solmetia.core.data.financial.FinancialRemoteDataSource
import io.solmetia.core.widgets.EmptyStateView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * My finances (Fragments.MyFinances): what the user may do in the condo's financial features, as
 * the financial API reports it (one line per feature and role).
 */
class MyFinancesFragment : Fragment() {

    private val job = Job()
    /**
     * Cancelled in onDestroy, which stops a fetch still in progress.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_finances, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dataSource = FinancialRemoteDataSource(
                FinancialApi(UserContext.get(context)).create(FinancialService::class.java))
        val progress = view.findViewById<ProgressBar>(R.id.progress)
        val emptyState = view.findViewById<EmptyStateView>(R.id.emptyState)
        scope.launch {
            val result = dataSource.fetchFinancialPermissions()
            progress.visibility = View.GONE
            // Anything but Success yields no roles, so the empty state shows; an Error also swaps
            // its text to the general error.
            val roles = (result as? Result.Success)?.data?.roles.orEmpty()
            if (result is Result.Error) emptyState.text = getString(R.string.error_general)
            emptyState.visibility = if (roles.isEmpty()) View.VISIBLE else View.GONE
            val list = view.findViewById<LinearLayout>(R.id.roles)
            // Rows are added directly without recycling, so every role is inflated at once.
            roles.forEach { list.addView(roleView(list, it)) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private fun roleView(parent: ViewGroup, role: FinancialPermissionRole): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_financial_role, parent, false)
        view.findViewById<TextView>(R.id.feature).text = role.feature
        view.findViewById<TextView>(R.id.role).text = role.role
        // Labels are collected in read, write, create, delete, execute order. Example: read and
        // delete true give those two labels joined by ", "; no flags give an empty line.
        val allowed = mutableListOf<String>()
        if (role.read) allowed.add(getString(R.string.permission_read))
        if (role.write) allowed.add(getString(R.string.permission_write))
        if (role.create) allowed.add(getString(R.string.permission_create))
        if (role.delete) allowed.add(getString(R.string.permission_delete))
        if (role.execute) allowed.add(getString(R.string.permission_execute))
        view.findViewById<TextView>(R.id.permissions).text = allowed.joinToString()
        return view
    }
}
