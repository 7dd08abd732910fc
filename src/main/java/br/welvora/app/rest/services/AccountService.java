/*
 * Declares the account endpoints for an AndroidAnnotations REST client, and AccountService_
 * implements it with a Spring RestTemplate. Replies are JSON, read through the Jackson converter.
 * setRootUrl supplies the server address that each path is appended to.
 */
package br.welvora.app.rest.services;

import io.solmetia.core.data.Page;
import io.solmetia.core.data.accounts.AccountInfo;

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
public interface AccountService extends RestClientSupport, RestClientErrorHandling {

    @Get("/accounts")
    Page<AccountInfo> listAccounts() throws RestClientException;

    // Both arguments fill the URI template: userId goes into the path and condoId into the query
    // string.
    @Get("/users/{userId}/accounts?condoId={condoId}")
    Page<AccountInfo> listAccountsByUser(@Path String userId, @Path String condoId) throws RestClientException;

    void setRootUrl(String rootUrl);
}
