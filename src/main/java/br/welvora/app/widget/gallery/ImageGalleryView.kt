/*
 * Lays out a list of attachment images, adding one ImageGalleryItemView per entry to the inflated
 * list container. The feature attribute is read from XML once, at construction, and copied to
 * every item, so it has to be set in the layout rather than later.
 */
package br.welvora.app.widget.gallery

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import br.welvora.app.R

class ImageGalleryView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var images: List<AttachmentImage> = arrayListOf()
    private var feature: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.view_image_gallery, this, true)

        // This reads the item view's styleable, so the feature attribute is declared under
        // ImageGalleryItemView rather than under this class.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ImageGalleryItemView, 0, 0)
        try {
            feature = attributes.getString(R.styleable.ImageGalleryItemView_feature)
        } finally {
            attributes.recycle()
        }
    }

    fun setImages(images: List<AttachmentImage>) {
        this.images = images
        this.images.forEach { image ->
            val view = ImageGalleryItemView(context, image)
            view.feature = feature
            findViewById<LinearLayout>(R.id.list).addView(view)
        }
    }
}
