/*
 * Backs the recurring-payment confirmation screen with a subclass that binds its views, wires its
 * buttons and injects its services through AndroidAnnotations helpers. onCreate installs this
 * fragment's notifier while init_ registers the fragment as a view listener. onViewCreated then
 * fires onViewChanged, which looks up every view, attaches the click handlers and finally calls
 * setContext and setUpReceipt. Most UI callbacks are posted to the main thread and dropped once
 * viewDestroyed_ is set. calculateFee and createRecurringPayment run the superclass logic on a
 * background executor.
 */
package br.welvora.app.payments.recurring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.CreateRecurringPaymentRequest;
import br.welvora.app.rest.entities.FeeJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.RecurringPaymentJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringPaymentConfirmFragment_
    extends RecurringPaymentConfirmFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so that posted UI tasks are skipped until onCreateView has produced a view. It
     * is volatile so those tasks read the latest value.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier is what makes the registerOnViewChangedListener
        // call inside init_ attach to onViewChangedNotifier_. The previous notifier is put back
        // afterwards so other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected preference and service fields are already set
        // when the superclass creation logic runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null both before onCreateView and after onDestroyView, which is why every lookup
        // result is null-checked before use.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority. The layout resource is inflated only
        // when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_recurring_payment_confirm, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every bound view so the fragment holds no views after they are gone. Setting
        // viewDestroyed_ makes posted UI tasks skip their work from then on.
        super.onDestroyView();
        contentView_ = null;
        paymentMethodImage = null;
        paymentMethodName = null;
        paymentMethodId = null;
        paymentStartDate = null;
        paymentEndDate = null;
        paymentToBeApplied = null;
        paymentType = null;
        nextPaymentAmount = null;
        processingFee = null;
        agreementText = null;
        agreementCheckbox = null;
        total = null;
        confirm = null;
        discount = null;
        discountValue = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    /**
     * Fires onViewChanged on the registered listener, which is this fragment, only after the
     * superclass has handled the new view.
     */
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
        // Each field is filled from contentView_. It is null if the layout has no view with that
        // id.
        paymentMethodImage = hasViews.internalFindViewById(R.id.payment_method_image);
        paymentMethodName = hasViews.internalFindViewById(R.id.payment_method_name);
        paymentMethodId = hasViews.internalFindViewById(R.id.payment_method_id);
        paymentStartDate = hasViews.internalFindViewById(R.id.payment_start_date);
        paymentEndDate = hasViews.internalFindViewById(R.id.payment_end_date);
        paymentToBeApplied = hasViews.internalFindViewById(R.id.payment_to_be_applied);
        paymentType = hasViews.internalFindViewById(R.id.recurring_payment_type);
        nextPaymentAmount = hasViews.internalFindViewById(R.id.next_payment_amount);
        processingFee = hasViews.internalFindViewById(R.id.processing_fee);
        agreementText = hasViews.internalFindViewById(R.id.agreement_text);
        agreementCheckbox = hasViews.internalFindViewById(R.id.agreement_checkbox);
        total = hasViews.internalFindViewById(R.id.total);
        confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        discount = hasViews.internalFindViewById(R.id.discount);
        discountValue = hasViews.internalFindViewById(R.id.discount_value);
        {
            // The cancel view is only used to attach a click handler, so it is not kept in a
            // field.
            View view = hasViews.internalFindViewById(R.id.cancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RecurringPaymentConfirmFragment_.this.cancel();
                    }

                }
                );
            }
        }
        if (confirm!= null) {
            confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecurringPaymentConfirmFragment_.this.continuePayment();
                }

            }
            );
        }
        // These run only after all view fields are bound and both click handlers are attached, so
        // they can rely on those fields.
        setContext();
        setUpReceipt();
    }

    public void showMessage(final String message, final int title) {
        // Posted to the main thread with no delay. The destroyed check runs at execution time, not
        // when the task is posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RecurringPaymentConfirmFragment_.this.viewDestroyed_) {
                    RecurringPaymentConfirmFragment_.super.showMessage(message, title);
                }
            }
        }
        , 0);
    }

    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RecurringPaymentConfirmFragment_.this.viewDestroyed_) {
                    RecurringPaymentConfirmFragment_.super.showMessage(message);
                }
            }
        }
        , 0);
    }

    protected void updateFeeAndTotal(final FeeJson fee, final int amount) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RecurringPaymentConfirmFragment_.this.viewDestroyed_) {
                    RecurringPaymentConfirmFragment_.super.updateFeeAndTotal(fee, amount);
                }
            }
        }
        , 0);
    }

    /**
     * Unlike the neighbouring wrappers, this task has no viewDestroyed_ check, so it runs
     * regardless of the view's state.
     */
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecurringPaymentConfirmFragment_.super.showMessages(messages, title);
            }
        }
        , 0);
    }

    /**
     * Posted to the main thread, and skipped once the view is destroyed.
     */
    protected void onRecurringPaymentCreated(final RecurringPaymentJson recurringPayment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RecurringPaymentConfirmFragment_.this.viewDestroyed_) {
                    RecurringPaymentConfirmFragment_.super.onRecurringPaymentCreated(recurringPayment);
                }
            }
        }
        , 0);
    }

    /**
     * Posted to the main thread, and skipped once the view is destroyed.
     */
    protected void onError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!RecurringPaymentConfirmFragment_.this.viewDestroyed_) {
                    RecurringPaymentConfirmFragment_.super.onError();
                }
            }
        }
        , 0);
    }

    protected void calculateFee(final PaymentSourceJson paymentSource, final int amount) {
        // Moves the superclass work off the calling thread and starts it without delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecurringPaymentConfirmFragment_.super.calculateFee(paymentSource, amount);
                } catch (Throwable e) {
                    // Any Throwable is handed to the process-wide default handler, so a failure
                    // surfaces as an uncaught exception rather than staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    protected void createRecurringPayment(final CreateRecurringPaymentRequest createRecurringPaymentRequest) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecurringPaymentConfirmFragment_.super.createRecurringPayment(createRecurringPaymentRequest);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder returned by builder(). build always creates this subclass, so the view binding and
     * thread dispatch above are in place, and attaches the builder's accumulated arguments bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RecurringPaymentConfirmFragment >
    {


        @Override
        public RecurringPaymentConfirmFragment build() {
            RecurringPaymentConfirmFragment_ fragment_ = new RecurringPaymentConfirmFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
