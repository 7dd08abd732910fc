/*
 * Card view for one saved payment source. It inflates its own layout and shows the source's icon,
 * type name and masked number. It reports through OnOptionSelected when its radio button becomes
 * checked, and selectSource and isSelected set and read that button.
 */
package br.welvora.app.payments;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.PaymentSourceJson;

public class PayWithItem extends CardView {

    PaymentSourceJson paymentSource;
    OnOptionSelected onOptionSelected;
    private RadioButton selected;
    private ImageView methodImage;
    private TextView methodType;
    private TextView methodId;

    public PayWithItem(Context context, PaymentSourceJson paymentSource) {
        super(context);
        this.paymentSource = paymentSource;
        // paymentSource must be set before init, which reads its subtype and last four digits.
        init();
    }

    private void init() {
        // Inflates pay_with_item with this view as the parent, so findViewById below searches
        // these children.
        inflate(getContext(), R.layout.pay_with_item, this);

        selected = (RadioButton) findViewById(R.id.selected);
        methodImage = (ImageView) findViewById(R.id.method_image);
        methodType = (TextView) findViewById(R.id.method_type);
        methodId = (TextView) findViewById(R.id.method_id);

        methodImage.setImageResource(PaymentTypes.getDrawable(paymentSource.paymentSubType));
        methodType.setText(PaymentTypes.getDisplayName(getContext(), paymentSource.paymentSubType));
        // Example: lastFour "4242" shows as "•••• •••• •••• 4242".
        methodId.setText(String.format("•••• •••• •••• %s", paymentSource.lastFour));

        selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking is not reported, so the selected argument passed on is always true.
                if (onOptionSelected != null && b)
                    onOptionSelected.onOptionSelected(PayWithItem.this.getView(), paymentSource, b);
            }
        });
    }

    public void setOnOptionSelected(OnOptionSelected onOptionSelected) {
        this.onOptionSelected = onOptionSelected;
    }

    public PaymentSourceJson getPaymentSource() {
        return paymentSource;
    }

    /**
     * Only the stored source changes; the image and texts set in init stay as they were.
     */
    public void setPaymentSource(PaymentSourceJson paymentSource) {
        this.paymentSource = paymentSource;
    }

    /**
     * setChecked reaches the listener above only when the state changes, so checking an unchecked
     * item also fires onOptionSelected.
     */
    public void selectSource(boolean selected) {
        this.selected.setChecked(selected);
    }

    @Override
    public boolean isSelected() {
        return this.selected.isChecked();
    }

    public View getView() {
        return this;
    }
}
