/*
 * A concrete subclass binding Page to RecurringPaymentJson elements, so that type argument is
 * recorded in the class itself.
 */
package br.welvora.app.rest.services.io.solmetia.core.data;

import br.welvora.app.rest.entities.RecurringPaymentJson;

import io.solmetia.core.data.Page;

public class Page_RecurringPaymentJson extends Page<RecurringPaymentJson> {
}
