/*
 * Implements AccountService by sending GET requests through a Spring RestTemplate set up with only
 * the Jackson converter. Callers set the root URL, and optionally an error handler, before
 * calling. Each request method builds an entity with Accept: application/json, prefixes its path
 * with the root URL and returns the decoded body. A Spring exception either goes to the error
 * handler, after which the method returns null, or is rethrown when no handler is set.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.services.io.solmetia.core.data.Page_AccountInfo;

import io.solmetia.core.data.Page;
import io.solmetia.core.data.accounts.AccountInfo;

import java.util.HashMap;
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
public final class AccountService_ implements AccountService {

    private String rootUrl;
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;

    public AccountService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Clearing first leaves Jackson as the only converter, so only JSON replies can be read
        // into response bodies.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        // When set, failed requests stop throwing and return null after this handler is called.
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Assigning a new template drops the converter setup done in the constructor, so the new
        // template must bring its own JSON converter.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Must be called before any request; paths are joined to it with String.concat and already
        // start with a slash, so a root ending in a slash yields a doubled slash.
        this.rootUrl = rootUrl;
    }

    @Override
    public Page<AccountInfo> listAccounts() {
        try {
            HttpHeaders headersAccept = new HttpHeaders();
            headersAccept.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType(MediaType.APPLICATION_JSON.toString())));
            HttpEntity<Object> requestHttpEntity = new HttpEntity<Object>(headersAccept);
            // A concrete class is passed because a parameterized Page<AccountInfo> has no class
            // literal under erasure; the decoded body is returned as that Page.
            ResponseEntity<Page_AccountInfo> responseEntity = restTemplate.exchange(rootUrl.concat("/accounts"), HttpMethod.GET, requestHttpEntity, Page_AccountInfo.class);
            io.solmetia.core.data.Page<AccountInfo> result = responseEntity.getBody();
            return result;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Reached only after the error handler has taken the exception, so callers that install a
        // handler must expect null.
        return null;
    }

    @Override
    public Page<AccountInfo> listAccountsByUser(String userId, String condoId) {
        try {
            HttpHeaders headersAccept = new HttpHeaders();
            headersAccept.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType(MediaType.APPLICATION_JSON.toString())));
            HttpEntity<Object> requestHttpEntity = new HttpEntity<Object>(headersAccept);
            Map<String, String> vars = new HashMap<String, String>();
            vars.put("condoId", condoId);
            vars.put("userId", userId);
            // Spring expands the template from vars by name, e.g. userId "u1" and condoId "c9"
            // give the root URL followed by "/users/u1/accounts?condoId=c9".
            ResponseEntity<Page_AccountInfo> responseEntity = restTemplate.exchange(rootUrl.concat("/users/{userId}/accounts?condoId={condoId}"), HttpMethod.GET, requestHttpEntity, Page_AccountInfo.class, vars);
            io.solmetia.core.data.Page<AccountInfo> result = responseEntity.getBody();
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

}
