/*
 * Declares the client that fetches a facility's rule file as raw bytes. The byte-array converter
 * is its only converter, so the body is returned undecoded.
 */
package br.welvora.app.rest.services;

import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters={ByteArrayHttpMessageConverter.class})
public interface FacilityRulesService
    extends RestClientSupport, RestClientErrorHandling
{

    // The @Path parameter fills the placeholder of the same name; for f1 the request is GET
    // /facility/ruleFile/f1 under the root URL.
    @Get("/facility/ruleFile/{facilityid}")
    byte[] downloadRule( @Path String facilityid)
        throws RestClientException;

    void setRootUrl(String rootUrl);
}
