/*
 * Lets the user pick what kind of lobby authorization to create. Tapping the visitor or
 * service-provider row toggles that row's panel of amount choices. The four buttons inside hand
 * off to the host activity, which is captured in onAttach. Each button passes isService false for
 * visitors or true for service providers, to either addOneAuth or addMultiAuths, and that call
 * swaps in the matching form.
 */
package br.welvora.app.lobby.newauth;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import br.welvora.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lobby_auth_type_selection)
public class LobbyAuthTypeSelectionFragment extends Fragment {

    @ViewById(R.id.add_visitor_layout)
    LinearLayout addVisitor;

    @ViewById(R.id.visitor_amount_selection_layout)
    LinearLayout visitorAmountSelection;

    @ViewById(R.id.add_service_provider_layout)
    LinearLayout addServiceProvider;

    @ViewById(R.id.service_amount_selection_layout)
    LinearLayout serviceAmountSelection;

    @ViewById(R.id.service_provider_amount_selection_separator)
    View serviceProviderSeparator;

    @ViewById(R.id.visitor_amount_selection_separator)
    View visitorSeparator;

    /**
     * Host activity, cast in onAttach and null until then, so the button handlers need the
     * fragment to be attached to a NewLobbyAuthActivity.
     */
    NewLobbyAuthActivity lobbyAuthActivity;

    @AfterViews
    protected void setup() {
        setupTypeSelectionButtons();
    }

    /**
     * Keeps the two panels as an accordion: opening one closes the other, and each panel's
     * separator is hidden only while that panel is shown. Example: with both closed, tapping
     * visitors shows the visitor panel and hides visitorSeparator, while the service panel is
     * forced closed with its separator visible. Tapping visitors again closes the panel and
     * restores its separator.
     */
    private void setupTypeSelectionButtons() {
        addVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (visitorAmountSelection.getVisibility() == View.GONE) {
                    serviceAmountSelection.setVisibility(View.GONE);
                    serviceProviderSeparator.setVisibility(View.VISIBLE);
                    visitorAmountSelection.setVisibility(View.VISIBLE);
                    visitorSeparator.setVisibility(View.GONE);
                } else {
                    visitorAmountSelection.setVisibility(View.GONE);
                    visitorSeparator.setVisibility(View.VISIBLE);
                }
            }
        });

        addServiceProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (serviceAmountSelection.getVisibility() == View.GONE) {
                    visitorAmountSelection.setVisibility(View.GONE);
                    visitorSeparator.setVisibility(View.VISIBLE);
                    serviceAmountSelection.setVisibility(View.VISIBLE);
                    serviceProviderSeparator.setVisibility(View.GONE);
                } else {
                    serviceAmountSelection.setVisibility(View.GONE);
                    serviceProviderSeparator.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Click(R.id.btn_add_one_visitor)
    protected void addOneVisitor() {
        lobbyAuthActivity.addOneAuth(false);
    }

    @Click(R.id.btn_add_multi_visitors)
    protected void addManyVisitor() {
        lobbyAuthActivity.addMultiAuths(false);
    }

    @Click(R.id.btn_add_one_service_provider)
    protected void addOneServiceProvider() {
        lobbyAuthActivity.addOneAuth(true);
    }

    @Click(R.id.btn_add_multi_service_providers)
    protected void addMultiServiceProvider() {
        lobbyAuthActivity.addMultiAuths(true);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        lobbyAuthActivity = ((NewLobbyAuthActivity) getActivity());
    }
}
