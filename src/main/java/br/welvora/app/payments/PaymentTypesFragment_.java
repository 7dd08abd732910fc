/*
 * Subclass that inflates fragment_payment_types, binds the RecyclerView and then calls setUpList.
 * The notifier swap in onCreate registers this instance for view-change callbacks. onViewCreated
 * fires that notifier, so setUpList runs after each view is created. onDestroyView drops the view
 * references, so lookups return null until the next view.
 */
package br.welvora.app.payments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentTypesFragment_ extends PaymentTypesFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that init_ registers with it, then restores
        // the previous one.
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
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment_types, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared along with the view; setUpList assigns a fresh adapter on the next view
        // creation.
        typesList = null;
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
        typesList = hasViews.internalFindViewById(R.id.types);
        // Needs typesList bound first; a layout without R.id.types makes setUpList fail on the
        // null list.
        setUpList();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PaymentTypesFragment> {


        @Override
        public PaymentTypesFragment build() {
            PaymentTypesFragment_ fragment_ = new PaymentTypesFragment_();
            // Arguments are attached before return; this fragment reads none of them.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
