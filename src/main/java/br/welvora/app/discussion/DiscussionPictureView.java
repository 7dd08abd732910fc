/*
 * RelativeLayout that shows a single picture from either a local Uri or a remote URL, with an
 * optional close button, a loading overlay and a "done" animation. The child views are bound by
 * @ViewById, so they are null until view binding has run. Hiding the overlay always plays the done
 * animation.
 */
package br.welvora.app.discussion;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.util.image.Picture;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_discussion_picture)
public class DiscussionPictureView extends RelativeLayout {

  @ViewById(R.id.done)
  ImageView doneView;

  @ViewById(R.id.picture)
  ImageView imgPicture;

  @ViewById(R.id.close_button)
  ImageButton btnClose;

  @ViewById(R.id.loading_overlay)
  View loadingOverlay;

  public DiscussionPictureView(Context context) {
    super(context);
  }

  public DiscussionPictureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void showLoadingOverlay() {
    loadingOverlay.setVisibility(View.VISIBLE);
  }

  public void hideLoadingOverlay() {
    loadingOverlay.setVisibility(View.GONE);
    animateDone();
  }

  public void animateDone() {
    doneView.setVisibility(View.VISIBLE);
    // Over 1000 ms the check mark grows from 20% to full size while fading from opaque to
    // transparent. It stays VISIBLE but ends fully transparent.
    ObjectAnimator animatorX = ObjectAnimator.ofFloat(doneView, View.SCALE_X, 0.2f, 1f);
    ObjectAnimator animatorY = ObjectAnimator.ofFloat(doneView, View.SCALE_Y, 0.2f, 1f);
    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(doneView, View.ALPHA, 1f, 0f);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animatorX, animatorY, animatorAlpha);
    animatorSet.setDuration(1000);
    animatorSet.start();
  }

  public void setupPicture(String url) {
    setupPictureAndCloseButton(new Picture(url), null);
  }

  public void setupPictureAndCloseButton(String url, OnClickListener onClick) {
    setupPictureAndCloseButton(new Picture(url),onClick);
  }

  public void setupPictureAndCloseButton(Uri uri, OnClickListener onClick) {
    setupPictureAndCloseButton(new Picture(uri), onClick);
  }

  /**
   * Keeps the last picture given to setupPictureAndCloseButton; it is not cleared anywhere in this
   * class.
   */
  Picture picture;

  public void setupPictureAndCloseButton(Picture picture, OnClickListener onClick) {
    this.picture = picture;
    setupCloseButton(onClick);
    // A local Uri takes precedence over the URL. If both are null, the image view keeps whatever
    // it showed before.
    if (picture.getUri() != null) {
      imgPicture.setImageURI(picture.getUri());
    } else {
      String url = picture.getUrl();
      if (url != null) {
        if (url.startsWith("//")) {
          url = url.replaceFirst("//", "http://");
        }
        // Picasso shows the loader drawable until the download finishes and then sets the image
        // asynchronously.
        Picasso.with(getContext()).load(url).placeholder(R.drawable.loader).into(imgPicture);
      }
    }

  }

  private void setupCloseButton(OnClickListener onClick) {
    // A null listener hides the button, so setupPicture(url) always shows the picture without a
    // close button.
    if (onClick != null) {
      btnClose.setOnClickListener(onClick);
      btnClose.setVisibility(View.VISIBLE);
    } else {
      btnClose.setVisibility(View.GONE);
    }
  }
}
