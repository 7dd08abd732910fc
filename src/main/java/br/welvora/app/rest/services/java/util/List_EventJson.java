/*
 * A non-generic ArrayList of EventJson whose element type is fixed in the declaration.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.EventJson;

import java.util.ArrayList;

public class List_EventJson extends ArrayList<EventJson> {
}
