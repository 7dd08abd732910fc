/*
 * Shows one attachment image inside a gallery row. Inflating the layout wires up a retry link and
 * a tap handler, then starts loading fullUrl straight away. While the image loads, the progress
 * bar is visible; success hides the bar and reveals the image, and failure shows the retry row.
 * Clicking the retry row hides it and loads again. Tapping the loaded image logs an analytics
 * event tagged with feature, then hands the bitmap to an external viewer.
 */
package br.welvora.app.widget.gallery

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import br.welvora.app.R
import br.welvora.app.util.AttachmentUtils

import io.solmetia.core.data.Section
import io.solmetia.core.data.SolmeTiaApi
import io.solmetia.core.extensions.loadImage
import io.solmetia.core.util.analytics.Tracker

class ImageGalleryItemView
@JvmOverloads
constructor(
    context: Context,
    private val attachmentImage: AttachmentImage,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Set by ImageGalleryView after construction, so it is still empty while init starts the load;
    // it is read only when the image is clicked.
    var feature = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.view_image_gallery_item, this, true)
        findViewById<LinearLayout>(R.id.tryAgain).setOnClickListener {
            findViewById<LinearLayout>(R.id.tryAgain).visibility = View.GONE
            load()
        }
        findViewById<ImageView>(R.id.image).setOnClickListener {
            Tracker.logEvent("gallery_click", Tracker.feature(Section.valueOf(feature)))
            openImage()
        }
        // Loading begins inside construction, before the parent has had a chance to assign
        // feature.
        load()
    }

    private fun load() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.image).loadImage(
            context,
            SolmeTiaApi.httpClient.build(),
            attachmentImage.fullUrl,
            {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            },
            {
                onError()
            }
        )
    }

    private fun onError() {
        findViewById<LinearLayout>(R.id.tryAgain).visibility = View.VISIBLE
    }

    private fun openImage() {
        try {
            // This works only when the drawable is a BitmapDrawable. If loading has not finished,
            // or the drawable is another type, the cast throws and the catch below just logs it.
            val bitmap = (findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
            val uri = AttachmentUtils.getImageUri(context, bitmap)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, "image/*")
            context.startActivity(intent)
        } catch (ex: Exception) {
            Log.e(javaClass.simpleName, ex.localizedMessage, ex)
        }
    }
}
