/*
 * Declares one GET to /logout under a base URL set through setRootUrl, with Jackson as the sole
 * converter and JSON as the accepted type. It returns nothing, so a failure shows only as an
 * exception or through a handler set via the extended error-handling interface.
 */
package br.welvora.app.rest.services;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

@Rest(converters = { MappingJacksonHttpMessageConverter.class })
@Accept("application/json")
public interface LogoutService
    extends RestClientSupport, RestClientErrorHandling
{
    void setRootUrl(String rootUrl);

    @Get(value = "/logout")
    public void logout();
}
