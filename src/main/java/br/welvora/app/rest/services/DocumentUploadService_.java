/*
 * Implements DocumentUploadService with one RestTemplate configured in init, the root URL from
 * setRootUrl and an optional error handler. uploadTempFile posts the given map to rootUrl plus
 * /document/uploadTempDocument and returns the parsed DocumentJson. Failures go to the handler
 * when one is set; otherwise they are rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import io.solmetia.core.data.DocumentJson;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class DocumentUploadService_ implements DocumentUploadService {

    private RestTemplate restTemplate;

    private String rootUrl;

    private RestErrorHandler restErrorHandler;

    /**
     * Header values keyed by header name; uploadTempFile reads Accept-Encoding from here, and init
     * creates the map empty.
     */
    private HashMap<String, String> availableHeaders;

    public DocumentUploadService_(Context context) {
        super();
        restTemplate = new RestTemplate();
        rootUrl = "";
        init();
    }

    /**
     * Called once from the constructor. Clearing replaces RestTemplate's default converters with
     * exactly these four, and a new interceptor list is installed before the upload interceptor is
     * added, so that interceptor is the only one.
     */
    private void init() {
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new FileUploadHeadersAdderInterceptor());
        availableHeaders = new HashMap<String, String>();
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // The replacement template is used as given, without the converters and interceptor added
        // in init.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        restErrorHandler = handler;
    }

    @Override
    public DocumentJson uploadTempFile(MultiValueMap uploadFile) {
        DocumentJson result = null;
        try {
            final HttpHeaders headers = new HttpHeaders();
            // The header is set only when a value is stored; otherwise this code adds no
            // Accept-Encoding to the request.
            if (availableHeaders.get("Accept-Encoding") != null) {
                headers.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }
            // No Content-Type is set, so the converter that writes the map chooses it; for a
            // MultiValueMap that is the form converter, which switches to multipart when any value
            // is not a String.
            final HttpEntity<?> requestEntity = new HttpEntity<Object>(uploadFile, headers);
            final ResponseEntity<DocumentJson> response = this.restTemplate.exchange(rootUrl + "/document/uploadTempDocument", HttpMethod.POST, requestEntity, DocumentJson.class);
            result = response.getBody();
        } catch (final NestedRuntimeException e) {
            if (this.restErrorHandler == null) {
                throw (e);
            }
            // With a handler set, the error is not rethrown and null is returned.
            this.restErrorHandler.onRestClientExceptionThrown(e);
        }
        return result;
    }
}
