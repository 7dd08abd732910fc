/*
 * Concrete subclass of NewResidentAttachmentView that inflates view_document_attachment into
 * itself, binds the three child views and connects their click handlers. Each constructor
 * registers the view with its own notifier. onFinishInflate then inflates once and fires that
 * notifier, whose onViewChanged looks up the children and attaches the listeners. The static build
 * methods construct the view and call onFinishInflate directly, for views created in code, and the
 * three state-changing methods run their parent bodies as tasks posted to the UI thread.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import br.welvora.app.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewResidentAttachmentView_ extends NewResidentAttachmentView implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation happen once, so a second onFinishInflate call does not add a second copy of
     * the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewResidentAttachmentView_(Context context) {
        super(context);
        init_();
    }

    public NewResidentAttachmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NewResidentAttachmentView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public NewResidentAttachmentView_(Context context, DeleteAttachmentListener deleteAttachmentListener) {
        super(context, deleteAttachmentListener);
        init_();
    }

    /**
     * The way to create a row in code: a bare constructor leaves the children unbound until
     * onFinishInflate, and the listener given here receives all click and upload callbacks.
     */
    public static NewResidentAttachmentView build(Context context, DeleteAttachmentListener deleteAttachmentListener) {
        NewResidentAttachmentView_ instance = new NewResidentAttachmentView_(context, deleteAttachmentListener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout to this view itself, so the children become its descendants and
            // findViewById finds them.
            inflate(getContext(), R.layout.view_document_attachment, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier just long enough for the registration to land on it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only this view's own hierarchy and returns null for an id that is absent.
        return (T) findViewById(id);
    }

    public static NewResidentAttachmentView build(Context context) {
        NewResidentAttachmentView_ instance = new NewResidentAttachmentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static NewResidentAttachmentView build(Context context, AttributeSet attrs) {
        NewResidentAttachmentView_ instance = new NewResidentAttachmentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NewResidentAttachmentView build(Context context, AttributeSet attrs, int defStyleAttr) {
        NewResidentAttachmentView_ instance = new NewResidentAttachmentView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        uploadAttachmentButton = (ImageButton) hasViews.internalFindViewById(R.id.upload_attachment_alert);
        progressBarAttachment = (ProgressBar) hasViews.internalFindViewById(R.id.upload_progress_alert_attachment);
        deleteAttachmentButton = (ImageButton) hasViews.internalFindViewById(R.id.delete_button_attachment);
        {
            // A missing button gets no listener, so the row simply loses that click instead of
            // failing.
            View view = uploadAttachmentButton;
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewResidentAttachmentView_.this.onUploadDocumentButtonClick();
                    }
                });
            }
        }
        {
            View view = deleteAttachmentButton;
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewResidentAttachmentView_.this.onDeleteAttachmentClick();
                    }
                });
            }
        }
    }

    @Override
    public void setupDocumentUploadResult() {
        // Posts the parent body to the UI thread. Inside it, the call to
        // hideDocumentUploadProgress dispatches back to this subclass and is posted again, so the
        // progress bar is hidden in a later task than the icon change and the listener callback.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewResidentAttachmentView_.super.setupDocumentUploadResult();
            }
        }, 0L);
    }

    @Override
    public void hideDocumentUploadProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewResidentAttachmentView_.super.hideDocumentUploadProgress();
            }
        }, 0L);
    }

    @Override
    public void showDocumentUploadProgress() {
        // Posted like the other state methods, so it is callable from a background upload thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewResidentAttachmentView_.super.showDocumentUploadProgress();
            }
        }, 0L);
    }

}
