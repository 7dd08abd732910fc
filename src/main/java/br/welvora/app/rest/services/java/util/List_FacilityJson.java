/*
 * A plain ArrayList subclass holding FacilityJson elements, with no behavior of its own.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.FacilityJson;

import java.util.ArrayList;

public class List_FacilityJson extends ArrayList<FacilityJson> {
}
