/*
 * Shows a rating screen with a like view and a dislike view. Tapping either grows the inner
 * rectangle, fades out the logo and the initial choice panel, fades in the chosen view and, 300 ms
 * later, the close icon. A rate button opens the app's store page, trying the market scheme first
 * and the web page if no activity handles it. Feedback text, tagged with the optional context
 * extra, is handed to the REST catalog on a background thread while the activity finishes at once,
 * and send failures are dropped.
 */
package br.welvora.app.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.FeedbackJson;

import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_rating)
public class SCRatingActivity extends SCActivity {

    private static final String CATEGORY = "Rating";
    private static final String POSITIVE_ACTION = "positive";
    private static final String NEGATIVE_ACTION = "negative";
    private static final String POSITIVE_LABEL = "Positive Rating";
    private static final String NEGATIVE_LABEL = "Negative Rating";
    /**
     * Intent extra key; its value is injected into context and copied onto the feedback when
     * non-empty.
     */
    public static final String CONTEXT_EXTRA = "CONTEXT_EXTRA";

    @ViewById(R.id.likeView)
    RelativeLayout likeView;

    @ViewById(R.id.dislikeView)
    RelativeLayout dislikeView;

    @ViewById(R.id.innerRectLayout)
    RelativeLayout innerRectLayout;

    @ViewById(R.id.scLogo)
    RoundedImageView scLogo;

    @ViewById(R.id.initialRatingView)
    RelativeLayout initialRatingView;

    @ViewById(R.id.closeIcon)
    ImageView closeIcon;

    @ViewById(R.id.suggestionText)
    EditText suggestionText;

    @Bean
    RestCatalog restCatalog;

    @Extra(CONTEXT_EXTRA)
    String context;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs after view injection, so suggestionText is bound. Both the Done and Send keyboard
     * actions send the feedback, and returning false leaves the event to the default handling as
     * well.
     */
    @AfterViews
    protected void setupEditText() {
        suggestionText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEND:
                        sendFeedback();
                        break;
                }
                return false;
            }
        });
    }

    @Click(R.id.likeView)
    protected void onLikeClick() {
        // All four animations start together with the same 300 ms duration, and the close icon
        // waits for them through the delayed post below.
        expandRect(innerRectLayout, 300);
        hideView(scLogo, 300);
        hideInitialRatingView(300);
        fadeViewIn(likeView, 300);
        // The Handler is created on the main thread during the click, so the close icon's fade
        // runs on the UI thread 300 ms later, when the other animations end.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fadeViewIn(closeIcon, 200);
            }
        }, 300);
    }

    @Click(R.id.dislikeView)
    protected void onDislikeClick() {
        // Same sequence as onLikeClick, differing only in which view fades in.
        expandRect(innerRectLayout, 300);
        hideView(scLogo, 300);
        hideInitialRatingView(300);
        fadeViewIn(dislikeView, 300);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fadeViewIn(closeIcon, 200);
            }
        }, 300);
    }

    @Click(R.id.closeIcon)
    protected void onClose() {
        finish();
    }

    protected void expandRect(final View view, long duration) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both heights are multiplied by densityDpi / 160 and the product is cast to int. For
        // example, 320 dpi gives 2, so 406 and 622 px.
        final int INITIAL_HEIGHT = (int) (metrics.densityDpi / 160f * 203);
        final int FINAL_HEIGHT = (int) (metrics.densityDpi / 160f * 311);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear blend of the two heights: at 320 dpi and interpolatedTime 0.5, (622 -
                // 406) * 0.5 + 406 = 514 px. On the final frame the height becomes MATCH_PARENT,
                // so the end size follows the parent rather than the computed final height.
                view.getLayoutParams().height =
                        interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) ((FINAL_HEIGHT - INITIAL_HEIGHT) * interpolatedTime) + INITIAL_HEIGHT;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Reports changing bounds because the height is rewritten on every frame.
                return true;
            }
        };
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(duration);
        view.startAnimation(a);
    }

    protected void hideInitialRatingView(long duration) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the panel becomes GONE so it no longer takes space or
                // receives touches; before that, its alpha falls from 1 toward 0.
                if (interpolatedTime == 1) {
                    initialRatingView.setVisibility(View.GONE);
                } else {
                    float alpha = 1 - interpolatedTime;
                    initialRatingView.setAlpha(alpha);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return false;
            }
        };
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(duration);
        initialRatingView.startAnimation(a);
    }

    protected void fadeViewIn(final View view, long duration) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Visibility is set on every frame and alpha follows the interpolated time from 0
                // to 1, so the view ends fully visible.
                view.setVisibility(View.VISIBLE);
                view.setAlpha(interpolatedTime);
            }
        };

        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(duration);
        view.startAnimation(a);
    }

    protected void hideView(View view, long duration) {
        // Uses a property animator, so alpha stays at 0 afterwards, but the view keeps its
        // visibility, its space and its clicks.
        ViewPropertyAnimator animator = view.animate();
        animator.alpha(0).setDuration(duration).start();
    }

    @Click(R.id.rateApp)
    protected void rateApp() {
        // On the market path the activity stays open; only the web fallback finishes it.
        try {
            startActivity(getIntentFor("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(getIntentFor("http://play.google.com/store/apps/details"));
            finish();
        }
    }

    private Intent getIntentFor(String host) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", host, getPackageName())));
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Flags depend on the API level: Lollipop and later add NEW_DOCUMENT, earlier levels
            // add CLEAR_WHEN_TASK_RESET, and both add NO_HISTORY and MULTIPLE_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    @Click(R.id.sendFeedbackButton)
    protected void sendFeedback() {
        // Empty text is still sent; context is set only when the extra is non-empty, and otherwise
        // the field keeps its default.
        FeedbackJson feedbackJson = new FeedbackJson();
        feedbackJson.text = suggestionText.getText().toString();
        if (context != null && !context.isEmpty()) {
            feedbackJson.context = context;
        }
        // The send runs on a background thread, so finish() does not wait for the request to
        // complete.
        sendFeedbackOnBackground(feedbackJson);
        finish();
    }

    @Background
    protected void sendFeedbackOnBackground(FeedbackJson feedbackJson) {
        try {
            // Only RestClientException is caught here; any other exception from the call is not.
            restCatalog.getFeedbackService().sendFeedback(feedbackJson);
        } catch (RestClientException ex) {
            // failures while sending feedback are ignored
        }
    }
}
