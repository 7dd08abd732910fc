/*
 * A non-generic ArrayList of WaitingQueuePositionJson, with no behavior beyond ArrayList and the
 * element type fixed here.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.calendar.booking.waiting.queue.WaitingQueuePositionJson;

import java.util.ArrayList;

public class List_WaitingQueuePositionJson extends ArrayList<WaitingQueuePositionJson> {
}
