/*
 * Implements MaintenanceService with a RestTemplate that handles JSON and form data.
 * getMaintenance builds a GET with a JSON Accept header, expands the id into the URL template and
 * returns the decoded MaintenanceJson. setRootUrl must run first because the root URL starts
 * empty, and setRestErrorHandler decides whether failures are thrown or handed off.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.MaintenanceJson;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class MaintenanceService_ implements MaintenanceService {

    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();

    private String rootUrl = "";

    public MaintenanceService_(Context context) {
        // This block build RestTemplate and its converters
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return this.restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // The replacement's own converters are used from then on; the Jackson and form converters
        // added in the constructor are not copied onto it.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public MaintenanceJson getMaintenance(String maintenanceId) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity(httpHeaders);
            HashMap<String, Object> urlVariables = new HashMap<String, Object>();
            // RestTemplate substitutes map values into the template by key and URI-encodes them,
            // so an id like "a b" becomes "a%20b" in the path.
            urlVariables.put("maintenanceId", maintenanceId);
            ResponseEntity<MaintenanceJson> responseEntity = restTemplate.exchange(rootUrl.concat("/maintenance/{maintenanceId}"),
                    HttpMethod.GET, httpEntity, MaintenanceJson.class, urlVariables);
            // Null when the response carries no body.
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        // Reached only after the error handler has taken the exception, so callers that set a
        // handler must expect null.
        return null;
    }
}
