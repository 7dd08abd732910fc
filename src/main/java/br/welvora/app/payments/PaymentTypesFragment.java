/*
 * Shows the selectable payment types in a vertical list and forwards the chosen type key to the
 * host activity's onPaymentTypeSelected.
 */
package br.welvora.app.payments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import br.welvora.app.R;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_payment_types)
public class PaymentTypesFragment extends Fragment{

    /**
     * Each fragment instance gets its own bus and registers itself with it in the constructor.
     */
    Bus eventBus = new Bus();

    @ViewById(R.id.types)
    RecyclerView typesList;

    private PaymentTypesAdapter typesAdapter;

    public PaymentTypesFragment() {
        eventBus.register(this);
    }

    @AfterViews
    protected void setUpList() {
        // Runs once views are bound, so typesList is set here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        typesList.setLayoutManager(layoutManager);
        typesAdapter = new PaymentTypesAdapter();
        typesAdapter.setOnItemClickListener(new PaymentTypesAdapter.OnItemClickListener() {
            @Override
            public void onClick(String type) {
                onTypeSelected(type);
            }
        });
        typesList.setAdapter(typesAdapter);
    }

    /**
     * The host must be a PaymentMethodsActivity_; any other host makes this cast throw.
     */
    private void onTypeSelected(String type) {
        ((PaymentMethodsActivity_) getActivity()).onPaymentTypeSelected(type);
    }
}
