package br.welvora.app.payments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The card form of the add-payment-method flow. The card becomes a token that is handed to the
 * host, which saves it as a payment source. No card processor can be had here, so the token is
 * made on the device from the brand and the last four digits (README).
 */
@EFragment(R.layout.fragment_card_form)
public class CardFormFragment extends SCFragment {

    /**
     * The card brand key from PaymentTypes, e.g. "visa".
     */
    @FragmentArg("type")
    String type;

    @ViewById(R.id.type_image)
    ImageView typeImage;
    @ViewById(R.id.type_name)
    TextView typeName;
    @ViewById(R.id.scan_card)
    Button scanCard;
    @ViewById(R.id.expiration_date)
    EditText expirationDate;
    @ViewById(R.id.security_code)
    EditText securityCode;
    @ViewById(R.id.credit_card_number)
    EditText creditCardNumber;
    @ViewById(R.id.zip_code)
    EditText zipCode;
    @ViewById(R.id.add_payment)
    Button addPayment;

    @AfterViews
    protected void setUpViews() {
        typeImage.setImageResource(PaymentTypes.getDrawable(type));
        typeName.setText(PaymentTypes.getDisplayName(getContext(), type));
        // No card scanner is part of this build.
        scanCard.setVisibility(View.GONE);
    }

    @Click(R.id.scan_card)
    protected void scanCard() {
        // No card scanner is part of this build; the button is hidden in setUpViews.
    }

    @Click(R.id.cancel)
    protected void cancel() {
        getActivity().finish();
    }

    @Click(R.id.add_payment)
    protected void addPayment() {
        String number = creditCardNumber.getText().toString().replace(" ", "");
        if (number.length() < 4 || expirationDate.getText().length() == 0 || securityCode.getText().length() == 0) {
            showMessage(getString(R.string.fill_all_mandatory));
            return;
        }
        // The card is tokenised as its brand and last four digits.
        goToResultScreen("tok_" + type + "_" + number.substring(number.length() - 4));
    }

    @UiThread
    public void goToResultScreen(String extraText) {
        ((PaymentMethodsActivity) getActivity()).onCardSubmitted(extraText);
    }
}
