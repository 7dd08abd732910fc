/*
 * Implements PhotoUploadService with a RestTemplate that writes form maps and reads text, plus one
 * FileUploadHeadersAdderInterceptor applied to all requests. The three upload methods differ only
 * in their path. Each builds a text/plain Accept header, copies an Accept-Encoding value from
 * availableHeaders when one is present, POSTs the map and returns the response body as a String.
 * setRootUrl must be called first, and setRestErrorHandler chooses between rethrowing failures and
 * returning null.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import java.util.ArrayList;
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
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Accept("text/plain")
public final class PhotoUploadService_ implements PhotoUploadService {

    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();

    private String rootUrl = "";
    /**
     * Holds optional header values keyed by header name; a lookup on this map decides whether
     * Accept-Encoding is sent.
     */
    private HashMap<String, String> availableHeaders;

    public PhotoUploadService_(Context context) {
        // This block build RestTemplate and its converters
        this.restTemplate.getMessageConverters().clear();
        // After the clear, only these three converters remain: byte arrays, form maps and strings,
        // tried in that order.
        this.restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // Installing a new list first means the template carries exactly one interceptor, the one
        // added next.
        this.restTemplate.setInterceptors(new ArrayList());
        this.restTemplate.getInterceptors().add(new FileUploadHeadersAdderInterceptor());

        this.availableHeaders = new HashMap<String, String>();
    }

    @Override
    public RestTemplate getRestTemplate() {
        return this.restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // A replacement template brings its own converters and interceptors; the upload
        // interceptor added in the constructor is not moved onto it.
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
    public String saveTrusteeDiscussionPicture(MultiValueMap picture) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            // Unlike the JSON services, this Accept value asks for text, which
            // StringHttpMessageConverter can read into the String result.
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            // With no entry in availableHeaders no header is set.
            if (availableHeaders.get("Accept-Encoding") != null) {
                httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }

            // The picture map becomes the body. FormHttpMessageConverter is the added converter
            // that writes a MultiValueMap, as form or multipart data depending on its values.
            HttpEntity httpEntity = new HttpEntity(picture, httpHeaders);
            // No URL variables are passed, so the path is used as it stands after the root URL.
            ResponseEntity<String> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussion/uploadPicture"),
                    HttpMethod.POST, httpEntity, String.class);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public String saveLobbyAuthPicture(MultiValueMap picture) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            if (availableHeaders.get("Accept-Encoding") != null) {
                httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }

            HttpEntity httpEntity = new HttpEntity(picture, httpHeaders);
            // Same request shape as the trustee upload; only the path differs.
            ResponseEntity<String> responseEntity = restTemplate.exchange(rootUrl.concat("/lobby/uploadPicture"),
                    HttpMethod.POST, httpEntity, String.class);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    @Override
    public String updateUserPicture(MultiValueMap picture) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("text/plain")));
            if (availableHeaders.get("Accept-Encoding") != null) {
                httpHeaders.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }

            HttpEntity httpEntity = new HttpEntity(picture, httpHeaders);
            // Posts to the user picture path. The returned String is whatever text the server
            // replies with, or null after a handled failure.
            ResponseEntity<String> responseEntity = restTemplate.exchange(rootUrl.concat("/user/uploadPicture"),
                    HttpMethod.POST, httpEntity, String.class);
            return responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            }
            restErrorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }
}
