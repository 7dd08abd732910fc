/*
 * Extends the resident discussion attachment list item so that it inflates its own layout and
 * binds its four child views. Each constructor registers this object as a listener on its private
 * OnViewChangedNotifier. onFinishInflate then inflates the layout once and fires that notifier,
 * which calls onViewChanged to look up the icon, name, size and download-icon views. The static
 * build methods construct an instance and call onFinishInflate right away, so a view created in
 * code is bound the same way as one inflated from XML.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionAttachmentListItem_
        extends ResidentDiscussionAttachmentListItem
        implements HasViews, OnViewChangedListener {

    /**
     * Guards the inflation so a second onFinishInflate call does not add the layout again or
     * rebind the views.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ResidentDiscussionAttachmentListItem_(Context context) {
        super(context);
        init_();
    }

    public ResidentDiscussionAttachmentListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ResidentDiscussionAttachmentListItem_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ResidentDiscussionAttachmentListItem build(Context context) {
        ResidentDiscussionAttachmentListItem_ instance = new ResidentDiscussionAttachmentListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.resident_discussion_attachment_list_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener attaches to whichever notifier is current, so this
        // instance's notifier is swapped in for that one call. The previous notifier is then put
        // back so that an enclosing owner's notifier is left unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to must match the view in the layout, or the
        // assignment fails with a ClassCastException.
        return (T) findViewById(id);
    }

    public static ResidentDiscussionAttachmentListItem build(Context context, AttributeSet attrs) {
        ResidentDiscussionAttachmentListItem_ instance = new ResidentDiscussionAttachmentListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ResidentDiscussionAttachmentListItem build(Context context, AttributeSet attrs, int defStyleAttr) {
        ResidentDiscussionAttachmentListItem_ instance = new ResidentDiscussionAttachmentListItem_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the inflated layout has no view with that id.
        attachmentIcon = hasViews.internalFindViewById(R.id.attachment_icon);
        attachmentName = hasViews.internalFindViewById(R.id.attachment_name);
        attachmentSize = hasViews.internalFindViewById(R.id.attachment_size);
        attachmentDownloadIcon = hasViews.internalFindViewById(R.id.attachment_download_icon);
    }

}
