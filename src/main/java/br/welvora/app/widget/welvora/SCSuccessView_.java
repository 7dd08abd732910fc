/*
 * Subclass that inflates view_sc_success into itself, binds the nine view fields, and then runs
 * setupAnimations followed by setupViews. Each constructor registers the instance on its own
 * notifier. The first onFinishInflate inflates the layout and fires that notifier, which calls
 * onViewChanged. The two build overloads mirror the two constructors and call onFinishInflate
 * themselves for views created in code.
 */
package br.welvora.app.widget.welvora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SCSuccessView_ extends SCSuccessView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation so that a second onFinishInflate call does not add the layout
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SCSuccessView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SCSuccessView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SCSuccessView build(Context context, AttributeSet attrs) {
        SCSuccessView_ instance = new SCSuccessView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as the two-argument build, but passes defStyle through to the three-argument
     * constructor.
     */
    public static SCSuccessView build(Context context, AttributeSet attrs, int defStyle) {
        SCSuccessView_ instance = new SCSuccessView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_sc_success, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this notifier current only for the registration call, so the registration lands on
        // it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: a view of the wrong type fails with ClassCastException where the result is
     * assigned.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageBackground = (ImageView) hasViews.internalFindViewById(R.id.image_background);
        container = (LinearLayout) hasViews.internalFindViewById(R.id.container);
        topTextView = (TextView) hasViews.internalFindViewById(R.id.top_text);
        bottomTextView = (TextView) hasViews.internalFindViewById(R.id.bottom_text);
        actionButtonView = (Button) hasViews.internalFindViewById(R.id.action_button);
        outerMotionView = (ImageView) hasViews.internalFindViewById(R.id.outer_motion);
        middleMotionView = (ImageView) hasViews.internalFindViewById(R.id.middle_motion);
        successSymbolView = (ImageView) hasViews.internalFindViewById(R.id.success_symbol);
        successExclamationView = (ImageView) hasViews.internalFindViewById(R.id.success_exclamation);
        // Animations are attached to the bound images first, then the attribute texts are applied.
        // Both steps need every field above already assigned.
        setupAnimations();
        setupViews();
    }

}
