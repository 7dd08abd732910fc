/*
 * A concrete subclass of OneTimeConfirmPaymentFragment that provides the wiring its annotations
 * describe. onCreate injects the shared services and registers for view changes, onCreateView
 * inflates the layout, and onViewCreated triggers onViewChanged, which looks up each view,
 * attaches the confirm and cancel listeners and then calls setUpReceipt. makePayment is moved onto
 * BackgroundExecutor. The UI-thread methods are posted to UiThreadExecutor and skipped once
 * viewDestroyed_ is set, so results that arrive after onDestroyView are dropped. New instances are
 * made through builder().
 */
package br.welvora.app.payments.onetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.PaymentDtoJson;
import br.welvora.app.rest.entities.PaymentJson;
import br.welvora.app.rest.entities.PaymentSourceJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OneTimeConfirmPaymentFragment_
    extends OneTimeConfirmPaymentFragment
    implements HasViews, OnViewChangedListener {

  /**
   * Owned by this fragment; listeners registered during init_ are collected here, and it fires
   * once from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  /**
   * Starts true, so UI tasks posted before any view exists are skipped; it is volatile so that
   * every thread reading it sees the latest value.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is swapped in only while init_ runs, so
    // registerOnViewChangedListener lands here; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, when no content view is held.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Uses a view from the superclass if it supplies one; otherwise it inflates the layout without
    // attaching it, leaving attachment to the fragment manager.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_one_time_confirm_payment, container, false);
    }
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears every bound view and then marks the view destroyed, so posted UI tasks skip and the
    // old hierarchy is not kept reachable.
    contentView_ = null;
    paymentMethodImage = null;
    paymentMethodName = null;
    paymentMethodId = null;
    paymentAmount = null;
    processingFee = null;
    total = null;
    agreementText = null;
    agreementCheckbox = null;
    discount = null;
    discountValue = null;
    confirm = null;
    viewDestroyed_ = true;
  }

  /**
   * Fills the base class's preference and service fields from the hosting activity; this runs
   * before super.onCreate, so they are set before the base onCreate sees them.
   */
  private void init_(Bundle savedInstanceState) {
    imageChooserPref = new ImageChooserPref_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    serviceCatalog = RestCatalog_.getInstance_(getActivity());
    remoteLogger = RemoteLogger_.getInstance_(getActivity());
    userContextProvider = UserContextProvider_.getInstance_(getActivity());
    busProvider = BusProvider_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding runs after super.onViewCreated, so the view passed here already exists when
    // onViewChanged looks up ids.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static OneTimeConfirmPaymentFragment_.FragmentBuilder_ builder() {
    return new OneTimeConfirmPaymentFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    paymentMethodImage = ((ImageView) hasViews.internalFindViewById(R.id.payment_method_image));
    paymentMethodName = ((TextView) hasViews.internalFindViewById(R.id.payment_method_name));
    paymentMethodId = ((TextView) hasViews.internalFindViewById(R.id.payment_method_id));
    paymentAmount = ((TextView) hasViews.internalFindViewById(R.id.payment_amount));
    processingFee = ((TextView) hasViews.internalFindViewById(R.id.processing_fee));
    total = ((TextView) hasViews.internalFindViewById(R.id.total));
    agreementText = ((TextView) hasViews.internalFindViewById(R.id.agreement_text));
    agreementCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.agreement_checkbox));
    discount = ((LinearLayout) hasViews.internalFindViewById(R.id.discount));
    discountValue = ((TextView) hasViews.internalFindViewById(R.id.discount_value));
    confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
    View view_cancel = hasViews.internalFindViewById(R.id.cancel);
    // Listeners are attached only when the layout actually contains the view.
    if (confirm != null) {
      confirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OneTimeConfirmPaymentFragment_.this.confirm();
        }
      });
    }
    if (view_cancel != null) {
      view_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OneTimeConfirmPaymentFragment_.this.cancel();
        }
      });
    }
    // setContext runs first, then setUpReceipt, after every view field has been assigned.
    setContext();
    setUpReceipt();
  }

  @Override
  public void showMessage(final String message, final int duration) {
    // Posts to the main thread with no delay, and the posted task does nothing if the view has
    // been destroyed by the time it runs.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        if (!viewDestroyed_) {
          OneTimeConfirmPaymentFragment_.super.showMessage(message, duration);
        }
      }
    }, 0);
  }

  @Override
  protected void showMessage(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        if (!viewDestroyed_) {
          OneTimeConfirmPaymentFragment_.super.showMessage(message);
        }
      }
    }, 0);
  }

  @Override
  protected void completePayment(final PaymentJson payment, final PaymentSourceJson paymentSource) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        if (!viewDestroyed_) {
          OneTimeConfirmPaymentFragment_.super.completePayment(payment, paymentSource);
        }
      }
    }, 0);
  }

  @Override
  protected void onPaymentFailed(final String error) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        if (!viewDestroyed_) {
          OneTimeConfirmPaymentFragment_.super.onPaymentFailed(error);
        }
      }
    }, 0);
  }

  @Override
  public void showMessages(final List<String> messages, final int duration) {
    // Unlike the other UI-thread wrappers, this one runs even after the view is destroyed.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OneTimeConfirmPaymentFragment_.super.showMessages(messages, duration);
      }
    }, 0);
  }

  @Override
  protected void makePayment(final PaymentDtoJson dtoJson) {
    // Runs the superclass body on BackgroundExecutor's worker thread with no delay.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          OneTimeConfirmPaymentFragment_.super.makePayment(dtoJson);
        } catch (Throwable e) {
          // Any Throwable escaping the superclass is handed to the default uncaught handler as if
          // it were uncaught on this worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Collects arguments in the inherited args bundle; build always returns this subclass, so a
   * built fragment has the wiring above.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<OneTimeConfirmPaymentFragment_.FragmentBuilder_, OneTimeConfirmPaymentFragment> {

    @Override
    public OneTimeConfirmPaymentFragment build() {
      OneTimeConfirmPaymentFragment_ fragment_ = new OneTimeConfirmPaymentFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
