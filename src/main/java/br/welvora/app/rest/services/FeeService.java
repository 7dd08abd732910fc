/*
 * Declares the client that fetches a fee as a FeeJson for a given account, source type and charge
 * amount, using JSON only.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.FeeJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters={MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public interface FeeService
    extends RestClientSupport, RestClientErrorHandling
{

    // All three @Path parameters fill placeholders by name, including chargeAmount in the query
    // string; for a1, s1 and 10.00 the path is /accounts/a1/fees/s1?chargeAmount=10.00.
    @Get("/accounts/{accountId}/fees/{sourceType}?chargeAmount={chargeAmount}")
    FeeJson getFee(@Path String accountId,@Path String sourceType, @Path String chargeAmount)
        throws RestClientException;

    void setRootUrl(String rootUrl);
}
