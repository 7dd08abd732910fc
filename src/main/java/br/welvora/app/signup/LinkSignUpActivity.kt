/*
 * Passes the result of an image-picking activity on to subclasses. On a successful pick it takes
 * the bitmap from the "data" extra, or else loads the full image from the returned URI through
 * MediaStore, and hands it to imagePicked.
 */
package br.welvora.app.signup

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import br.welvora.app.extensions.REQUEST_CODE_IMAGE_SELECTED
import java.io.IOException

abstract class LinkSignUpActivity : AppCompatActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A matching request code with a non-OK result, such as a cancelled pick, also falls
        // through to super.
        if (requestCode == this.REQUEST_CODE_IMAGE_SELECTED && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Use the thumbnail from the extras if present, otherwise load the picked image URI
                val bitmap: Bitmap? = data.extras?.get("data") as? Bitmap
                        ?: data.data?.let { uri ->
                            try {
                                MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                            } catch (e: IOException) {
                                // A failed load yields null, so imagePicked is not called and the
                                // pick is dropped without notice.
                                null
                            }
                        }
                if (bitmap != null) {
                    imagePicked(bitmap)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Throws(IOException::class)
    abstract fun imagePicked(bitmap:Bitmap)

}
