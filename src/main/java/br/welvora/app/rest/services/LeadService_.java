/*
 * Implements LeadService by posting the lead as JSON to /conversions on a RestTemplate that
 * carries only the Jackson converter. Unlike the services with an empty base, its base URL starts
 * as a fixed absolute address, so it works without setRootUrl. Calling setRootUrl replaces that
 * address for all later calls. Errors of Spring's NestedRuntimeException family are rethrown
 * unless a handler has been set.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.LeadInfoJson;

import java.util.Collections;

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
public final class LeadService_
    implements LeadService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public LeadService_(Context context) {
        // This value matches the rootUrl in the @Rest annotation on LeadService, so the two have
        // to be changed together.
        rootUrl = "https://www.rdstation.com.br/api/1.3";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        // After the clear only Jackson remains, so LeadInfoJson must be serialisable by it.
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

    public void sendLead(LeadInfoJson leadInfo) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // Only an Accept header is set here; the body's content type is left to the Jackson
            // converter when it writes leadInfo.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(leadInfo, headers);
            // concat adds no separator, so a base ending in a slash yields a double slash before
            // conversions.
            restTemplate.exchange(rootUrl.concat("/conversions"), HttpMethod.POST, requestEntity, (Class<Object>) null);
        } catch (NestedRuntimeException e) {
            // Without a handler the caller sees the exception; with one, sendLead returns normally
            // after the handler runs.
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
            }
        }
    }
}
