/*
 * Subclass of FileUtils that keeps one shared instance per process and moves each operation onto a
 * chosen thread before passing it to the parent implementation. getInstance_ builds the instance
 * on first use, bound to the application context, and init_ fills the parent's intentUtils,
 * restCatalog and context fields. The three viewDocuments overloads are queued on the main thread,
 * while every download method runs on a background thread. All of them return void and finish
 * later, so a caller can't read a result from the call itself.
 */
package br.welvora.app.util;

import android.app.Activity;
import android.content.Context;

import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;

import io.solmetia.core.data.DocumentJson;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileUtils_
    extends FileUtils
{

    /**
     * Set only by getInstance_ and never cleared, so the first caller's application context stays
     * in use for the life of the process.
     */
    private static FileUtils_ instance_;
    /**
     * Kept so init_ can pass the same context to the parent's context field and to the other
     * singletons it looks up.
     */
    private Context context_;

    private FileUtils_(Context context) {
        context_ = context;
    }

    /**
     * Returns the shared instance, creating it on the first call. The context passed in is reduced
     * to its application context, so passing an Activity does not keep that Activity alive through
     * the singleton.
     */
    public static FileUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the instance is built and
            // put back afterwards, so construction and init_ run with no notifier set and the
            // caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FileUtils_(context.getApplicationContext());
            // init_ has to run before the instance is returned; otherwise the parent's
            // intentUtils, restCatalog and context fields would still be unset.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both dependencies are singletons resolved against the same application context.
        intentUtils = IntentUtils_.getInstance_(context_);
        restCatalog = RestCatalog_.getInstance_(context_);
        context = context_;
    }

    @Override
    public void viewDocuments(final Activity activity, final DocumentJson item, final File file) {
        // The parent's viewDocuments runs inside a task queued on the main thread with no delay,
        // so this override returns before the document is shown and may be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // FileUtils_.super is required here. A plain call inside the Runnable would reach
                // this override again and queue another task without ever doing the work.
                FileUtils_.super.viewDocuments(activity, item, file);
            }

        }
        , 0L);
    }

    @Override
    public void viewDocuments(final Activity activity, final MessageAttachment item, final File file) {
        // The same main-thread hand-off as the DocumentJson overload, for a MessageAttachment.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FileUtils_.super.viewDocuments(activity, item, file);
            }
        }
        , 0L);
    }

    @Override
    public void viewDocuments(final Activity activity, final AttachmentJson item, final File file) {
        // The same main-thread hand-off, for an AttachmentJson.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FileUtils_.super.viewDocuments(activity, item, file);
            }
        }
        , 0L);
    }

    @Override
    public void downloadDocumentFile(final DocumentJson item, final DownloadDocumentListener downloadDocumentListener) {
        // The parent's download runs on a background worker thread, so it may block without
        // stalling the caller's thread. This method returns as soon as the task is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FileUtils_.super.downloadDocumentFile(item, downloadDocumentListener);
                } catch (Throwable e) {
                    // Any Throwable, including errors, goes to the process-wide default uncaught
                    // exception handler together with the worker thread. It is reported as that
                    // thread's uncaught exception instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadDocumentFile(final MessageAttachment item, final int attachmentIndex, final DownloadDocumentListener downloadDocumentListener) {
        // Each remaining download overload follows the same pattern: the final arguments are
        // captured, passed unchanged to the parent inside a background task, and any throwable
        // goes to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FileUtils_.super.downloadDocumentFile(item, attachmentIndex, downloadDocumentListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadDocumentFile(final AttachmentJson item, final String trusteeDiscussionId, final int attachmentIndex, final DownloadDocumentListener downloadDocumentListener) {
        // Takes a String and an int index; the overload below takes only a String, so callers
        // choose between the two by argument count.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FileUtils_.super.downloadDocumentFile(item, trusteeDiscussionId, attachmentIndex, downloadDocumentListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadDiscussionAttachmentFile(final AttachmentJson item, final String discussionId, final int attachmentIndex, final DownloadDocumentListener downloadDocumentListener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Uses FileUtils_.super for the same reason as the view methods, so the
                    // background task does not re-queue itself.
                    FileUtils_.super.downloadDiscussionAttachmentFile(item, discussionId, attachmentIndex, downloadDocumentListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadDiscussionCommentAttachmentFile(final AttachmentJson item, final String discussionId, final int attachmentIndex, final DownloadDocumentListener downloadDocumentListener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FileUtils_.super.downloadDiscussionCommentAttachmentFile(item, discussionId, attachmentIndex, downloadDocumentListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadTrusteeCategoryFile(final AttachmentJson item, final String trusteeCategoryId, final DownloadDocumentListener downloadDocumentListener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FileUtils_.super.downloadTrusteeCategoryFile(item, trusteeCategoryId, downloadDocumentListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void downloadDocumentFile(final AttachmentJson item, final String commentId, final DownloadDocumentListener downloadDocumentListener) {
        // Like every other download wrapper here, this gives no ordering guarantee between two
        // calls made back to back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FileUtils_.super.downloadDocumentFile(item, commentId, downloadDocumentListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
