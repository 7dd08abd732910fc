/*
 * Card that shows one recurring type with a radio button and reports when it becomes selected. A
 * click on the card toggles the radio button, and only a change to checked calls the registered
 * listener with this card and its type.
 */
package br.welvora.app.payments.recurring;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import br.welvora.app.R;

public class RecurringTypeItem extends CardView {

    private RecurringTypes recurringType;
    RadioButton selected;
    TextView title;

    private OnRecurringTypeSelectedListener onRecurringTypeSelected;

    public RecurringTypeItem(Context context, RecurringTypes recurringType) {
        super(context);
        this.recurringType = recurringType;

        init();
    }

    private void init() {
        // The layout is inflated into this card, so the lookups below search its own children.
        inflate(getContext(), R.layout.recurring_type_item, this);

        title = (TextView) findViewById(R.id.title);
        selected = (RadioButton) findViewById(R.id.selected);

        title.setText(recurringType.titleId);

        selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                // Only a change to checked notifies; unchecking through a card click is silent.
                if (selected) {
                    itemClicked();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the state: an unchecked card becomes checked and fires the callback,
                // while a checked one is cleared without one.
                setSelected(!selected.isChecked());
            }
        });
    }

    private void itemClicked() {
        if (onRecurringTypeSelected != null) {
            onRecurringTypeSelected.onPaymentTypeSelected(getView(), recurringType);
        }
    }

    public void setOnRecurringTypeSelected(OnRecurringTypeSelectedListener onRecurringTypeSelected) {
        this.onRecurringTypeSelected = onRecurringTypeSelected;
    }

    @Override
    public void setSelected(boolean s) {
        // This overrides the View selected state to drive the radio button, so outside calls that
        // change it to true also reach the listener.
        selected.setChecked(s);
    }

    private View getView() {
        return RecurringTypeItem.this;
    }

    interface OnRecurringTypeSelectedListener {
        void onPaymentTypeSelected(View view, RecurringTypes recurringType);
    }
}
