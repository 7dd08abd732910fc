/*
 * Builds a new document in steps that share state through fields: the upload button launches the
 * system chooser, onActivityResult hands the chosen file to upload, and a successful upload stores
 * the returned DocumentJson in uploaded and its extension in extension. The category list, loaded
 * once in onCreate, sets category when a row is tapped. save then requires uploaded, category and
 * a non-blank name, writes them into the uploaded document and sends it. Network calls move to IO
 * from main-thread coroutines that are cancelled with the activity.
 */
package io.solmetia.documents.ui.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.databinding.FragmentDocumentFormBinding
import br.welvora.app.rest.RestCatalog_
import br.welvora.app.rest.entities.DocumentCategoryJson
import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.DocumentJson
import io.solmetia.core.extensions.showSnackBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.springframework.core.io.FileSystemResource
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.util.LinkedMultiValueMap
import org.springframework.util.MultiValueMap

import java.io.File

/**
 * Adds a document (Activities.CreateDocument): pick a file, which is uploaded at once, give it a
 * name and a category, then save, which closes the screen.
 */
class CreateDocumentActivity : AppCompatActivity() {

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private lateinit var binding: FragmentDocumentFormBinding
    /**
     * Null until an upload succeeds; a later successful upload replaces it.
     */
    private var uploaded: DocumentJson? = null
    private var category: DocumentCategoryJson? = null
    /**
     * Empty until an upload succeeds; save only appends a dot and the extension when this is
     * non-empty.
     */
    private var extension = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentDocumentFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Gives the layout an empty document to bind and applies it at once, before the views
        // below are adjusted.
        binding.document = DocumentJson()
        binding.executePendingBindings()

        // The delete action and the category panel start hidden; the panel opens only from
        // selectCategoryButton.
        binding.deleteButton.visibility = View.GONE
        binding.selectCategoryContainer.visibility = View.GONE
        binding.uploadProgress.visibility = View.GONE
        binding.uploadDocument.setOnClickListener {
            // Accepts any MIME type, limited to content that can be opened as a stream.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, REQUEST_FILE)
        }
        binding.selectCategoryButton.setOnClickListener { binding.selectCategoryContainer.visibility = View.VISIBLE }
        binding.closeSelectCategoryContainer.setOnClickListener { binding.selectCategoryContainer.visibility = View.GONE }
        binding.categoryRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.saveButton.setOnClickListener { save() }
        loadCategories()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Uploads only for this request code with an OK result and a non-null uri; any other
        // result goes to super.
        if (requestCode == REQUEST_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            upload(File(AttachmentUtils.getPath(this, uri)))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun loadCategories() {
        val documentService = RestCatalog_.getInstance_(this).documentService
        scope.launch {
            try {
                val categories = withContext(Dispatchers.IO) { documentService.categories }.orEmpty()
                // Read-only categories are dropped, so they can't be assigned here; a null
                // response gives an empty list.
                binding.categoryRecyclerView.adapter = CategoryAdapter(categories.filter { !it.readOnly })
            } catch (e: Exception) {
                binding.root.showSnackBar(R.string.error_retrieving_categories, Snackbar.LENGTH_LONG)
            }
        }
    }

    private fun upload(file: File) {
        val parts: MultiValueMap<String, Any> = LinkedMultiValueMap()
        val headers = HttpHeaders()
        // For a file named report.pdf this header reads form-data; name="file";
        // filename="report.pdf".
        headers.add("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s\"", file.name))
        parts.add("file", HttpEntity(FileSystemResource(file), headers))

        binding.uploadProgress.visibility = View.VISIBLE
        // Save stays disabled until the upload ends, so it can't run against a missing or older
        // uploaded document.
        binding.saveButton.isEnabled = false
        val uploadService = RestCatalog_.getInstance_(this).documentUploadService
        scope.launch {
            try {
                val document = withContext(Dispatchers.IO) { uploadService.uploadTempFile(parts) }
                uploaded = document
                extension = file.extension
                binding.extensionLabel.text = file.extension
                // Example: for report.pdf the label shows pdf and, only if the name field is
                // blank, the name becomes report; a name the user typed is kept.
                if (binding.documentName.text.isBlank()) binding.documentName.setText(file.nameWithoutExtension)
            } catch (e: Exception) {
                binding.root.showSnackBar(R.string.error_uploading_document, Snackbar.LENGTH_LONG)
            } finally {
                binding.uploadProgress.visibility = View.GONE
                // Runs on success and failure, so the form becomes usable again either way.
                binding.saveButton.isEnabled = true
            }
        }
    }

    private fun save() {
        val document = uploaded
        val selected = category
        val name = binding.documentName.text.toString()
        if (document == null || selected == null || name.isBlank()) {
            binding.root.showSnackBar(R.string.fill_all_fields, Snackbar.LENGTH_LONG)
            return
        }
        // Example: name Minutes with extension pdf is sent as Minutes.pdf; with no extension it is
        // sent as Minutes. The uploaded object itself is changed, so a retry after a failed save
        // rewrites the same fields.
        document.name = if (extension.isEmpty()) name else "$name.$extension"
        document.categoryId = selected.id
        document.categoryName = selected.name

        binding.saveButton.isEnabled = false
        val documentService = RestCatalog_.getInstance_(this).documentService
        scope.launch {
            try {
                withContext(Dispatchers.IO) { documentService.saveDocument(document) }
                // Finishes without setting a result.
                finish()
            } catch (e: Exception) {
                binding.root.showSnackBar(R.string.error_uploading_document, Snackbar.LENGTH_LONG)
                // Re-enabled only on failure; on success the activity is already closing.
                binding.saveButton.isEnabled = true
            }
        }
    }

    private inner class CategoryAdapter(private val categories: List<DocumentCategoryJson>) :
            RecyclerView.Adapter<CategoryAdapter.CategoryHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
            return CategoryHolder(LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)
        }

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            holder.bind(categories[position])
        }

        override fun getItemCount() = categories.size

        inner class CategoryHolder(private val text: TextView) : RecyclerView.ViewHolder(text) {

            fun bind(item: DocumentCategoryJson) {
                text.text = item.name
                // The listener is set on each bind so it captures the item now shown by this
                // recycled view.
                text.setOnClickListener {
                    category = item
                    binding.selectCategoryButton.text = item.name
                    binding.selectCategoryContainer.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Request code for the file chooser, matched in onActivityResult.
         */
        private const val REQUEST_FILE = 1
    }
}
