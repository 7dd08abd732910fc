/*
 * A linear layout that shows attachments in a swiping pager with a page index and acts as the view
 * for its own presenter, which it builds during construction. Callers pass the list through
 * setAttachments and start downloads through download or downloadDocument; page taps only reach
 * onItemClick. Presenter callbacks come from a background thread, so each UI change is posted to
 * the main thread, and leaving the window cancels running downloads.
 */
package br.welvora.app.widget.attachments.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import br.welvora.app.R
import br.welvora.app.rest.api.AttachmentService
import br.welvora.app.widget.PageIndex
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.DocumentJson
import io.solmetia.core.extensions.setLoading

class AttachmentViewerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), AttachmentViewerContract.View {

    override lateinit var presenter: AttachmentViewerContract.Presenter

    /**
     * The click lambda reads onItemClick at tap time, so a callback set after construction still
     * works, and while it is null taps do nothing.
     */
    val adapter: AttachmentViewerPagerAdapter =
            AttachmentViewerPagerAdapter(context, {
                onItemClick?.invoke(it)
            })

    var onItemClick: ((Attachable) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_attachment_viewer, this, true)

        // The presenter's subscribe assigns itself back into this view's presenter field.
        presenter = AttachmentViewerPresenter(AttachmentService.Factory.create(), this)

        presenter.subscribe()

        findViewById<ViewPager>(R.id.attachmentsPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the page index in step with the pager whenever a page becomes selected.
            override fun onPageSelected(position: Int) {
                findViewById<PageIndex>(R.id.index).setCurrentPosition(position)
            }
        })

        findViewById<ViewPager>(R.id.attachmentsPager).adapter = adapter
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancels every running download once the view leaves the window.
        presenter.unsubscribe()
    }

    fun setAttachments(attachments: List<Attachable>) {
        // Sets the index count before swapping the list; an empty list gives a count of zero and
        // no pages.
        findViewById<PageIndex>(R.id.index).pageCount = attachments.size

        adapter.updateAttachments(attachments)
    }

    fun download(attachable: Attachable) {
        presenter.download(attachable)
    }

    fun downloadDocument(document: DocumentJson) {
        presenter.downloadDocument(document)
    }

    override fun setLoading(active: Boolean) {
        // Posted because the presenter calls this from an io thread, and view changes must run on
        // the UI thread.
        post {
            findViewById<FrameLayout>(R.id.progressLayer).setLoading(active)
        }
    }

    override fun errorDownload(e: Throwable) {
        post {
            Toast.makeText(context, R.string.error_download, Toast.LENGTH_LONG).show()
        }

        // Logging runs on the calling thread; only the toast needs posting.
        Log.e(this::class.java.simpleName, e.localizedMessage, e)
    }

    override fun noActivity() {
        post {
            Toast.makeText(context, R.string.unable_to_open_file_type, Toast.LENGTH_LONG).show()
        }
    }


}
