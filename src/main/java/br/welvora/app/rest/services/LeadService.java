/*
 * Declares a single JSON POST of lead data to the /conversions path, under a fixed absolute base
 * URL given in @Rest, with Jackson as the only converter. LeadService_ implements it, and the
 * extended interfaces supply the template and error-handler setters that class exposes.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.LeadInfoJson;

import javax.ws.rs.Consumes;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(rootUrl = "https://www.rdstation.com.br/api/1.3", converters = { MappingJacksonHttpMessageConverter.class })
@Accept("application/json")
public interface LeadService
    extends RestClientSupport, RestClientErrorHandling
{
    // Lets callers replace the fixed base URL at run time, for example to send requests to another
    // server.
    void setRootUrl(String rootUrl);

    // @Body sends leadInfo as the request body; with no return value, failure shows only as an
    // exception or through the error handler.
    @Post(value = "/conversions")
    @Consumes("application/json")
    public void sendLead(@Body LeadInfoJson leadInfo)
        throws RestClientException;

}
