package br.welvora.app.rest.entities;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of a one-time payment: the payment source and the amount to charge.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreatePaymentRequest {

    public String paymentProcessorSourceId;
    public Integer amount;

    public CreatePaymentRequest(String paymentProcessorSourceId, Integer amount) {
        this.paymentProcessorSourceId = paymentProcessorSourceId;
        this.amount = amount;
    }
}
