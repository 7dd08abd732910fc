/*
 * Subclass of NoPaymentMethodsFragment that keeps its inflated view and looks up the label and
 * button once onViewCreated fires. It then connects the button to onAddClicked and runs
 * setUpViews. onDestroyView clears the view and both references. FragmentBuilder_ only passes
 * along an arguments bundle, because this fragment reads no arguments.
 */
package br.welvora.app.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.welvora.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoPaymentMethodsFragment_ extends NoPaymentMethodsFragment implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ goes to whichever notifier is current, so this instance's notifier is
    // installed first and the previous one is restored after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null outside the window between onCreateView and onDestroyView.
    return (this.contentView_ == null)?null:(T) this.contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      // Inflates the layout only when the base returns no view. attachToRoot is false because the
      // fragment manager attaches the view.
      this.contentView_ = inflater.inflate(R.layout.fragment_no_payment_methods, container, false);
    }
    return this.contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.contentView_ = null;
    this.noPaymentsLbl = null;
    this.addPayment = null;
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
    noPaymentsLbl = (TextView) hasViews.internalFindViewById(R.id.no_payments_label);
    addPayment = (Button) hasViews.internalFindViewById(R.id.add_payment_method);
    if (addPayment != null) {
      addPayment.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          NoPaymentMethodsFragment_.this.onAddClicked();
        }
      });
    }
    // Runs after both views are bound, since setUpViews writes to noPaymentsLbl.
    setUpViews();
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NoPaymentMethodsFragment> {

    @Override
    public NoPaymentMethodsFragment build() {
      NoPaymentMethodsFragment_ fragment_ = new NoPaymentMethodsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
