/*
 * Extends DiscussionPictureView to inflate view_discussion_picture into itself once and bind its
 * four child views. Each constructor registers the view as a listener on its own notifier.
 * onFinishInflate then inflates the layout and notifies, which runs onViewChanged to fill the
 * fields. The static build methods create the view in code and call onFinishInflate themselves,
 * since no layout inflater will.
 */
package br.welvora.app.discussion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import br.welvora.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionPictureView_ extends DiscussionPictureView implements HasViews, OnViewChangedListener {

  /**
   * Guards against inflating twice when onFinishInflate is called both by build() and by the
   * framework.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public DiscussionPictureView_(Context context) {
    super(context);
    init_();
  }

  public DiscussionPictureView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public static DiscussionPictureView build(Context context) {
    DiscussionPictureView_ instance = new DiscussionPictureView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_discussion_picture, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Installs this view's notifier just long enough to register the listener, then restores the
    // previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends android.view.View> T internalFindViewById(int id) {
    // Searches this view's own hierarchy, so it finds the children only after the layout has been
    // inflated in onFinishInflate.
    return (T) findViewById(id);
  }

  public static DiscussionPictureView build(Context context, AttributeSet attrs) {
    DiscussionPictureView_ instance = new DiscussionPictureView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    imgPicture = (ImageView) hasViews.internalFindViewById(R.id.picture);
    btnClose = (ImageButton) hasViews.internalFindViewById(R.id.close_button);
    loadingOverlay = hasViews.internalFindViewById(R.id.loading_overlay);
    doneView = (ImageView) hasViews.internalFindViewById(R.id.done);
  }

}
