/*
 * Declares the client that lists facilities as FacilityJson, with Jackson as its only converter
 * and JSON requested through the Accept header.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.FacilityJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Accept("application/json")
@Rest(converters={MappingJacksonHttpMessageConverter.class})
public interface FacilityService
    extends RestClientSupport, RestClientErrorHandling
{

    // Takes no parameters: GET /facility under the root URL, with no facility or condominium id
    // sent in the path.
    @Get("/facility")
    List<FacilityJson> getCurrentCondoFacilities()
        throws RestClientException;

    void setRootUrl(String rootUrl);
}
