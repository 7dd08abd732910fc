/*
 * Declares the REST calls for account transactions and recurring charges. Each is a GET whose path
 * placeholders are filled from the same-named @Path parameters, and Jackson decodes the JSON
 * response into the return type. The template and error-handler hooks come from the two inherited
 * interfaces, and setRootUrl sets the base that every path is appended to.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.RecurringChargeJson;

import io.solmetia.core.data.accounts.AccountLedger;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = {MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public interface TransactionService
        extends RestClientSupport, RestClientErrorHandling {

    @Get("/accounts/{accountId}/transactions?from={from}&to={to}")
    AccountLedger listTransactionsForAccount(@Path String accountId, @Path long from, @Path long to)
            throws RestClientException;

    @Get("/users/{userId}/accounts/{accountId}/transactions?from={from}&to={to}")
    AccountLedger listTransactionsForAccountByUser(@Path String userId, @Path String accountId, @Path long from, @Path long to)
            throws RestClientException;

    // type=current is fixed in the path, so this call can only request that type; the account id
    // and branch are its only variables.
    @Get("/accounts/{accountId}/recurrent-charges?branch={branch}&type=current")
    List<RecurringChargeJson> listRecurringCharges(@Path String accountId, @Path String branch)
            throws RestClientException;

    @Get("/recurring-charges?type=current")
    List<RecurringChargeJson> listAllRecurringCharges()
            throws RestClientException;

    void setRootUrl(String rootUrl);
}
