/*
 * Sends attachment downloads and uploads through one RestTemplate built with four converters and
 * one interceptor. Downloads GET a path filled from two URI variables and return the raw body
 * bytes; uploads POST a MultiValueMap and read the reply as AttachmentJson. setRootUrl has to be
 * called first, because each URL is the root concatenated with a path. All four calls share one
 * error rule: a NestedRuntimeException goes to the error handler if one is set and the method
 * returns null; otherwise it is rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class DiscussionAttachmentService_
    implements DiscussionAttachmentService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;
    /**
     * Header values keyed by name, read by the upload methods for Accept-Encoding; when the key is
     * absent, the header is left off.
     */
    private HashMap availableHeaders;

    public DiscussionAttachmentService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        // Converter order matters because RestTemplate uses the first converter that can handle a
        // type. The byte-array converter comes first so download bodies stay raw bytes, and the
        // form converter writes the MultiValueMap upload bodies.
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // The interceptor list is replaced with a fresh one, so FileUploadHeadersAdderInterceptor
        // is the only interceptor; it runs on downloads as well as uploads.
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new FileUploadHeadersAdderInterceptor());
        availableHeaders = new HashMap();
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * A template set here replaces the one built above, so its converters and interceptor must be
     * added again by the caller.
     */
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public byte[] getAttachment(String discussionId, String attachmentIndex) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("*/*")));
            HttpEntity httpEntity_ = new HttpEntity(httpHeaders_);
            // Each key matches a placeholder in the path by name. For discussion "d1" and index
            // "0", the URL becomes the root plus /discussion/download/d1/0.
            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("attachmentIndex", attachmentIndex);
            uriVariables_.put("discussionId", discussionId);
            return ((byte[]) restTemplate.exchange(rootUrl.concat("/discussion/download/{discussionId}/{attachmentIndex}"), HttpMethod.GET, httpEntity_, byte[].class, uriVariables_).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            // When a handler is set, the failure is reported and the method returns null, so a
            // null result may mean the download failed.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public byte[] getAttachmentFromComment(String commentId, String attachmentIndex) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("*/*")));
            HttpEntity httpEntity_ = new HttpEntity(httpHeaders_);
            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("attachmentIndex", attachmentIndex);
            // Unlike getAttachment, the id is bound to the commentId placeholder of the comment
            // download path.
            uriVariables_.put("commentId", commentId);
            return ((byte[]) restTemplate.exchange(rootUrl.concat("/comment/download/{commentId}/{attachmentIndex}"), HttpMethod.GET, httpEntity_, byte[].class, uriVariables_).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public AttachmentJson saveAttachment(MultiValueMap body) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            // Accept-Encoding is copied only when availableHeaders holds a non-null value for it;
            // unlike the downloads, no Accept header is set.
            if (availableHeaders.get("Accept-Encoding") != null) {
                httpHeaders_.set("Accept-Encoding", ((String) availableHeaders.get("Accept-Encoding")));
            }
            // The MultiValueMap becomes the request body and is written by the form converter; the
            // reply is read as AttachmentJson through the JSON converter.
            HttpEntity httpEntity_ = new HttpEntity(body, httpHeaders_);
            return ((AttachmentJson) restTemplate.exchange(rootUrl.concat("/discussion/uploadAttachment"), HttpMethod.POST, httpEntity_, AttachmentJson.class).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public AttachmentJson saveAttachmentForComment(MultiValueMap body) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            // Same header rule as saveAttachment; only the target path differs.
            if (availableHeaders.get("Accept-Encoding") != null) {
                httpHeaders_.set("Accept-Encoding", ((String) availableHeaders.get("Accept-Encoding")));
            }
            HttpEntity httpEntity_ = new HttpEntity(body, httpHeaders_);
            return ((AttachmentJson) restTemplate.exchange(rootUrl.concat("/comment/uploadAttachment"), HttpMethod.POST, httpEntity_, AttachmentJson.class).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

}
