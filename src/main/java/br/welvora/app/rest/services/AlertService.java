/*
 * Declares the alert endpoints: two alert listings, one of them across all condos, a fetch of one
 * alert by id and a post that saves an alert. AlertService_ implements them with JSON in both
 * directions through the Jackson converter. setRootUrl supplies the server address.
 */
package br.welvora.app.rest.services;

import io.solmetia.core.data.newsandevents.AlertJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = {MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public interface AlertService extends RestClientSupport, RestClientErrorHandling {

    @Get("/alert")
    List<AlertJson> listNextAlerts() throws RestClientException;

    @Get("/alert/{alertId}")
    AlertJson getAlert(@Path String alertId) throws RestClientException;

    @Get("/alert/listForAllCondos")
    List<AlertJson> listNextAlertsForAllCondos() throws RestClientException;

    // Uses the same path as listNextAlerts; only the HTTP method tells the two apart.
    @Post("/alert")
    AlertJson saveAlert(@Body AlertJson alert) throws RestClientException;

    void setRootUrl(String rootUrl);
}
