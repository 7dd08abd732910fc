/*
 * Subclass of LobbyAuthTypeSelectionFragment that supplies the view binding and click wiring its
 * annotations declare. During onCreate it registers itself with its own OnViewChangedNotifier.
 * After the layout is inflated, onViewCreated fires that notifier, and its callback onViewChanged
 * looks up every annotated view, attaches the button listeners and then runs setup().
 * onDestroyView clears all bound references, and the next view creation binds them again.
 * Instances come from builder(), which carries the fragment arguments.
 */
package br.welvora.app.lobby.newauth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.welvora.app.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LobbyAuthTypeSelectionFragment_ extends LobbyAuthTypeSelectionFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration made in init_ lands on it, then
        // restores the previous one so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView has cleared contentView_, so lookups made outside the
        // view's lifetime yield null rather than a stale view.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the annotated layout when the superclass supplies no view, which
        // the base Fragment does by default. attachToRoot is false because the fragment manager
        // adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lobby_auth_type_selection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be released while the fragment
        // instance lives on, for example on the back stack behind a form.
        contentView_ = null;
        addVisitor = null;
        visitorAmountSelection = null;
        addServiceProvider = null;
        serviceAmountSelection = null;
        serviceProviderSeparator = null;
        visitorSeparator = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LobbyAuthTypeSelectionFragment_.FragmentBuilder_ builder() {
        return new LobbyAuthTypeSelectionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before setup() runs below, because the toggle listeners attached there
        // dereference these layouts.
        addVisitor = ((LinearLayout) hasViews.internalFindViewById(R.id.add_visitor_layout));
        visitorAmountSelection = ((LinearLayout) hasViews.internalFindViewById(R.id.visitor_amount_selection_layout));
        addServiceProvider = ((LinearLayout) hasViews.internalFindViewById(R.id.add_service_provider_layout));
        serviceAmountSelection = ((LinearLayout) hasViews.internalFindViewById(R.id.service_amount_selection_layout));
        serviceProviderSeparator = hasViews.internalFindViewById(R.id.service_provider_amount_selection_separator);
        visitorSeparator = hasViews.internalFindViewById(R.id.visitor_amount_selection_separator);
        View view_btn_add_one_visitor = hasViews.internalFindViewById(R.id.btn_add_one_visitor);
        View view_btn_add_multi_visitors = hasViews.internalFindViewById(R.id.btn_add_multi_visitors);
        View view_btn_add_one_service_provider = hasViews.internalFindViewById(R.id.btn_add_one_service_provider);
        View view_btn_add_multi_service_providers = hasViews.internalFindViewById(R.id.btn_add_multi_service_providers);
        // A button gets a listener only if its id is present in the layout; a missing id leaves
        // that action unbound without error.
        if (view_btn_add_one_visitor != null) {
            view_btn_add_one_visitor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LobbyAuthTypeSelectionFragment_.this.addOneVisitor();
                }
            });
        }
        if (view_btn_add_multi_visitors != null) {
            view_btn_add_multi_visitors.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LobbyAuthTypeSelectionFragment_.this.addManyVisitor();
                }
            });
        }
        if (view_btn_add_one_service_provider != null) {
            view_btn_add_one_service_provider.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LobbyAuthTypeSelectionFragment_.this.addOneServiceProvider();
                }
            });
        }
        if (view_btn_add_multi_service_providers != null) {
            view_btn_add_multi_service_providers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LobbyAuthTypeSelectionFragment_.this.addMultiServiceProvider();
                }
            });
        }
        // Runs last so the base setup sees fully bound views. It repeats for every new view,
        // re-attaching the row listeners.
        setup();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<LobbyAuthTypeSelectionFragment_.FragmentBuilder_, LobbyAuthTypeSelectionFragment> {

        @Override
        public LobbyAuthTypeSelectionFragment build() {
            LobbyAuthTypeSelectionFragment_ fragment_ = new LobbyAuthTypeSelectionFragment_();
            // args is the bundle collected by the builder, so values set through it are available
            // from getArguments() in the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
