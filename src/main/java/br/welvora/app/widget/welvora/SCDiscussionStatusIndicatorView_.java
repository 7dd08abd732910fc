/*
 * Subclass that inflates view_sc_discussion_status_indicator into itself, then binds the two view
 * fields and wires the button to statusChangeButtonClicked. The constructor registers the instance
 * with its own notifier. onFinishInflate inflates the layout once and fires that notifier, which
 * calls onViewChanged. build is the in-code entry point and calls onFinishInflate itself, because
 * no layout inflater does it there.
 */
package br.welvora.app.widget.welvora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SCDiscussionStatusIndicatorView_ extends SCDiscussionStatusIndicatorView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time when onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SCDiscussionStatusIndicatorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SCDiscussionStatusIndicatorView build(Context context, AttributeSet attrs) {
        SCDiscussionStatusIndicatorView_ instance = new SCDiscussionStatusIndicatorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_sc_discussion_status_indicator, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so that registerOnViewChangedListener attaches to it,
        // then restores the previous notifier so other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        currentStatusView = (TextView) hasViews.internalFindViewById(R.id.current_status);
        changeStatusButton = (Button) hasViews.internalFindViewById(R.id.change_status_button);
        // The click listener is attached only if the inflated layout actually contains the button.
        if (changeStatusButton != null) {
            changeStatusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    statusChangeButtonClicked();
                }
            });
        }
    }

}
