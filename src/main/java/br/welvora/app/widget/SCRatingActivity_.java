/*
 * Extends SCRatingActivity to fill in its dependencies, intent extra, views and click handlers,
 * and to run its feedback upload off the main thread. onCreate makes this activity the current
 * view-change notifier, injects the singletons and the CONTEXT_EXTRA string before the superclass
 * onCreate runs, and then sets the rating layout. Every setContentView variant fires
 * onViewChanged, which looks views up into inherited fields and binds clicks to onLikeClick,
 * onDislikeClick, onClose, rateApp and sendFeedback. IntentBuilder_ builds the intent that starts
 * this activity and can attach the context string.
 */
package br.welvora.app.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.FeedbackJson;

import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SCRatingActivity_
        extends SCRatingActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key for the context string in the intent extras; injectExtras_ reads this constant, while
     * IntentBuilder_.context writes the same literal, so the two must stay equal.
     */
    public static final String CONTEXT_EXTRA = "CONTEXT_EXTRA";
    /**
     * Notifier owned by this activity; every listener registered while it is the current notifier
     * is called back each time a content view is set here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ runs means the registerOnViewChangedListener
        // call in init_ registers on it; the earlier notifier is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Dependencies and the context extra are set before the superclass onCreate, so that code
        // can use them, but view fields are still unset at that point.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last goes through the overridden setContentView, so view fields and
        // click listeners exist only after this call returns.
        setContentView(R.layout.activity_rating);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Must run before super.onCreate; it registers for view changes, takes the shared instances of
     * the logger, user context, bus and REST catalog, then reads the extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        restCatalog = RestCatalog_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView has attached the view lets onViewChanged find
        // the new layout's children; the other two overloads follow the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this activity; each returns a builder bound to the caller so
     * startForResult can route the result back to it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Each listener is attached only when its view exists in the layout; a missing id leaves that
     * action unbound instead of throwing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        scLogo = ((RoundedImageView) hasViews.internalFindViewById(R.id.scLogo));
        innerRectLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.innerRectLayout));
        initialRatingView = ((RelativeLayout) hasViews.internalFindViewById(R.id.initialRatingView));
        likeView = ((RelativeLayout) hasViews.internalFindViewById(R.id.likeView));
        dislikeView = ((RelativeLayout) hasViews.internalFindViewById(R.id.dislikeView));
        closeIcon = ((ImageView) hasViews.internalFindViewById(R.id.closeIcon));
        suggestionText = ((EditText) hasViews.internalFindViewById(R.id.suggestionText));
        View likeActionLayout = hasViews.internalFindViewById(R.id.likeActionLayout);
        View dislikeActionLayout = hasViews.internalFindViewById(R.id.dislikeActionLayout);
        View positiveFeedbackButton = hasViews.internalFindViewById(R.id.positiveFeedbackButton);
        View negativeFeedbackButton = hasViews.internalFindViewById(R.id.negativeFeedbackButton);
        if (likeActionLayout != null) {
            likeActionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLikeClick();
                }
            });
        }
        if (dislikeActionLayout != null) {
            dislikeActionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onDislikeClick();
                }
            });
        }
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClose();
                }
            });
        }
        if (positiveFeedbackButton != null) {
            positiveFeedbackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    rateApp();
                }
            });
        }
        if (negativeFeedbackButton != null) {
            negativeFeedbackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendFeedback();
                }
            });
        }
        // Runs after the lookups so setupEditText sees suggestionText already assigned, or null if
        // the layout lacks it.
        setupEditText();
    }

    /**
     * With no extras or no CONTEXT_EXTRA key, the context field keeps its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(CONTEXT_EXTRA)) {
                context = extras_.getString(CONTEXT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void sendFeedbackOnBackground(final FeedbackJson feedback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SCRatingActivity_.super.sendFeedbackOnBackground(feedback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder for the intent that opens this activity; extras added here reach
     * injectExtras_ on the other side.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, by the matching constructor;
         * startForResult uses whichever is set.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SCRatingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), SCRatingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SCRatingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the string under "CONTEXT_EXTRA", the key injectExtras_ reads back into the
         * context field.
         */
        public IntentBuilder_ context(String context) {
            return super.extra("CONTEXT_EXTRA", context);
        }
    }
}
