/*
 * Downloads a facility's terms document and opens it through AttachmentUtils. onCreate reads the
 * facility from the required extra and starts downloadTerms. That method fetches the file on an IO
 * thread, writes it to disk, then stores and opens it on the main thread. The Open button reopens
 * the stored file, or downloads again when none is stored. A storage grant retries the download,
 * and pending requests are cleared in onDestroy.
 */
package br.welvora.app.calendar

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import br.welvora.app.R
import br.welvora.app.extensions.hasStoragePermission
import br.welvora.app.rest.api.FacilityRuleService
import br.welvora.app.util.AttachmentUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.extensions.showSnackBar
import java.io.File

open class UserTermsViewer: AppCompatActivity() {

    companion object {
        val EXTRA_FACILITY = "FACILITY"
        val REQ_STORAGE = 200
        private val filePath = "http://storage.example/terms/"
    }

    private var facility: String? = null
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Lazy, so getString runs once the activity has a context. The value is both the saved file
     * name and the toolbar title.
     */
    private val fileName: String by lazy { getString(R.string.accept_terms_link).capitalize() }
    private var file: File? = null

    private val attachmentService = FacilityRuleService.Factory.create()
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_terms_file)
        // Throws if the activity was started without extras. A missing EXTRA_FACILITY key leaves
        // facility null, and downloadTerms then does nothing.
        facility = intent.extras!!.getString(UserTermsViewer.EXTRA_FACILITY)
        setupActionBar()

        val open: Button = findViewById(R.id.open)
        open.setOnClickListener{ openFile() }
        downloadTerms()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Retries only for REQ_STORAGE when the first result is a grant. A cancelled request has
        // empty results and is ignored.
        if (requestCode == REQ_STORAGE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PERMISSION_GRANTED) {
                downloadTerms()
            }
        }
    }

    private fun downloadTerms() {
        if (hasStoragePermission(REQ_STORAGE)) {
            facility?.let {
                // The disk write runs in map before observeOn, so it stays on the IO thread.
                // listOfNotNull keeps a null write result out of the stream, which RxJava 2 would
                // reject.
                compositeDisposable.add(attachmentService.downloadRule(it)
                        .subscribeOn(Schedulers.io())
                        .map { responseBody -> listOfNotNull(AttachmentUtils.writeResponseBodyToDisk(responseBody, fileName)) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { setLoading(true) }
                        .doFinally { setLoading(false) }
                        .subscribe(
                                { files ->
                                    val file = files.firstOrNull()
                                    this.file = file
                                    openFile()
                                },
                                { _ ->
                                    onError() }
                        ))
            }
        }
    }

    private fun openFile() {
        // Copied to a local val so the null check smart-casts the mutable property.
        val file = file
        if (file != null) {
            AttachmentUtils.openAttachment(file, AttachmentUtils.getFileExtension(file), this)
        } else {
            downloadTerms()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending downloads so no callback touches the views of a destroyed activity.
        compositeDisposable.clear()
    }

    protected fun setupActionBar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(fileName)
    }

    private fun setLoading(active: Boolean) {
        val button: Button = findViewById(R.id.open)
        button.visibility = if (active) View.GONE else View.VISIBLE
        val progress = findViewById<ProgressBar>(R.id.progress)
        progress.visibility = if (active) View.VISIBLE else View.GONE
    }
    private fun onError() {
        val root = findViewById<FrameLayout>(R.id.root)
        root.showSnackBar(R.string.download_terms_failed, Snackbar.LENGTH_LONG)
    }
}
