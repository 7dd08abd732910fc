/*
 * Maps JSON with eventId and inNameOf strings; unknown properties are ignored.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventQueueItemJson {

    public String eventId;

    public String inNameOf;
}
