/*
 * Declares the client that fetches one maintenance record by id. It sends a GET to
 * "/maintenance/{maintenanceId}" and returns the JSON body as a MaintenanceJson.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.MaintenanceJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

@Rest(converters = { MappingJacksonHttpMessageConverter.class, FormHttpMessageConverter.class })
@Accept("application/json")
public interface MaintenanceService extends RestClientSupport, RestClientErrorHandling {

    void setRootUrl(String rootUrl);

    // The {maintenanceId} placeholder is filled from the @Path argument of the same name, so
    // renaming one requires renaming the other.
    @Get("/maintenance/{maintenanceId}")
    MaintenanceJson getMaintenance(
            @Path String maintenanceId);
}
