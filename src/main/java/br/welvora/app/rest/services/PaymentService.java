/*
 * Declares the account payment client. It lists and creates payment sources, makes one-off
 * payments, and lists, creates and changes recurring payments, each scoped by an account UUID in
 * the URL. Request objects go out as JSON bodies, and responses come back as JSON entities or as
 * pages of them. The root URL has to be set before any call, and each method declares
 * RestClientException for failed requests.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.ChangeRecurringPaymentRequest;
import br.welvora.app.rest.entities.CreatePaymentRequest;
import br.welvora.app.rest.entities.CreatePaymentSourceRequest;
import br.welvora.app.rest.entities.CreateRecurringPaymentRequest;
import br.welvora.app.rest.entities.PaymentJson;
import br.welvora.app.rest.entities.PaymentSourceJson;
import br.welvora.app.rest.entities.RecurringPaymentJson;

import io.solmetia.core.data.Page;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Delete;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = { MappingJacksonHttpMessageConverter.class, FormHttpMessageConverter.class })
@Accept("application/json")
public interface PaymentService extends RestClientSupport, RestClientErrorHandling {

    void setRootUrl(String rootUrl);

    // Returns a Page wrapper rather than a list; PaymentService_ decodes it through a concrete
    // Page subtype.
    @Get("/accounts/{accountUuid}/payments/sources")
    Page<PaymentSourceJson> listPaymentSources(
            @Path String accountUuid) throws RestClientException;

    @Get("/accounts/{accountUuid}/payments/recurring")
    Page<RecurringPaymentJson> getRecurringPayments(
            @Path String accountUuid) throws RestClientException;

    // POSTs to the same path that listPaymentSources GETs, and returns the saved source as the
    // server sends it back.
    @Post("/accounts/{accountUuid}/payments/sources")
    PaymentSourceJson savePaymentSource(
            @Path String accountUuid,
            @Body CreatePaymentSourceRequest paymentSource) throws RestClientException;

    @Post("/accounts/{accountUuid}/payments")
    PaymentJson makePayment(
            @Path String accountUuid,
            @Body CreatePaymentRequest payment) throws RestClientException;

    @Post("/accounts/{accountUuid}/payments/recurring")
    RecurringPaymentJson saveRecurringPayment(
            @Path String accountUuid,
            @Body CreateRecurringPaymentRequest recurringPayment) throws RestClientException;

    // Path arguments bind to placeholders by name, not by position, so recurringPaymentId fills
    // the last segment even though it is listed first. The body carries the change, and the
    // server's updated record is returned.
    @Put("/accounts/{accountUuid}/payments/recurring/{recurringPaymentId}")
    RecurringPaymentJson deactivateRecurringPayment(
            @Path String recurringPaymentId,
            @Path String accountUuid,
            @Body ChangeRecurringPaymentRequest recurringPayment) throws RestClientException;

    // Declared void: the DELETE response body is not read.
    @Delete("/accounts/{accountUuid}/payments/sources/{paymentSourceId}")
    void deletePaymentSource(
            @Path String accountUuid,
            @Path String paymentSourceId) throws RestClientException;
}
