/*
 * Posts a feedback object as JSON to the /feedback path under a configurable base URL. It uses one
 * Spring RestTemplate whose converter list holds only the Jackson converter. The template, base
 * URL and error handler are mutable fields shared by every call, so a caller sets the base URL,
 * and optionally a handler, before sending. Spring failures of type NestedRuntimeException are
 * either rethrown or passed to that handler, in which case sendFeedback returns normally.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.FeedbackJson;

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
public final class FeedbackService_
    implements FeedbackService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FeedbackService_(Context context) {
        // The constructor supplies no host, so setRootUrl has to be called before sendFeedback can
        // build a URL that reaches a server.
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Clearing the default converters leaves Jackson as the only way to write the request
        // body, so any feedback object must be something Jackson can map.
        restTemplate.getMessageConverters().clear();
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

    public void sendFeedback(FeedbackJson feedback) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(feedback, headers);
            // The null response class asks for no reply type, so success is just the absence of an
            // exception. A null rootUrl makes concat throw NullPointerException, which the catch
            // below does not handle.
            restTemplate.exchange(rootUrl.concat("/feedback"), HttpMethod.POST, requestEntity, (Class<Object>) null);
        } catch (NestedRuntimeException e) {
            // Without a handler the exception reaches the caller; with one, the handler is
            // notified and the method then returns as if the post succeeded.
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
            }
        }
    }
}
