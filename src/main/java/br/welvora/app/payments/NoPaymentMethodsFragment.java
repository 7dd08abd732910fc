/*
 * Fragment shown when there are no payment methods: it shows a message whose suffix is bold, and
 * opens the payment methods screen when the add button is tapped.
 */
package br.welvora.app.payments;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_no_payment_methods)
public class NoPaymentMethodsFragment extends Fragment {

    @ViewById(R.id.no_payments_label)
    TextView noPaymentsLbl;

    @ViewById(R.id.add_payment_method)
    Button addPayment;

    @AfterViews
    void setUpViews() {
        // Html.fromHtml renders the <b> tags, so only the suffix string appears bold; both parts
        // come from string resources.
        String html =  getString(R.string.no_payment_methods_message) + " <b>" + getString(R.string.no_payment_methods_message_suffix) + "</b>";
        noPaymentsLbl.setText(Html.fromHtml(html));
    }

    @Click(R.id.add_payment_method)
    public void onAddClicked() {
        PaymentMethodsActivity_.intent(getContext()).start();
    }
}
