/*
 * Names the purpose of a resident discussion. It converts from the numeric codes 1 to 5 or from
 * text, and maps each constant to a string resource for display. An unknown numeric code throws,
 * while unknown text yields null, so callers of fromValue must check for null.
 */
package br.welvora.app.rest.entities.discussion.resident;

import br.welvora.app.R;

public enum ResidentDiscussionFinality {
    NOTICE,
    ADVERTENCE,
    FINE,
    MESSAGE,
    DELIVERY;

    /**
     * These codes are not the ordinals: MESSAGE is declared fourth but has code 1.
     */
    public static final int MESSAGE_CODE = 1;
    public static final int DELIVERY_CODE = 2;
    public static final int NOTICE_CODE = 3;
    public static final int ADVERTENCE_CODE = 4;
    public static final int FINE_CODE = 5;

    public static ResidentDiscussionFinality fromInteger(int finality) {
        switch (finality) {
            case NOTICE_CODE:
                return NOTICE;
            case MESSAGE_CODE:
                return MESSAGE;
            case DELIVERY_CODE:
                return DELIVERY;
            case ADVERTENCE_CODE:
                return ADVERTENCE;
            case FINE_CODE:
                return FINE;
            default:
                throw new IllegalArgumentException("Invalid Finality int code: " + finality);
        }
    }

    public static ResidentDiscussionFinality fromValue(String string) {
        // Lowercases the input first, so "Fine" and "FINE" both map to FINE. A null argument
        // throws NullPointerException here.
        switch (string.toLowerCase()) {
            case "notice":
                return NOTICE;
            case "advertence":
                return ADVERTENCE;
            case "fine":
                return FINE;
            case "message":
                return MESSAGE;
            case "delivery":
                return DELIVERY;
            default:
                return null;
        }
    }

    public static int getStringResourceId(ResidentDiscussionFinality finality) {
        // A null finality throws NullPointerException at the switch. -1 would come back only for a
        // constant without a case, and each of the five has one.
        switch (finality) {
            case NOTICE:
                return R.string.notice_finality;
            case ADVERTENCE:
                return R.string.advertence_finality;
            case FINE:
                return R.string.fine_finality;
            case MESSAGE:
                return R.string.message_finality;
            case DELIVERY:
                return R.string.delivery_finality;
            default:
                return -1;
        }
    }
}
