package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("all")
public final class TrusteeDiscussionAttachmentService_
    implements TrusteeDiscussionAttachmentService
{

    /**
     * Holds the converters and interceptor set up in the constructor. Replacing it through
     * setRestTemplate loses both unless the new template is configured the same way.
     */
    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;
    /**
     * Header values keyed by header name for the headers the upload methods require. It starts
     * empty, and a header is sent only when a non-null value is stored under its key.
     */
    private HashMap<String, String> availableHeaders;

    public TrusteeDiscussionAttachmentService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Clearing the defaults makes lookup run over exactly these four converters in this order.
        // RestTemplate uses the first one that can handle a type, so byte[] goes to the byte-array
        // converter and AttachmentJson falls through to Jackson.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // Installs a fresh mutable list so the add call that follows has a list of this template's
        // own to append to.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        // Runs on every request this template sends, downloads included, not only uploads.
        restTemplate.getInterceptors().add(new FileUploadHeadersAdderInterceptor());
        availableHeaders = new HashMap<String, String>();
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Joined to each path by concatenation and empty by default, so it should be set before
        // any request.
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public byte[] getAttachment(String trusteeDiscussionId, String attachmentIndex) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("*/*"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            // Keys match placeholders by name, so discussion id D and index 0 give
            // /trusteeDiscussion/download/D/0.
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("attachmentIndex", attachmentIndex);
            uriVariables.put("trusteeDiscussionId", trusteeDiscussionId);
            ResponseEntity<byte[]> responseEntity = restTemplate.exchange((rootUrl +"/trusteeDiscussion/download/{trusteeDiscussionId}/{attachmentIndex}"), HttpMethod.GET, requestEntity, byte[].class, uriVariables);
            // The whole attachment is held in memory as one array; it may be null when the
            // response has no content.
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Reached only after the error handler took the exception, so a null return can mean
        // either a failed download or an empty body.
        return null;
    }

    @Override
    public byte[] getCommentAttachment(String trusteeCommentId, String attachmentIndex) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("*/*"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("attachmentIndex", attachmentIndex);
            uriVariables.put("trusteeCommentId", trusteeCommentId);
            ResponseEntity<byte[]> responseEntity = restTemplate.exchange((rootUrl +"/trusteeComment/download/{trusteeCommentId}/{attachmentIndex}"), HttpMethod.GET, requestEntity, byte[].class, uriVariables);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public byte[] getTrusteeCategoryAttachment(String trusteeDiscussionCategoryId) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("*/*"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("trusteeDiscussionCategoryId", trusteeDiscussionCategoryId);
            ResponseEntity<byte[]> responseEntity = restTemplate.exchange((rootUrl +"/trusteeDiscussionCategory/download/{trusteeDiscussionCategoryId}"), HttpMethod.GET, requestEntity, byte[].class, uriVariables);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AttachmentJson saveAttachment(MultiValueMap map) {
        try {
            // No Accept header is set explicitly here, unlike the downloads; only Accept-Encoding
            // may be added, and only when availableHeaders holds a value for it.
            HttpHeaders _headers = new HttpHeaders();
            if (availableHeaders.get("Accept-Encoding") != null) {
                _headers.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }
            // Content-Type is left unset, so the form converter decides how to encode the map's
            // entries.
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(map, _headers);
            // The reply is read by Jackson, the only one of the four converters that maps to
            // AttachmentJson.
            ResponseEntity<AttachmentJson> responseEntity = restTemplate.exchange((rootUrl +"/trusteeDiscussion/uploadAttachment"), HttpMethod.POST, requestEntity, AttachmentJson.class);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AttachmentJson saveCommentAttachment(MultiValueMap map) {
        try {
            HttpHeaders _headers = new HttpHeaders();
            if (availableHeaders.get("Accept-Encoding") != null) {
                _headers.set("Accept-Encoding", availableHeaders.get("Accept-Encoding"));
            }
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(map, _headers);
            // Same flow as saveAttachment except for the path; both uploads share availableHeaders
            // and the interceptor.
            ResponseEntity<AttachmentJson> responseEntity = restTemplate.exchange((rootUrl +"/trusteeComment/uploadAttachment"), HttpMethod.POST, requestEntity, AttachmentJson.class);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

}
