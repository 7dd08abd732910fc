/*
 * Implements FacilityService: a RestTemplate limited to the Jackson converter fetches the facility
 * list and decodes it as a list of FacilityJson. rootUrl starts empty and must be set to give a
 * full address. A failure is either rethrown or handed to restErrorHandler, in which case null is
 * returned.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.rest.services.java.util.List_FacilityJson;

import java.util.Collections;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class FacilityService_
    implements FacilityService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FacilityService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        // Replacing the default converters leaves JSON as the only response format that can be
        // read.
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public List<FacilityJson> getCurrentCondoFacilities() {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            // The result is a List_FacilityJson cast to List; for a rootUrl of X the request goes
            // to X/facility.
            return (List)restTemplate.exchange(rootUrl.concat("/facility"), HttpMethod.GET, httpentity, List_FacilityJson.class).getBody();
        }
        catch (NestedRuntimeException nestedruntimeexception) {
            // A handler that is set consumes the exception, so the method returns null instead of
            // throwing; callers cannot tell this null from a response with an empty body.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
            } else {
                throw nestedruntimeexception;
            }
        }
        return null;
    }

}
