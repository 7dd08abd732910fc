/*
 * Shows two entry tiles, resident discussion and trustee discussion. Their description texts
 * depend on whether the user is an admin for the Discussion feature. Once the views are bound,
 * setupLayout picks the texts, hides each tile whose feature is switched off for the current
 * condo, and attaches click handlers that open the matching screen. The admin check and the condo
 * feature flags both come from the user context that the base fragment holds.
 */
package br.welvora.app.discussion.communication;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.resident.ResidentDiscussionActivity_;
import br.welvora.app.requests.create.CreateRequestActivity;

import io.solmetia.core.data.Feature;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_communication)
public class CommunicationFragment extends SCFragment {

    /**
     * Assigned by the subclass in onViewChanged and set back to null in its onDestroyView, so it
     * is valid only while the fragment has a view.
     */
    @ViewById(R.id.communication_trustee_discussion)
    RelativeLayout trusteeDiscussion;

    @ViewById(R.id.communication_resident_discussion)
    RelativeLayout residentDiscussion;

    @AfterViews
    protected void setupLayout() {

        // Admins and residents see different wording; only the description text view inside each
        // tile changes, and the tiles themselves are untouched here.
        if (getUserContext().isAdmin(Feature.Discussion)) {
            TextView residentDiscriptionText = (TextView) residentDiscussion.findViewById(R.id.resident_discussion_description_text);
            residentDiscriptionText.setText(R.string.resident_discussion_description_admin);

            TextView trusteeDescriptionText = (TextView) trusteeDiscussion.findViewById(R.id.trustee_discussion_description_text);
            trusteeDescriptionText.setText(R.string.trustee_discussion_description_admin);
        } else {
            TextView residentDiscriptionText = (TextView) residentDiscussion.findViewById(R.id.resident_discussion_description_text);
            residentDiscriptionText.setText(R.string.resident_discussion_description_resident);

            TextView trusteeDescriptionText = (TextView) trusteeDiscussion.findViewById(R.id.trustee_discussion_description_text);
            trusteeDescriptionText.setText(R.string.trustee_discussion_description_resident);
        }

        // Runs after the texts are set, so a tile that ends up hidden still carries the right
        // text; listeners are attached even to GONE tiles, which receive no touches while hidden.
        checkFeaturesEnabled();
        setupOnClickListeners();

    }

    /**
     * Returns the subclass because it is the one that binds the tile fields and calls setupLayout;
     * a plain CommunicationFragment would leave both fields null.
     */
    public static CommunicationFragment_ newInstance() {
        return new CommunicationFragment_();
    }

    protected void checkFeaturesEnabled() {
        // A false flag hides the tile with GONE, so it takes no layout space; a true flag leaves
        // the visibility the layout gave it.
        if (!getUserContext().getCurrentCondo().getFeaturesStatuses().getResidentDiscussionActive()) {
            residentDiscussion.setVisibility(View.GONE);
        }

        if (!getUserContext().getCurrentCondo().getFeaturesStatuses().getTrusteeDiscActive()) {
            trusteeDiscussion.setVisibility(View.GONE);
        }
    }

    protected void setupOnClickListeners() {
        residentDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ResidentDiscussionActivity_.class);
                startActivity(intent);
            }
        });

        trusteeDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trustee tile launches CreateRequestActivity with no extras.
                Intent intent = new Intent(getContext(), CreateRequestActivity.class);
                startActivity(intent);
            }
        });
    }
}
