/*
 * Fixed set of trustee discussion categories; getResourceString maps each one to its display
 * string resource.
 */
package br.welvora.app.rest.entities.discussion.trustee;

import br.welvora.app.R;

public enum  TrusteeDiscussionCategory {
    GENERAL,
    SECURITY,
    MAINTENANCE,
    SUGGESTIONS,
    INCIDENTS;

    public int getResourceString() {
        switch (this) {
            case GENERAL:
                return R.string.cat_general;
            case SECURITY:
                return R.string.cat_security;
            case MAINTENANCE:
                return R.string.cat_maintenance;
            case SUGGESTIONS:
                return R.string.cat_suggestions;
            case INCIDENTS:
                return R.string.cat_incidents;
            // Reached only by a constant without a case; each of the five has one.
            default:
                return -1;
        }
    }

}
