/*
 * Empty-state panel with an illustration, top and bottom texts and an optional action button.
 * Content arrives in three ways: XML attributes that the constructors read and setupViews applies
 * once the layout is bound, a Data preset passed to setData, or the individual setters. setupViews
 * runs once after binding, so any setter or setData call made later overrides the attribute
 * values. All of these need the view fields bound.
 */
package br.welvora.app.widget.welvora;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_sc_zerodata)
public class SCZeroDataView extends LinearLayout {

    @ViewById(R.id.top_text) TextView topTextView;
    @ViewById(R.id.illustration) ImageView illustrationView;
    @ViewById(R.id.bottom_text) TextView bottomTextView;
    @ViewById(R.id.action_button) Button actionButtonView;

    private String topText;
    private String bottomText;
    private String buttonText;
    private Drawable illustration;
    /**
     * Comes from the XML attribute. It is false when the attribute is absent, which hides the
     * button in setupViews.
     */
    private boolean displayButton;

    public SCZeroDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeAttributes(context, attrs);
    }

    public SCZeroDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeAttributes(context, attrs);
    }

    /**
     * Works from resource ids, not strings. Example: BOOKINGS shows the calendar illustration and
     * a visible button labelled create_event, while DOCUMENT hides the button and leaves its text
     * unchanged. A null data throws NullPointerException.
     */
    public void setData(Data data){
        topTextView.setText(data.topTextResource);
        bottomTextView.setText(data.bottomTextResource);
        setIllustration(data.illustrationResource);
        // Visibility is set explicitly in both branches, so a preset also reverses an earlier
        // showActionButton or hideActionButton.
        if(data.showActionButton) {
            actionButtonView.setVisibility(View.VISIBLE);
            actionButtonView.setText(data.actionTextResource);
        }else{
            actionButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setActionButtonVisibility(int visibility){
        actionButtonView.setVisibility(visibility);
    }

    public void setActionButtonListener(OnClickListener listener){
        actionButtonView.setOnClickListener(listener);
    }

    public void setActionButtonText(String text){
        buttonText = text;
        actionButtonView.setText(buttonText);
    }

    public void setTopText(String text){
        this.topText = text;
        topTextView.setText(topText);
    }

    public void setBottomText(String text){
        this.bottomText = text;
        bottomTextView.setText(bottomText);
    }

    /**
     * Sets the image by resource id without touching the illustration field, which only setupViews
     * reads.
     */
    public void setIllustration(int resId){
        illustrationView.setImageResource(resId);
    }

    @AfterViews
    protected void setupViews(){
        this.topTextView.setText(topText);
        // A null drawable, meaning no illustration attribute was given, clears the image.
        this.illustrationView.setImageDrawable(illustration);
        this.bottomTextView.setText(bottomText);
        // The button text is set only when the button is shown, so a missing buttonText attribute
        // makes no difference to a hidden button.
        this.actionButtonView.setVisibility(displayButton?VISIBLE:GONE);
        if(displayButton) {
            this.actionButtonView.setText(buttonText);
        }
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        this.setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SCZeroDataView);
        int indexCount = a.getIndexCount();
        // getIndexCount counts only the attributes present in the XML. Any absent attribute keeps
        // its default: null for the texts and drawable, false for displayButton.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            // Indices within R.styleable.SCZeroDataView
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
                    displayButton = (a.getBoolean(attr, false));
                    break;
                }
                case 3: {
                    illustration = (a.getDrawable(attr));
                    break;
                }
                case 4: {
                    topText = (a.getString(attr));
                    break;
                }
            }
        }
        // Hands the TypedArray back for reuse; no reads may follow.
        a.recycle();
    }

    /**
     * Same effect as setActionButtonVisibility(GONE); showActionButton below undoes it.
     */
    public void hideActionButton(){
        actionButtonView.setVisibility(GONE);
    }

    public void showActionButton(){
        actionButtonView.setVisibility(VISIBLE);
    }

    /**
     * Presets for setData. Each holds an illustration, a top text, a bottom text, whether the
     * button shows, and the button's text, all as resource ids.
     */
    public enum Data{
        BOOKINGS(R.drawable.calendar_zero_data, R.string.calendar_zerodata_top_text, R.string.calendar_zerodata_bottom_text, true, R.string.create_event),
        OPENED_TRUSTEE_DISCUSSION(R.drawable.trustee_discussion_opened_zero_data, R.string.trustee_discussion_zerodata_top_text, R.string.trustee_discussion_zerodata_bottom_text, true, R.string.zero_data_action_text),
        /**
         * Same content as OPENED_TRUSTEE_DISCUSSION, but without the action button.
         */
        OPENED_TRUSTEE_DISCUSSION_NO_ACTION(R.drawable.trustee_discussion_opened_zero_data, R.string.trustee_discussion_zerodata_top_text, R.string.trustee_discussion_zerodata_bottom_text, false, R.string.zero_data_action_text),
        CLOSED_TRUSTEE_DISCUSSION(R.drawable.trustee_discussion_closed_zerodata, R.string.trustee_discussion_closed_zerodata_top_text, R.string.trustee_discussion_closed_zerodata_bottom_text, true, R.string.zero_data_action_text),
        ADMIN_OPENED_TRUSTEE_DISCUSSION(R.drawable.trustee_discussion_admin_opened_zerodata, R.string.trustee_discussion_admin_opened_zerodata_top_text, R.string.trustee_discussion_admin_opened_zerodata_top_text_bottom_text, false),
        DOCUMENT(R.drawable.document_zerodata, R.string.document_top_zerodata, R.string.document_bottom_zerodata, false),
        ADMIN_DOCUMENT(R.drawable.document_admin_zerodata, R.string.document_admin_top_zerodata, R.string.document_admin_bottom_zerodata, true, R.string.document_zerodata_action),
        ADMIN_RESIDENT_DISCUSSION(R.drawable.resident_discussion_admin_zero_data, R.string.resident_discussion_admin_zd_top, R.string.resident_discussion_admin_zd_bottom, false),
        USER_RESIDENT_DISCUSSION(R.drawable.resident_discussion_user_zero_data, R.string.resident_discussion_user_zd_top, R.string.resident_discussion_user_zd_bottom, false),

        ALERT(R.drawable.alert_zero_data, R.string.alert_zerodata_top_text, R.string.alert_zerodata_bottom_text, false),

        /**
         * Uses the empty string resource for both texts.
         */
        EMPTY(R.drawable.item_empty_circle, R.string.empty, R.string.empty, false);

        public int illustrationResource;
        public int topTextResource;
        public int bottomTextResource;
        public boolean showActionButton;
        public int actionTextResource;

        Data(int illustrationResource, int topTextResource, int bottomTextResource, boolean showActionButton, int actionTextResource){
            this.illustrationResource = illustrationResource;
            this.topTextResource = topTextResource;
            this.bottomTextResource = bottomTextResource;
            this.showActionButton = showActionButton;
            this.actionTextResource = actionTextResource;
        }

        /**
         * Presets without a button use this form. The action text falls back to R.string.empty so
         * that actionTextResource always holds a resource id, though setData ignores it when
         * showActionButton is false.
         */
        Data(int illustrationResource, int topTextResource, int bottomTextResource, boolean showActionButton){
            this(illustrationResource, topTextResource, bottomTextResource, showActionButton, R.string.empty);
        }
    }
}
