/*
 * Shows a discussion's current status as a label plus a button that proposes the next status,
 * either for the trustee cycle or for the resident Pending/Archived toggle. A caller calls
 * setOnStatusChangedListener and then setCurrentStatus or setupTrusteeDiscussion. setCurrentStatus
 * styles both texts and records the next status. A click hands that next status to the listener
 * and disables the button, and the caller then calls setCurrentStatus with the accepted status to
 * enable it again. The TextView and Button fields are filled only once the layout is bound, so
 * every method here except the constructor and the listener setter needs that binding first.
 */
package br.welvora.app.widget.welvora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_sc_discussion_status_indicator)
public class SCDiscussionStatusIndicatorView extends LinearLayout {

    @ViewById(R.id.current_status) TextView currentStatusView;
    @ViewById(R.id.change_status_button) Button changeStatusButton;

    private OnStatusChangedListener statusChangedListener;
    /**
     * Status the button will request. It is null until the matching setCurrentStatus overload runs
     * and is never set back to null afterwards.
     */
    private TrusteeDiscussionStatus nextStatusTrustee;
    private ResidentDiscussionStatus nextStatusResident;

    public SCDiscussionStatusIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        this.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Converts the raw status through fromValue before styling it. The button is hidden entirely
     * for read-only categories, and because setCurrentStatus only changes the enabled state, this
     * visibility stays as set here.
     */
    public void setupTrusteeDiscussion(TrusteeDiscussionJson trusteeDiscussion){
        this.setCurrentStatus(TrusteeDiscussionStatus.fromValue(trusteeDiscussion.status));
        changeStatusButton.setVisibility(trusteeDiscussion.categoryReadOnly ? View.GONE : View.VISIBLE);
    }

    /**
     * Trustee cycle: Open goes to InProcess, InProcess to Closed, Closed back to InProcess, so
     * Open is never offered again. A null status throws NullPointerException from the switch. This
     * overload re-enables the button, which a click disables.
     */
    public void setCurrentStatus(TrusteeDiscussionStatus status){
        // Example: InProcess shows the in-process label and stores Closed as next. A click sends
        // Closed to the listener, and the caller's setCurrentStatus(Closed) then stores InProcess
        // again.
        switch (status){
            case Open:
                nextStatusTrustee = TrusteeDiscussionStatus.InProcess;
                styleOpen();
                break;
            case InProcess:
                nextStatusTrustee = TrusteeDiscussionStatus.Closed;
                styleInProcess();
                break;
            case Closed:
                nextStatusTrustee = TrusteeDiscussionStatus.InProcess;
                styleClosed();
                break;
            default:
                throw new IllegalArgumentException("Invalid discussion_list status passed as argument");
        }
        changeStatusButton.setEnabled(true);
    }

    /**
     * Resident statuses toggle between Pending and Archived. Like the trustee overload, this one
     * re-enables the button, which a click disables.
     */
    public void setCurrentStatus(ResidentDiscussionStatus status){
        switch (status){
            case Pending:
                nextStatusResident = ResidentDiscussionStatus.Archived;
                stylePending();
                break;
            case Archived:
                nextStatusResident = ResidentDiscussionStatus.Pending;
                styleArchived();
                break;
            default:
                throw new IllegalArgumentException("Invalid discussion_list status passed as argument");
        }
        changeStatusButton.setEnabled(true);
    }


    private void styleOpen(){
        currentStatusView.setText(R.string.open_status_indicator);
        changeStatusButton.setText(R.string.change_status_button_text_opened);
    }

    private void styleInProcess(){
        currentStatusView.setText(R.string.in_process_status_indicator);
        changeStatusButton.setText(R.string.change_status_button_text_in_process);
    }

    private void styleClosed(){
        currentStatusView.setText(R.string.closed_status_indicator);
        changeStatusButton.setText(R.string.change_status_button_text_closed);
    }

    private void stylePending(){
        currentStatusView.setText(R.string.pending_status_indicator);
        changeStatusButton.setText(R.string.change_status_button_text_pending);
    }

    private void styleArchived(){
        currentStatusView.setText(R.string.archived_status_indicator);
        changeStatusButton.setText(R.string.change_status_button_text_archived);
    }

    @Click(R.id.change_status_button)
    protected void statusChangeButtonClicked(){
        // A click needs both a listener and at least one stored next status; without them it
        // throws instead of silently doing nothing.
        if(statusChangedListener == null || (nextStatusTrustee == null && nextStatusResident == null)){
            throw new IllegalStateException("Status indicator not yet initialized, call setOnStatusChangedListener and setCurrentStatus to initialize it");
        }
        // The trustee status takes precedence. Once nextStatusTrustee is set it is never cleared,
        // so a view that has seen both overloads always reports the trustee status.
        if(nextStatusTrustee != null) {
            statusChangedListener.onStatusChanged(nextStatusTrustee);
            // Disabling blocks repeat clicks while the change is pending; only a later
            // setCurrentStatus call enables the button again.
            changeStatusButton.setEnabled(false);
        }else if(nextStatusResident != null){
            statusChangedListener.onStatusChanged(nextStatusResident);
            changeStatusButton.setEnabled(false);
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener){
        statusChangedListener = listener;
    }

    /**
     * An implementer receives whichever overload matches the status kind the view was set up with.
     */
    public interface OnStatusChangedListener{
        public void onStatusChanged(TrusteeDiscussionStatus status);
        public void onStatusChanged(ResidentDiscussionStatus status);
    }
}
