/*
 * Callback through which an implementer receives the EventJson of a created event.
 */
package br.welvora.app.calendar.booking.event;

import br.welvora.app.rest.entities.EventJson;

public interface EventCreatedListener {
    void onEventCreated(EventJson event);
}
