/*
 * Full-screen success panel whose top text, bottom text and button label come from XML attributes,
 * with two ring images that spin continuously and an exclamation image that pulses. The
 * constructors read the attributes into String fields before any child view exists. Once the
 * layout is bound, setupAnimations and setupViews apply them. setStyle, setBottomText and
 * setActionButtonListener act on bound views, so they must be called after binding.
 */
package br.welvora.app.widget.welvora;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_sc_success)
public class SCSuccessView extends LinearLayout{
    /**
     * Filled by initializeAttributes; a field stays null when its attribute is left out of the
     * XML.
     */
    private String topText;
    private String bottomText;
    private String buttonText;

    private Style style;

    @ViewById(R.id.container) LinearLayout container;
    @ViewById(R.id.top_text) TextView topTextView;
    @ViewById(R.id.bottom_text) TextView bottomTextView;
    @ViewById(R.id.outer_motion) ImageView outerMotionView;
    @ViewById(R.id.middle_motion) ImageView middleMotionView;
    @ViewById(R.id.success_symbol) ImageView successSymbolView;
    @ViewById(R.id.action_button) Button actionButtonView;
    @ViewById(R.id.image_background) ImageView imageBackground;
    @ViewById(R.id.success_exclamation) ImageView successExclamationView;

    /**
     * Attributes are read and only stored here, because the layout's children do not exist yet.
     */
    public SCSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeAttributes(context, attrs);
    }

    public SCSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeAttributes(context,attrs);
    }

    public enum Style{
        DEFAULT,
        VOTE
    }

    /**
     * Only VOTE changes anything: it sets an orange background, the confirmation background image
     * and an orange button, and hides the success symbol. Passing DEFAULT leaves the current look
     * untouched, so it does not undo an earlier VOTE. A null style throws NullPointerException at
     * equals.
     */
    public void setStyle(Style style){
        this.style = style;
        if(style.equals(Style.VOTE)){
            container.setBackgroundColor(getResources().getColor(R.color.orange_success_background));
            imageBackground.setImageResource(R.drawable.confirmation_bg);
            actionButtonView.setBackground(getResources().getDrawable(R.drawable.btn_orange_selector));
            successSymbolView.setVisibility(View.INVISIBLE); //Hidden in this case, only visible in the default style
        }
    }

    /**
     * Changes only the view; the bottomText field keeps the value read from the attribute.
     */
    public void setBottomText(String text){
        bottomTextView.setText(text);
    }

    public void setActionButtonListener(OnClickListener listener){
        actionButtonView.setOnClickListener(listener);
    }

    /**
     * Both rings spin around their own centre forever (Animation.INFINITE). The outer ring turns
     * clockwise once every 12 s; the middle ring turns counter-clockwise once every 15 s.
     */
    @AfterViews
    protected void setupAnimations() {
        // Outer Motion Animation
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration((long) 12000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setFillAfter(true);
        this.outerMotionView.setAnimation(rotate);

        // Middle Motion Animation
        rotate = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration((long) 15000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setFillAfter(true);
        this.middleMotionView.setAnimation(rotate);

        //Exclamation Animation
        ScaleAnimation scale = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.9F);
        scale.setDuration(1000);
        scale.setRepeatCount(Animation.INFINITE);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setFillAfter(true);
        this.successExclamationView.setAnimation(scale);
    }

    @AfterViews
    protected void setupViews(){
        // Applies the attribute values; a null field shows no text.
        this.topTextView.setText(topText);
        this.bottomTextView.setText(bottomText);
        this.actionButtonView.setText(buttonText);
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        this.setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SCSuccessView);
        int indexCount = a.getIndexCount();
        // getIndexCount counts only the attributes actually set, so absent ones are skipped and
        // their fields stay null.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            // Indices within R.styleable.SCSuccessView
            switch (attr) {
                case 0: {
                    bottomText = (a.getString(attr));
                    break;
                }
                case 1: {
                    buttonText = (a.getString(attr));
                    break;
                }
                case 2: {
                    topText = (a.getString(attr));
                    break;
                }
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this call.
        a.recycle();
    }

}
