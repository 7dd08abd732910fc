/*
 * Concrete subclass of OneTimeAccountDetailsFragment that binds views, attaches click handlers and
 * tracks whether its view exists. onCreate registers the fragment with its notifier, and
 * onCreateView inflates the layout and marks the view as alive. onViewCreated fires the notifier,
 * so onViewChanged finds the fields, wires Cancel and Continue, and calls setUpViews.
 * onDestroyView drops every view reference and marks the view destroyed. setUpViews runs the
 * parent body only while the view is alive. FragmentBuilder_ creates instances of this subclass
 * with the builder's arguments.
 */
package br.welvora.app.payments.onetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OneTimeAccountDetailsFragment_ extends OneTimeAccountDetailsFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so that setUpViews does nothing before a view exists. It is volatile so a read
     * from another thread sees the latest lifecycle state.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before the view is created and after it is destroyed, and the null
        // checks in onViewChanged rely on this.
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is normally inflated here.
        // attachToRoot is false because the FragmentManager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_onetime_account_details, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fragment can outlive its view, for example on the back stack, so the references are
        // cleared to avoid holding destroyed views.
        contentView_ = null;
        paymentValue = null;
        balance = null;
        accountInfo = null;
        continueButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OneTimeAccountDetailsFragment_.FragmentBuilder_ builder() {
        return new OneTimeAccountDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        paymentValue = hasViews.internalFindViewById(R.id.payment_value);
        balance = hasViews.internalFindViewById(R.id.balance);
        accountInfo = hasViews.internalFindViewById(R.id.account_info);
        continueButton = hasViews.internalFindViewById(R.id.continue_btn);
        // The cancel view is only used to attach the listener, so it is not stored in a field, and
        // nothing is attached when the layout lacks it.
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OneTimeAccountDetailsFragment_.this.cancel();
                }

            });
        }
        if (continueButton!= null) {
            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OneTimeAccountDetailsFragment_.this.continuePayment();
                }

            });
        }
        // setUpViews runs last, after every field it touches has been bound.
        setUpViews();
    }

    @Override
    protected void setUpViews() {
        // This check carries out the VIEW_DESTROYED ignore rule declared on the parent method.
        if (viewDestroyed_ == false) {
            super.setUpViews();
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<OneTimeAccountDetailsFragment_.FragmentBuilder_, OneTimeAccountDetailsFragment> {


        @Override
        public OneTimeAccountDetailsFragment build() {
            // Building the subclass, not the parent, makes sure the view binding and click wiring
            // above apply, and the arguments set on the builder go to the new instance.
            OneTimeAccountDetailsFragment_ fragment_ = new OneTimeAccountDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
