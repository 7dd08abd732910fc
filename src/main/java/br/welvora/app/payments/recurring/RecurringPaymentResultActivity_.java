/*
 * Runs the receipt activity. It reads the three extras, sets the layout, binds the views and the
 * finish click, then calls both setup methods. In onCreate, init_ registers the activity with its
 * own notifier and injects the extras before the superclass runs. After the previous notifier is
 * restored, setContentView triggers onViewChanged. There the views are bound first, then
 * setupActionBar and setUpReceipt run, so the receipt already sees the extras. IntentBuilder_
 * builds a launch intent carrying the same three keys and picks who starts the activity: a support
 * fragment, a platform fragment or the context.
 */
package br.welvora.app.payments.recurring;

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
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.RecurringPaymentJson;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringPaymentResultActivity_ extends RecurringPaymentResultActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys must equal the superclass constants and the literals used by the builder's
     * setters, or injected extras would miss.
     */
    public static final String RECURRING_PAYMENT_EXTRA = "recurringPayment";
    public static final String PAYMENT_SOURCE_EXTRA = "source";
    public static final String FEE_EXTRA = "fee";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored; the overrides below call this
        // instance's notifier directly, so the listener registered in init_ still fires.
        setContentView(R.layout.activity_recurring_payment_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view whose type differs from the assigned field fails with a
        // ClassCastException at that assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here, before the content view exists, so the setUpReceipt call triggered
        // by setContentView has its data.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so however the content is set, the views are
        // rebound and both setup methods run again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarView = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        paymentMethodImage = (ImageView) hasViews.internalFindViewById(R.id.payment_method_image);
        paymentMethodName = (TextView) hasViews.internalFindViewById(R.id.payment_method_name);
        paymentMethodId = (TextView) hasViews.internalFindViewById(R.id.payment_method_id);
        paymentStartDate = (TextView) hasViews.internalFindViewById(R.id.payment_start_date);
        paymentEndDate = (TextView) hasViews.internalFindViewById(R.id.payment_end_date);
        paymentInterval = (TextView) hasViews.internalFindViewById(R.id.payment_interval);
        nextPaymentAmount = (TextView) hasViews.internalFindViewById(R.id.next_payment_amount);
        nextPaymentTotal = (TextView) hasViews.internalFindViewById(R.id.next_payment_total);
        confirmationCode = (TextView) hasViews.internalFindViewById(R.id.confirmation_code);
        View view_finish = hasViews.internalFindViewById(R.id.finish);
        if (view_finish != null) {
            view_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecurringPaymentResultActivity_.this.onGoToAccountClicked();
                }
            });
        }
        // The toolbar is set up before the receipt, matching the order of the two AfterViews
        // methods; both need the fields bound just above.
        setupActionBar();
        setUpReceipt();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle leaves the fields unchanged, and each key overwrites its field only
        // when present, so a new intent lacking a key keeps the earlier value.
        if (extras_ != null) {
            if (extras_.containsKey(RECURRING_PAYMENT_EXTRA)) {
                recurringPayment = ((RecurringPaymentJson)(extras_.getParcelable(RECURRING_PAYMENT_EXTRA)));
            }
            if (extras_.containsKey(PAYMENT_SOURCE_EXTRA)) {
                paymentSource = ((PaymentSourceJson)(extras_.getParcelable(PAYMENT_SOURCE_EXTRA)));
            }
            if (extras_.containsKey(FEE_EXTRA)) {
                fee = extras_.getString(FEE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent refreshes the fields but does not redraw the receipt; the display
        // changes only when the content view is set again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of these is set, depending on the constructor used; it decides which
         * component receives the result.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RecurringPaymentResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RecurringPaymentResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RecurringPaymentResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence runs from support fragment to platform fragment to Activity context; a
            // context that is not an Activity cannot get a result, so it starts the activity
            // plainly and the request code is dropped.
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
            // The starter wraps the builder's context, which for the fragment constructors is the
            // fragment's activity.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ recurringPayment(RecurringPaymentJson recurringPayment) {
            // The key literal must match RECURRING_PAYMENT_EXTRA for injectExtras_ to read it
            // back.
            return super.extra("recurringPayment", recurringPayment);
        }

        public IntentBuilder_ paymentSource(PaymentSourceJson paymentSource) {
            return super.extra("source", paymentSource);
        }

        public IntentBuilder_ fee(String fee) {
            return super.extra("fee", fee);
        }

    }

}
