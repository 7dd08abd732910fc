/*
 * Sends a logout request as a GET to the root URL plus "/logout", with a JSON Accept header and no
 * body, and ignores any response body. Callers set the root URL, and optionally an error handler,
 * before calling logout(). Client and transport failures are either thrown to the caller or passed
 * to the error handler.
 */
package br.welvora.app.rest.services;

import android.content.Context;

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
public final class LogoutService_ implements LogoutService {

    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * Empty until setRootUrl is called. Requests join it to the path by plain concatenation, so a
     * root ending in "/" yields a doubled slash.
     */
    private String rootUrl = "";

    public LogoutService_(Context context) {
        // This block build RestTemplate and its converters
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return this.restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // The replacement's own converters are used from then on; the Jackson converter added in
        // the constructor is not copied onto it.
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
    public void logout() {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));

            HttpEntity httpEntity = new HttpEntity<>(httpHeaders);
            restTemplate.exchange(
                    rootUrl.concat("/logout"), HttpMethod.GET,
                    httpEntity, (Class) null);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
    }
}
