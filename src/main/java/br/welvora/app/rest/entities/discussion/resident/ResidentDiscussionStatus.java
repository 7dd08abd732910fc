/*
 * Two-valued status of a resident discussion. Jackson writes it as its technical name and reads it
 * from an object carrying technicalName and displayName. Parsing accepts either name, and the
 * archived flag converts in both directions through getArchivedBoolean and fromValue(boolean).
 * toString gives the fixed display name, while getTranslatedName looks up a localized string
 * resource.
 */
package br.welvora.app.rest.entities.discussion.resident;

import android.content.Context;

import br.welvora.app.R;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

public enum  ResidentDiscussionStatus {
    /**
     * technicalName is the JSON value; displayName is a fixed label, which toString returns.
     */
    Archived ("archived", "Arquivado"),
    Pending ("pending", "Em processo");

    public final String technicalName;
    public final String displayName;

    ResidentDiscussionStatus(String technicalName, String displayName) {
        this.technicalName = technicalName;
        this.displayName = displayName;
    }

    @JsonValue
    public String getTechnicalName() {
        return this.technicalName;
    }

    public boolean getArchivedBoolean() {
        switch (this) {
            case Archived:
                return true;
            case Pending:
            default:
                return false;
        }
    }

    @JsonCreator
    public static ResidentDiscussionStatus fromValue(@JsonProperty("technicalName") String technicalName,
                                                     @JsonProperty("displayName") String displayName) {
        // The displayName from the JSON is ignored; only technicalName decides the constant.
        return fromValue(technicalName);
    }

    public String getTranslatedName(Context context) {
        return context.getString(getStringResourceId(this));
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public static ResidentDiscussionStatus fromValue(String text) {
       for (ResidentDiscussionStatus status : ResidentDiscussionStatus.values()) {
            // Accepts either the technical or the display name, so "pending" and "Em processo"
            // both give Pending. Matching is case-sensitive, and null or any other text throws
            // IllegalArgumentException.
            if (status.getTechnicalName().equals(text) || status.getDisplayName().equals(text))
                return status;
        }
        throw new IllegalArgumentException("Invalid Status type code: " + text);
    }

    public static ResidentDiscussionStatus fromValue(boolean isArchived) {
        if (isArchived)
            return ResidentDiscussionStatus.Archived;
        else
            return ResidentDiscussionStatus.Pending;
    }

    public static int getStringResourceId(ResidentDiscussionStatus status) {
        // A null status throws NullPointerException at the switch.
        switch (status) {
            case Archived:
                return R.string.title_archived;
            case Pending:
                return R.string.title_pending;
            default:
                return -1;
        }
    }

    @Override
    public String toString() {
        return this.getDisplayName();
    }
}
