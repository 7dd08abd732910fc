/*
 * Implements the attachment upload with a RestTemplate that holds byte-array, form, string and
 * Jackson converters and one FileUploadHeadersAdderInterceptor. saveAttachment wraps the caller's
 * form map in an entity and posts it to the root URL plus the upload path. It returns the decoded
 * DocumentJson. A Spring exception goes to the error handler, with null returned, or is rethrown
 * when no handler is set.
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

public final class AlertAttachmentService_ implements AlertAttachmentService {

    private String rootUrl;
    private RestTemplate restTemplate;
    /**
     * Values for headers the upload may send; saveAttachment reads only its Accept-Encoding entry
     * and sends it only when that entry is non-null.
     */
    private HashMap<String, String> availableHeaders;
    private RestErrorHandler restErrorHandler;

    public AlertAttachmentService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // A fresh list replaces any interceptors already present, so
        // FileUploadHeadersAdderInterceptor is the only one and runs on every request sent through
        // this template.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new FileUploadHeadersAdderInterceptor());
        availableHeaders = new HashMap<String, String>();
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Assigning a new template also drops the constructor's converters and interceptor, so
        // uploads lose the forced multipart content type unless the new template adds it.
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public DocumentJson saveAttachment(MultiValueMap multiVal) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            if (availableHeaders.get("Accept-Encoding") != null) {
                httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }
            // The caller's map becomes the request body as given, and FormHttpMessageConverter is
            // the registered converter that writes a MultiValueMap.
            HttpEntity<MultiValueMap> requestHttpEntity = new HttpEntity<MultiValueMap>(multiVal, httpHeaders);
            ResponseEntity<DocumentJson> responseEntity = restTemplate.exchange(rootUrl.concat("/alert/uploadAttachment"), HttpMethod.POST, requestHttpEntity, DocumentJson.class);
            DocumentJson result = responseEntity.getBody();
            return result;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Reached only after the error handler has consumed the exception, so a null result means
        // the upload failed.
        return null;
    }
}
