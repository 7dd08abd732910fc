package br.welvora.app.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import br.welvora.app.rest.api.AttachmentService
import br.welvora.app.rest.api.SignUpService
import br.welvora.app.rest.entities.AttachmentJson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.data.DocumentJson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays

/**
 * Upload, download and opening of attachments. Uploads send the file in the multipart part
 * "file"; downloads are written to the external storage root, as FileUtils does.
 */
object AttachmentUtils {

    /**
     * The size in the largest unit that fits, rounded to a whole number; zero gives "n/a".
     */
    fun getFormattedSize(size: Long): String {
        if (size == 0L) {
            return "n/a"
        }
        val units = Arrays.asList("B", "KB", "MB", "GB", "TB").iterator()
        var currentUnit = units.next()
        var currentSize = size.toDouble()
        while (currentSize > 1024 && units.hasNext()) {
            currentSize /= 1024
            currentUnit = units.next()
        }
        return String.format("%d %s", Math.round(currentSize), currentUnit)
    }

    /**
     * The first type that lists the lower-cased extension; OTHERS for a null or unlisted one.
     */
    fun getFileType(extension: String?): AttachmentJson.FileType {
        return AttachmentJson.FileType.values().firstOrNull { type ->
            extension != null && type.extensions.contains(extension.toLowerCase())
        } ?: AttachmentJson.FileType.OTHERS
    }

    fun getFileExtension(file: File): String = file.extension

    /**
     * Writes the bitmap to a new JPEG in the app's cache and returns its file URI.
     */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri {
        val file = File(context.externalCacheDir ?: context.cacheDir, "image_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * The URI a picker returned, or, when it returned only a camera thumbnail under "data", the URI
     * of that bitmap saved to a file. Null when there is neither.
     */
    fun dataToUri(context: Context, data: Intent?): Uri? {
        data?.data?.let { return it }
        val bitmap = data?.extras?.get("data") as? Bitmap
        return bitmap?.let { getImageUri(context, it) }
    }

    /**
     * The file system path of a file or media URI. A URI with no path, such as a document from a
     * cloud provider, throws IllegalArgumentException.
     */
    fun getPath(context: Context, uri: Uri): String {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            uri.path?.let { return it }
        }
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (index >= 0 && cursor.moveToFirst()) {
                cursor.getString(index)?.let { return it }
            }
        }
        throw IllegalArgumentException("No file path for $uri")
    }

    /**
     * The file behind the URI as the multipart part "file". Null when that file does not exist;
     * a URI with no path throws IllegalArgumentException (see getPath).
     */
    fun uriToFilePart(context: Context, uri: Uri): MultipartBody.Part? {
        val file = File(getPath(context, uri))
        if (!file.exists()) {
            return null
        }
        val type = context.contentResolver.getType(uri) ?: getMimeType(file.extension)
        val requestBody = RequestBody.create(type?.let { MediaType.parse(it) }, file)
        return MultipartBody.Part.createFormData("file", file.name, requestBody)
    }

    /**
     * Uploads the bitmap as the new user's picture. loading is told true on subscribe and false
     * when the upload ends; success receives the response text (the picture name).
     */
    @Throws(IOException::class)
    fun upload(context: Context, bitmap: Bitmap,
               loading: (Boolean) -> Unit,
               success: (String) -> Unit,
               failure: (Throwable) -> Unit): Disposable {
        val file = File(context.cacheDir, "profile_picture.jpeg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val part = MultipartBody.Part.createFormData("file", file.name,
                RequestBody.create(MediaType.parse("image/jpeg"), file))

        return SignUpService.Factory.create().updateUserPicture(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loading(true) }
                .doFinally { loading(false) }
                .subscribe({ success(it.string()) }, { failure(it) })
    }

    /**
     * Saves the body under the given name in the external storage root. Null when it cannot be
     * written, or when the name would lead outside that folder.
     */
    fun writeResponseBodyToDisk(body: ResponseBody, name: String): File? {
        return try {
            val baseDir = Environment.getExternalStorageDirectory()
            val file = File(baseDir, name)
            if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                return null
            }
            body.byteStream().use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
            file
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Opens the file in an app that views its type. Throws ActivityNotFoundException when there is
     * none.
     */
    fun openAttachment(file: File, extension: String?, context: Context) {
        val intent = IntentUtils_.getInstance_(context).getIntentForFile(file, getMimeType(extension))
        context.startActivity(intent)
    }

    /**
     * Downloads the document, saves it under its name, then hands the file to onDownloaded on the
     * main thread. A failure, including one thrown by onDownloaded (for example
     * ActivityNotFoundException when opening it), goes to onError.
     */
    fun downloadDocument(document: DocumentJson,
                         onDownloaded: (File) -> Unit,
                         onError: (Throwable) -> Unit): Disposable {
        return AttachmentService.Factory.create().downloadAttachment(document.fullURL)
                .map { writeResponseBodyToDisk(it, document.name) ?: throw IOException("Unable to save ${document.name}") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { onDownloaded(it) }
                .subscribe({}, { onError(it) })
    }

    private fun getMimeType(extension: String?): String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension?.toLowerCase())
}
