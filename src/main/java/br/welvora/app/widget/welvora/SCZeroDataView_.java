/*
 * Subclass that inflates view_sc_zerodata into itself, binds the four view fields and then calls
 * setupViews to apply the XML attributes. Each constructor registers the instance on its own
 * notifier. The first onFinishInflate inflates the layout and fires that notifier, which calls
 * onViewChanged. The build overloads match the two constructors, serve views created in code and
 * call onFinishInflate directly.
 */
package br.welvora.app.widget.welvora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SCZeroDataView_ extends SCZeroDataView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation if onFinishInflate runs again, for instance after build has
     * already called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SCZeroDataView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SCZeroDataView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SCZeroDataView build(Context context, AttributeSet attrs) {
        SCZeroDataView_ instance = new SCZeroDataView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SCZeroDataView build(Context context, AttributeSet attrs, int defStyle) {
        SCZeroDataView_ instance = new SCZeroDataView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_sc_zerodata, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this notifier in only for the registration call and then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topTextView = (TextView) hasViews.internalFindViewById(R.id.top_text);
        illustrationView = (ImageView) hasViews.internalFindViewById(R.id.illustration);
        bottomTextView = (TextView) hasViews.internalFindViewById(R.id.bottom_text);
        actionButtonView = (Button) hasViews.internalFindViewById(R.id.action_button);
        // Runs after all four fields are assigned, since setupViews writes to each of them.
        setupViews();
    }

}
