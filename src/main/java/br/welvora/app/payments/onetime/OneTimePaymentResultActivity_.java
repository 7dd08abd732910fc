/*
 * Hooks OneTimePaymentResultActivity into AndroidAnnotations. onCreate reads the payment and fee
 * extras, registers this activity as the view listener and then sets the layout. Each
 * setContentView overload fires onViewChanged, which binds every view field, wires the finish
 * button, and only then runs setupActionBar and setUpViews. setIntent re-reads the extras without
 * redrawing. IntentBuilder_ builds the launching intent with typed payment and fee setters. Its
 * startForResult picks the starter by whether the builder came from a support fragment, a
 * framework fragment or a plain context.
 */
package br.welvora.app.payments.onetime;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentJson;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OneTimePaymentResultActivity_
        extends OneTimePaymentResultActivity
        implements HasViews, OnViewChangedListener {

    /**
     * These must equal PAYMENT and FEE in the parent class so that both sides read and write the
     * same bundle keys.
     */
    public static final String FEE_EXTRA = "fee";
    public static final String PAYMENT_EXTRA = "payment";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ attaches to this activity's notifier because that
        // notifier is installed for the span of init_ and super.onCreate; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after extras are injected and after super.onCreate, so onViewChanged,
        // and with it setUpViews, already sees payment and fee.
        setContentView(R.layout.activity_one_time_payment_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's window, so it returns null only for ids missing from the current
        // content view.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the superclass call so the new hierarchy is searchable. Any
        // later setContentView rebinds every field and reruns setUpViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OneTimePaymentResultActivity_.IntentBuilder_ intent(Context context) {
        return new OneTimePaymentResultActivity_.IntentBuilder_(context);
    }

    public static OneTimePaymentResultActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OneTimePaymentResultActivity_.IntentBuilder_(supportFragment);
    }

    public static OneTimePaymentResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OneTimePaymentResultActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        paymentMethodImage = (ImageView) hasViews.internalFindViewById(R.id.payment_method_image);
        paymentMethodName = (TextView) hasViews.internalFindViewById(R.id.payment_method_name);
        paymentMethodId = (TextView) hasViews.internalFindViewById(R.id.payment_method_id);
        paymentDate = (TextView) hasViews.internalFindViewById(R.id.payment_date);
        paymentAmount = (TextView) hasViews.internalFindViewById(R.id.payment_amount);
        processingFee = (TextView) hasViews.internalFindViewById(R.id.processing_fee);
        confirmationCode = (TextView) hasViews.internalFindViewById(R.id.confirmation_code);
        resultContainer = (LinearLayout) hasViews.internalFindViewById(R.id.result_container);
        discount = (LinearLayout) hasViews.internalFindViewById(R.id.discount);
        discountValue = (TextView) hasViews.internalFindViewById(R.id.discount_value);
        // The finish view is optional in the layout; without it no click handler is set and
        // onGoToAccountClicked is never reached from here.
        View view_finish = hasViews.internalFindViewById(R.id.finish);
        if (view_finish != null) {
            view_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneTimePaymentResultActivity_.this.onGoToAccountClicked();
                }
            });
        }
        // setupActionBar needs toolbarView and setUpViews needs every result field, so both run
        // only after all the assignments above.
        setupActionBar();
        setUpViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle or key leaves the field untouched. A launch without a payment therefore
        // keeps payment null, and setUpViews hides the result container.
        if (extras_ != null) {
            if (extras_.containsKey(PAYMENT_EXTRA)) {
                payment = ((PaymentJson) extras_.getParcelable(PAYMENT_EXTRA));
            }
            if (extras_.containsKey(FEE_EXTRA)) {
                fee = ((FeeJson) extras_.getParcelable(FEE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the replacement intent, but the screen keeps what setUpViews
        // last rendered until the views are bound again.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<OneTimePaymentResultActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OneTimePaymentResultActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is created.
            super(fragmentSupport.getActivity(), OneTimePaymentResultActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OneTimePaymentResultActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is preferred, then a framework fragment, so the result goes to
            // that fragment. Otherwise an Activity context starts for a result, and any other
            // context starts the activity normally, where no result can come back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each typed setter stores its object under the key that injectExtras_ reads back with
         * getParcelable.
         */
        public OneTimePaymentResultActivity_.IntentBuilder_ payment(PaymentJson payment) {
            return super.extra(PAYMENT_EXTRA, payment);
        }

        public OneTimePaymentResultActivity_.IntentBuilder_ fee(FeeJson fee) {
            return super.extra(FEE_EXTRA, fee);
        }

    }
}
