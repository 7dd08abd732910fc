/*
 * Subclass that inflates fragment_payment_options and connects its three buttons to the click
 * handlers of PaymentOptionsFragment. During onCreate its notifier is made current just long
 * enough to register itself. onViewCreated then fires that notifier, and the resulting
 * onViewChanged call looks up the buttons and sets their listeners. onDestroyView clears the
 * cached root, so lookups return null until a new view exists.
 */
package br.welvora.app.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentOptionsFragment_ extends PaymentOptionsFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in makes the registration inside init_ land on this instance; the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Searches only inside this fragment's own root view.
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the superclass supplies no view of its own.
            contentView_ = inflater.inflate(R.layout.fragment_payment_options, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, internalFindViewById returns null for every id.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id, and the checks below then skip
        // wiring that button.
        View view_make_payment = hasViews.internalFindViewById(R.id.make_payment);
        View view_manage_autopays = hasViews.internalFindViewById(R.id.manage_autopays);
        View view_payment_methods = hasViews.internalFindViewById(R.id.payment_methods);
        if (view_make_payment!= null) {
            view_make_payment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Delegates to the handler in PaymentOptionsFragment, which starts the
                    // one-time payment screen for a result.
                    makePayment();
                }
            });
        }
        if (view_manage_autopays!= null) {
            view_manage_autopays.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    manageAutopays();
                }
            });
        }
        if (view_payment_methods!= null) {
            view_payment_methods.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    paymentMethods();
                }
            });
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PaymentOptionsFragment> {


        @Override
        public PaymentOptionsFragment build() {
            PaymentOptionsFragment_ fragment_ = new PaymentOptionsFragment_();
            // The bundle is attached before return; this fragment reads no arguments itself.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
