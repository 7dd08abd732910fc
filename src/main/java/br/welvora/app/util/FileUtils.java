/*
 * Downloads document and attachment bytes from the app's REST services, writes them to the root of
 * external storage and opens the saved file in another app. Each download method runs on a
 * background thread, gets one service from RestCatalog and asks it for the bytes. It then saves
 * them as "<id>.<extension>" through a saveDocument overload and reports the File or the failure
 * to the listener on that same background thread. A caller then passes the File to a viewDocuments
 * overload, which runs on the UI thread and either starts a viewing intent or shows an error
 * dialog.
 */
package br.welvora.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import br.welvora.app.R;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.services.DiscussionAttachmentService;
import br.welvora.app.rest.services.DocumentService;
import br.welvora.app.rest.services.ResidentAttachmentService;
import br.welvora.app.rest.services.TrusteeDiscussionAttachmentService;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.solmetia.core.data.DocumentJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Singleton scope means every injection point shares this one instance and its injected
 * collaborators.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FileUtils {

    /**
     * Builds the viewing intent for a file and checks whether any installed app can handle it.
     */
    @Bean
    IntentUtils intentUtils;

    /**
     * Supplies the REST service for each kind of download.
     */
    @Bean
    RestCatalog restCatalog;

    /**
     * Used to start the viewing activity; the Activity passed to viewDocuments serves only as the
     * host for the error dialog.
     */
    @RootContext
    Context context;

    /**
     * Resolves a name against the external storage root and accepts it only if its canonical path
     * lies strictly inside that root. A name such as "../x.pdf", or one that resolves through a
     * link to somewhere outside, throws IOException. A name that resolves to the root itself also
     * fails, because the check requires the root path followed by a separator.
     */
    private File fileInExternalStorage(String filename) throws IOException {
        File baseDir = Environment.getExternalStorageDirectory();
        File file = new File(baseDir, filename);
        String basePath = baseDir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + filename);
        }
        return file;
    }

    public File saveDocument(DocumentJson documentJson, byte[] fileContent) throws IOException {
        // String.format prints a null key as "null", so documents without a key all share one file
        // name.
        String filename = String.format("%s.%s", documentJson.key, documentJson.getFilenameExt());
        File file = fileInExternalStorage(filename);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(fileContent);
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * Same write-and-close sequence as the DocumentJson overload, but the file name is built from
     * the attachment's getId().
     */
    public File saveDocument(MessageAttachment messageAttachment, byte[] fileContent) throws IOException {
        String filename = String.format("%s.%s", messageAttachment.getId(), messageAttachment.getFilenameExt());
        File file = fileInExternalStorage(filename);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(fileContent);
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * Same write-and-close sequence, naming the file from the attachment's id field; the other
     * AttachmentJson downloads also save through this overload, so attachments with equal ids
     * overwrite one another.
     */
    public File saveDocument(AttachmentJson attachmentJson, byte[] fileContent) throws IOException {
        String filename = String.format("%s.%s", attachmentJson.id, attachmentJson.getFilenameExt());
        File file = fileInExternalStorage(filename);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(fileContent);
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * Fetches a document by its key and saves it. The catch covers the listener call too, so if
     * onDocumentDownloaded throws, onFailToDownload is then called with that error.
     */
    @Background
    public void downloadDocumentFile(final DocumentJson documentJson, final DownloadDocumentListener listener) {
        DocumentService service = restCatalog.getDocumentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getDocumentFile(documentJson.key);
            File file = saveDocument(documentJson, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Fetches the attachment at the given position within a resident discussion, sending the
     * position as a decimal string.
     */
    @Background
    public void downloadDocumentFile(final MessageAttachment messageAttachment, final int position, final DownloadDocumentListener listener) {
        ResidentAttachmentService service = restCatalog.getResidentAttachmentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getAttachment(messageAttachment.getResidentDiscussionId(), String.valueOf(position));
            File file = saveDocument(messageAttachment, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Fetches the attachment at the given position under a trustee discussion identified by
     * parentId.
     */
    @Background
    public void downloadDocumentFile(final AttachmentJson attachmentJson, final String parentId, final int position, final DownloadDocumentListener listener) {
        TrusteeDiscussionAttachmentService service = restCatalog.getTrusteeDiscussionAttachmentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getAttachment(parentId, String.valueOf(position));
            File file = saveDocument(attachmentJson, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Fetches attachment number position of a discussion through the discussion attachment
     * service.
     */
    @Background
    public void downloadDiscussionAttachmentFile(final AttachmentJson attachmentJson, final String parentId, final int position, final DownloadDocumentListener listener) {
        DiscussionAttachmentService service = restCatalog.getDiscussionAttachmentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getAttachment(parentId, String.valueOf(position));
            File file = saveDocument(attachmentJson, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Same flow as downloadDiscussionAttachmentFile, but asks for an attachment belonging to a
     * discussion comment identified by parentId.
     */
    @Background
    public void downloadDiscussionCommentAttachmentFile(final AttachmentJson attachmentJson, final String parentId, final int position, final DownloadDocumentListener listener) {
        DiscussionAttachmentService service = restCatalog.getDiscussionAttachmentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getAttachmentFromComment(parentId, String.valueOf(position));
            File file = saveDocument(attachmentJson, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Fetches the single attachment of a trustee category; no position is sent, only the category
     * id.
     */
    @Background
    public void downloadTrusteeCategoryFile(final AttachmentJson attachmentJson, final String categoryId, final DownloadDocumentListener listener) {
        TrusteeDiscussionAttachmentService service = restCatalog.getTrusteeDiscussionAttachmentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getTrusteeCategoryAttachment(categoryId);
            File file = saveDocument(attachmentJson, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Fetches a trustee comment's attachment, always at index "0"; Java picks this overload over
     * the four-argument one by its argument count.
     */
    @Background
    public void downloadDocumentFile(final AttachmentJson attachmentJson, final String commentId, final DownloadDocumentListener listener) {
        TrusteeDiscussionAttachmentService service = restCatalog.getTrusteeDiscussionAttachmentService();
        try {
            // Retrieve the document
            byte[] fileContent = service.getCommentAttachment(commentId, String.valueOf(0));
            File file = saveDocument(attachmentJson, fileContent);
            listener.onDocumentDownloaded(file);
        } catch (Throwable t) {
            listener.onFailToDownload(t);
        }
    }

    /**
     * Runs on the UI thread, so it can be called straight from a listener callback on the
     * background thread. The MIME type is looked up from the document's file extension.
     */
    @UiThread
    public void viewDocuments(Activity activity, DocumentJson documentJson, File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(documentJson.getFilenameExt());
        Intent newIntent = intentUtils.getIntentForFile(file, mimeType);

        // Starts the viewer only when the intent resolves; otherwise it shows a light-themed error
        // dialog on the given activity instead of starting an intent that nothing handles.
        if (intentUtils.canBeViewed(newIntent)) {
            context.startActivity(newIntent);
        } else {
            new MaterialDialog.Builder(activity)
                    .theme(Theme.LIGHT)
                    .title(R.string.title_error_unable_to_handle_intent)
                    .content(R.string.error_unable_to_handle_intent)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Same lookup-and-launch flow as the DocumentJson overload, using the message attachment's
     * extension for the MIME type.
     */
    @UiThread
    public void viewDocuments(Activity activity, MessageAttachment messageAttachment, File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(messageAttachment.getFilenameExt());
        Intent newIntent = intentUtils.getIntentForFile(file, mimeType);

        if (intentUtils.canBeViewed(newIntent)) {
            context.startActivity(newIntent);
        } else {
            new MaterialDialog.Builder(activity)
                    .theme(Theme.LIGHT)
                    .title(R.string.title_error_unable_to_handle_intent)
                    .content(R.string.error_unable_to_handle_intent)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Same lookup-and-launch flow, using the AttachmentJson extension, for files saved by any of
     * the AttachmentJson downloads.
     */
    @UiThread
    public void viewDocuments(Activity activity, AttachmentJson attachmentJson, File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(attachmentJson.getFilenameExt());
        Intent newIntent = intentUtils.getIntentForFile(file, mimeType);

        if (intentUtils.canBeViewed(newIntent)) {
            context.startActivity(newIntent);
        } else {
            new MaterialDialog.Builder(activity)
                    .theme(Theme.LIGHT)
                    .title(R.string.title_error_unable_to_handle_intent)
                    .content(R.string.error_unable_to_handle_intent)
                    .positiveText(R.string.ok)
                    .show();
        }
    }
}
