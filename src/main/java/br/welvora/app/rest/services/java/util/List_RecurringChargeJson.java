/*
 * A plain ArrayList subclass for RecurringChargeJson elements, with no members of its own.
 */
package br.welvora.app.rest.services.java.util;

import br.welvora.app.rest.entities.RecurringChargeJson;

import java.util.ArrayList;

public class List_RecurringChargeJson extends ArrayList<RecurringChargeJson> {
}
