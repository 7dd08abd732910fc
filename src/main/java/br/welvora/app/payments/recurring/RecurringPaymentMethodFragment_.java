/*
 * Adds view binding and click wiring to RecurringPaymentMethodFragment. During onCreate it swaps
 * in its own notifier just long enough for init_ to register the fragment as a listener.
 * onCreateView keeps the superclass view, or inflates fragment_recurring_payment_method when there
 * is none. onViewCreated then fires onViewChanged, which looks up the sources container and
 * continue button and attaches the three click handlers. onDestroyView clears the view references,
 * and builder() creates instances that carry an argument bundle.
 */
package br.welvora.app.payments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.welvora.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringPaymentMethodFragment_ extends RecurringPaymentMethodFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced so that the registration in init_ lands on this
        // fragment's own notifier; putting the previous one back afterwards leaves any enclosing
        // registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null until onCreateView stores a view and again after onDestroyView
        // clears it, so onViewChanged then binds nothing and its null checks skip every listener.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass returned no view; attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_recurring_payment_method, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets a fragment kept on the back stack release its old
        // hierarchy; the next onViewCreated binds fresh ones.
        contentView_ = null;
        sourcesContainer = null;
        continueButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated and after contentView_ was set in onCreateView, so
        // the lookups in onViewChanged find views in the current hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        sourcesContainer = (LinearLayout) hasViews.internalFindViewById(R.id.sources_container);
        continueButton = (Button) hasViews.internalFindViewById(R.id.continue_btn);
        View view_addPaymentMethod = hasViews.internalFindViewById(R.id.create_payment);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        // A click handler is attached only when its id exists in the layout; an absent view is
        // skipped without error.
        if (view_addPaymentMethod != null) {
            view_addPaymentMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecurringPaymentMethodFragment_.this.createPaymentAccount();
                }
            });
        }
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecurringPaymentMethodFragment_.this.cancel();
                }
            });
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecurringPaymentMethodFragment_.this.continuePayment();
                }
            });
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RecurringPaymentMethodFragment> {


        @Override
        public RecurringPaymentMethodFragment build() {
            // The arguments bundle collected by FragmentBuilder is attached before the instance is
            // returned.
            RecurringPaymentMethodFragment_ fragment_ = new RecurringPaymentMethodFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
