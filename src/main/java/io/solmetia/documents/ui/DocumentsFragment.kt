/*
 * Lists documents from the document service and opens one on tap. onViewCreated wires the
 * RecyclerView and pull-to-refresh and calls load, which fetches on the IO dispatcher and pushes
 * the result into DocumentAdapter on the main thread. open hands a tapped document to
 * AttachmentUtils for download and display. All coroutines run in scope, whose job is cancelled in
 * onDestroy.
 */
package io.solmetia.documents.ui

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.databinding.DocumentListItemBinding
import br.welvora.app.rest.RestCatalog_
import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.DocumentJson
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.widgets.EmptyStateView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The condo's latest documents (Fragments.Documents). Tapping one downloads and opens it.
 */
class DocumentsFragment : Fragment() {

    /**
     * Parent of every coroutine launched here; cancelling it in onDestroy stops pending loads.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val adapter = DocumentAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_documents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.documents).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DocumentsFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { load() }
        load()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private fun load() {
        // Returns without loading when the fragment has no view, since the spinner, list and empty
        // state all live in it.
        val view = view ?: return
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.isRefreshing = true
        val documentService = RestCatalog_.getInstance_(context).documentService
        scope.launch {
            try {
                // Sends 0 and PER_PAGE to the service; only this one batch is requested here. A
                // null response becomes an empty list, which shows the empty state.
                val documents = withContext(Dispatchers.IO) { documentService.getLatestDocuments(0, PER_PAGE) }.orEmpty()
                adapter.documents = documents
                view.findViewById<EmptyStateView>(R.id.emptyState).visibility = if (documents.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                view.showSnackBar(R.string.error_general, Snackbar.LENGTH_LONG)
            } finally {
                // Runs on success and failure alike, so the spinner started above stops in both
                // cases.
                refresh.isRefreshing = false
            }
        }
    }

    /**
     * Shows a short notice first because the download completes later through callbacks: the first
     * lambda gets the downloaded file and opens it by the document's filenameExt, the second
     * reports a failure.
     */
    private fun open(document: DocumentJson) {
        val view = view ?: return
        view.showSnackBar(R.string.downloading_document, Snackbar.LENGTH_SHORT)
        AttachmentUtils.downloadDocument(document, { file ->
            AttachmentUtils.openAttachment(file, document.filenameExt, view.context)
        }, {
            view.showSnackBar(R.string.error_downloading_document, Snackbar.LENGTH_LONG)
        })
    }

    private inner class DocumentAdapter : RecyclerView.Adapter<DocumentAdapter.DocumentHolder>() {

        /**
         * Replacing the list rebinds every row; there is no item-level diff.
         */
        var documents: List<DocumentJson> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentHolder {
            return DocumentHolder(DocumentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: DocumentHolder, position: Int) {
            holder.bind(documents[position])
        }

        override fun getItemCount() = documents.size

        inner class DocumentHolder(private val binding: DocumentListItemBinding) : RecyclerView.ViewHolder(binding.root) {

            init {
                // Both the row and its download button read binding.document at tap time, so a
                // recycled holder opens the document it currently shows, and a holder never bound
                // does nothing.
                binding.root.setOnClickListener { binding.document?.let { open(it) } }
                binding.downloadDocument.setOnClickListener { binding.document?.let { open(it) } }
            }

            fun bind(document: DocumentJson) {
                binding.document = document
                // Applies the binding now instead of on the next frame, so the row shows the new
                // document before RecyclerView measures it.
                binding.executePendingBindings()
            }
        }
    }

    companion object {
        /**
         * Batch size passed to getLatestDocuments.
         */
        private const val PER_PAGE = 50
    }
}
