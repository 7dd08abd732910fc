/*
 * Fixed discussion categories, each mapped to a string resource for display.
 */
package br.welvora.app.rest.entities.discussion;

import br.welvora.app.R;

public enum DiscussionCategory {

    GENERAL,
    CLASSIFIED_ADS
    ;

    public int getResourceString() {
        switch (this) {
            case GENERAL: return R.string.cat_general;
            case CLASSIFIED_ADS: return R.string.classified_ads;
            // Returns -1 for a constant that has no string mapped.
            default: return -1;
        }
    }
}
