/*
 * Lists the three statuses a trustee discussion can have, each with a wire name, a fixed display
 * label and an Android string resource id. Jackson writes a status as its technical name through
 * getTechnicalName. It reads a status back through the property-based creator, which passes the
 * value on to the string lookup in fromValue. toString gives the fixed label and
 * getTranslatedValue gives the localized one.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import android.content.Context;

import br.welvora.app.R;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

public enum TrusteeDiscussionStatus {
    Open("open", "Aberto", R.string.trustee_discussion_status_open),
    InProcess("inprocess", "Em andamento", R.string.trustee_discussion_status_inprocess),
    Closed("closed", "Resolvido", R.string.trustee_discussion_status_closed);

    public final String technicalName;
    public final String displayName;
    /**
     * Android string resource id, resolved at runtime by getTranslatedValue.
     */
    public final int tranlatedDisplayName;

    TrusteeDiscussionStatus(String technicalName, String displayName, int tranlatedDisplayName) {
        this.technicalName = technicalName;
        this.displayName = displayName;
        this.tranlatedDisplayName = tranlatedDisplayName;
    }

    @JsonValue
    public String getTechnicalName() {
        return technicalName;
    }

    /**
     * Scans the constants in declaration order and returns the first whose technical or display
     * name equals value ignoring case, so "CLOSED" and "closed" both give Closed; null or any
     * other text matches nothing and throws IllegalArgumentException.
     */
    public static TrusteeDiscussionStatus fromValue(String value) {
        for (TrusteeDiscussionStatus status : TrusteeDiscussionStatus.values()) {
            if (status.getTechnicalName().equalsIgnoreCase(value) || status.getDisplayName().equalsIgnoreCase(value)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Invalid Status type code: " + value);
    }

    /**
     * Jackson calls this when the input carries technicalName and displayName properties; only
     * technicalName is looked up, so a missing or unknown technicalName throws even when
     * displayName is valid.
     */
    @JsonCreator
    public static TrusteeDiscussionStatus fromValue(
            @JsonProperty("technicalName") String technicalName,
            @JsonProperty("displayName") String displayName) {
        return fromValue(technicalName);
    }

    /**
     * Each constant returns its own fixed display label, so string conversions show that label
     * rather than the enum name.
     */
    @Override
    public String toString() {
        return this == Open ? Open.getDisplayName()
                : (this == Closed ? Closed.getDisplayName() : InProcess.getDisplayName());
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Needs a live Context; the text comes from string resources and follows the device locale,
     * unlike the fixed displayName.
     */
    public String getTranslatedValue(Context context) {
        return context.getString(tranlatedDisplayName);
    }
}
