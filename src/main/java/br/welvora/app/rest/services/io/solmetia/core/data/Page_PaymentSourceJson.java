/*
 * A concrete subclass binding Page to PaymentSourceJson elements, with nothing added beyond Page.
 */
package br.welvora.app.rest.services.io.solmetia.core.data;

import br.welvora.app.rest.entities.PaymentSourceJson;

import io.solmetia.core.data.Page;

public class Page_PaymentSourceJson extends Page<PaymentSourceJson> {
}
