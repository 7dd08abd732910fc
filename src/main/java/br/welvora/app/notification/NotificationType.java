/*
 * Maps each push-message type string to a constant and names the Bundle key that holds the related
 * entity id. getNotificationType resolves a string by scanning values() in declaration order.
 */
package br.welvora.app.notification;

public enum NotificationType {

    NEW_ALERT("alert", "alertId"),

    NEW_TRUTEE_DISCUSSION("trusteeDiscussion", "discussionId"),

    NEW_COMMENT_TRUSTEE_DISCUSSION("trusteeComment", "discussionId"),

    NEW_RESIDENT_DISCUSSION("residentDiscussion", "discussionId"),

    NEW_RESIDENT_COMMENT("residentComment", "discussionId"),

    NEW_DISCUSSION("newDiscussion", "discussionId"),

    /**
     * Built with the one-argument constructor, so its entityId stays null.
     */
    NEW_DOCUMENT("newDocument"),

    NEW_POLL("poll", "pollId"),

    ENDING_POLL("endingPoll", "pollId"),

    NEW_PACKAGE("packageDelivery", "packageDeliveryId");

    public final String type;
    public String entityId;

    NotificationType(String type, String entityId) {
        this.type = type;
        this.entityId = entityId;
    }

    NotificationType(String type) {
        this.type = type;
    }

    private static class Constants {
        public static final String ALERT = "alert";
        public static final String DISCUSSION_ID = "discussionId";
        public static final String POLL_ID = "pollId";
        public static final String ALERT_ID = "alertId";
        public static final String PACKAGE_ID = "packageDeliveryId";
    }

    /**
     * Matching is exact and case-sensitive through type.type.equals(t): "poll" gives NEW_POLL, but
     * "Poll" or a null t matches nothing and throws.
     */
    public static NotificationType getNotificationType(String t) throws NotificationNotFoundException {

        for (NotificationType type : NotificationType.values()) {

            if (type.type.equals(t)) {
                return type;
            }
        }

        throw new NotificationNotFoundException("Unidentified notification type");
    }
}
