/*
 * Implements AlertService over a Spring RestTemplate whose only converter is Jackson. Each method
 * builds an entity with Accept: application/json, joins its path to the root URL, sends the
 * request and returns the decoded body. getAlert fills its id into a URI template, and saveAlert
 * also puts the alert into the entity as the JSON body. A Spring exception either goes to the
 * error handler, after which the method returns null, or is rethrown when no handler is set.
 * setRootUrl must be called before any request.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.services.java.util.List_AlertJson;

import io.solmetia.core.data.newsandevents.AlertJson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class AlertService_ implements AlertService {

    private String rootUrl;
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;

    public AlertService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        // Clearing the defaults first makes Jackson the only converter, so both request bodies and
        // replies must be JSON.
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // Once a handler is set, every request method in this class returns null instead of
        // throwing when Spring raises an exception.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Assigning a new template drops the converter setup done in the constructor; the new
        // template must carry its own JSON converter.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Paths are joined to this value with String.concat and already begin with a slash, so the
        // root should not end with one.
        this.rootUrl = rootUrl;
    }

    @Override
    public List<AlertJson> listNextAlerts() {
        try {
            HttpHeaders headersAccept = new HttpHeaders();
            headersAccept.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType(MediaType.APPLICATION_JSON.toString())));
            HttpEntity<Object> requestHttpEntity = new HttpEntity<Object>(headersAccept);
            // List_AlertJson is passed as a concrete class because List<AlertJson> has no class
            // literal under erasure; the decoded body is returned as the list.
            ResponseEntity<List_AlertJson> responseEntity = restTemplate.exchange(rootUrl.concat("/alert"), HttpMethod.GET, requestHttpEntity, List_AlertJson.class);
            List<AlertJson> result = responseEntity.getBody();
            return result;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Reached only after the error handler has consumed the exception, so callers with a
        // handler must treat null as a failed request.
        return null;
    }

    @Override
    public AlertJson getAlert(String alertId) {
        try {
            HttpHeaders headersAccept = new HttpHeaders();
            headersAccept.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType(MediaType.APPLICATION_JSON.toString())));
            HttpEntity<Object> requestHttpEntity = new HttpEntity<Object>(headersAccept);
            Map<String, String> vars = new HashMap<String, String>();
            vars.put("alertId", alertId);
            // Spring fills {alertId} from vars, e.g. alertId "a7" gives the root URL followed by
            // "/alert/a7".
            ResponseEntity<AlertJson> responseEntity = restTemplate.exchange(rootUrl.concat("/alert/{alertId}"), HttpMethod.GET, requestHttpEntity, AlertJson.class, vars);
            AlertJson result = responseEntity.getBody();
            return result;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // As in the other methods, null here means the handler took an exception.
        return null;
    }

    @Override
    public List<AlertJson> listNextAlertsForAllCondos() {
        try {
            HttpHeaders headersAccept = new HttpHeaders();
            headersAccept.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType(MediaType.APPLICATION_JSON.toString())));
            HttpEntity<Object> requestHttpEntity = new HttpEntity<Object>(headersAccept);
            // Differs from listNextAlerts only in the path; the reply is decoded into the same
            // list type.
            ResponseEntity<List_AlertJson> responseEntity = restTemplate.exchange(rootUrl.concat("/alert/listForAllCondos"), HttpMethod.GET, requestHttpEntity, List_AlertJson.class);
            List<AlertJson> result = responseEntity.getBody();
            return result;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AlertJson saveAlert(AlertJson alert) {
        try {
            HttpHeaders headersAccept = new HttpHeaders();
            headersAccept.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType(MediaType.APPLICATION_JSON.toString())));
            // The alert is the entity body, so the Jackson converter writes it as JSON; the Accept
            // header still asks for a JSON reply.
            HttpEntity<Object> requestHttpEntity = new HttpEntity<Object>(alert, headersAccept);
            // POST to the same path that listNextAlerts reads with GET; the returned AlertJson is
            // a new object decoded from the reply, not the one passed in.
            ResponseEntity<AlertJson> responseEntity = restTemplate.exchange(rootUrl.concat("/alert"), HttpMethod.POST, requestHttpEntity, AlertJson.class);
            AlertJson result = responseEntity.getBody();
            return result;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // A null result after a save means the error handler took an exception and nothing was
        // returned from the server.
        return null;
    }
}
