/*
 * Checked exception thrown when a push type string matches no NotificationType.
 */
package br.welvora.app.notification;

public class NotificationNotFoundException extends Exception {
    public NotificationNotFoundException(String type) {
        super(type);
    }
}
