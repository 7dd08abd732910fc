/*
 * Implements ResidentDiscussionService by turning each call into one blocking Spring RestTemplate
 * exchange against rootUrl plus a fixed path, with arguments expanded into {name} placeholders
 * from a per-call map. The constructor builds the shared template with a JSON converter and a form
 * converter. setRootUrl, setRestTemplate and setRestErrorHandler replace the shared state that
 * every later call reads. Each request method sets an Accept header of application/json, wraps any
 * body, exchanges, and returns the decoded body where one is expected. A Spring failure either
 * goes to the registered error handler, after which the method yields null, or is rethrown when no
 * handler is set.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.ToSaveResidentDiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageComment;
import br.welvora.app.rest.entities.discussion.resident.MessageCommentsResponse;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;
import br.welvora.app.rest.services.java.util.List_Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings("all")
@Accept("application/json")
public final class ResidentDiscussionService_
    implements ResidentDiscussionService
{

    /**
     * Shared by every request method; the converters installed in the constructor decide which
     * Java types can be written as bodies and read from responses.
     */
    private RestTemplate restTemplate;
    /**
     * Joined to each path by plain string concatenation, so a root ending in a slash would produce
     * a double slash before residentDiscussion. It starts empty, so only the bare path is
     * requested until setRootUrl is called.
     */
    private String rootUrl;
    /**
     * Optional. While null, exceptions propagate to the caller; once set, it absorbs them and the
     * request methods return null.
     */
    private RestErrorHandler restErrorHandler;

    public ResidentDiscussionService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Clears the default converters so the two added next are the only ones consulted, in this
        // order, both when writing request bodies and when reading responses.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // Replacing the template discards the converters set up in the constructor, so the new
        // instance must bring its own JSON converter for the typed responses below to decode.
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
    public ResidentDiscussionPaginationJson getResidentDiscussionPage(int page, int perPage, String filterBy, String sortBy, String searchFor, String categoryId, String userId) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            // Each key matches a {name} placeholder in the template below, and RestTemplate
            // expands the values by name. For example, page 2 and perPage 20 give
            // residentDiscussion?page=2&perPage=20 followed by the other parameters.
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("perPage", perPage);
            uriVariables.put("sortBy", sortBy);
            uriVariables.put("page", page);
            uriVariables.put("filterBy", filterBy);
            uriVariables.put("searchFor", searchFor);
            uriVariables.put("userId", userId);
            uriVariables.put("categoryId", categoryId);
            ResponseEntity<ResidentDiscussionPaginationJson> responseEntity = restTemplate.exchange((rootUrl +"/residentDiscussion?page={page}&perPage={perPage}&filterBy={filterBy}&sortBy={sortBy}&searchFor={searchFor}&categoryId={categoryId}&userId={userId}"), HttpMethod.GET, requestEntity, ResidentDiscussionPaginationJson.class, uriVariables);
            return responseEntity.getBody();
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Reached only when the handler accepted the exception. A successful exchange can also
        // return null when the response has no body, so callers must check for null.
        return null;
    }

    @Override
    public MessageCommentsResponse getResidentDiscussionWithComments(String residentDiscussionId) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // Uses the same path that postComment POSTs to; here a GET decodes the whole response
            // body into one MessageCommentsResponse.
            uriVariables.put("residentDiscussionId", residentDiscussionId);
            ResponseEntity<MessageCommentsResponse> responseEntity = restTemplate.exchange((rootUrl +"/residentDiscussion/comment/{residentDiscussionId}"), HttpMethod.GET, requestEntity, MessageCommentsResponse.class, uriVariables);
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
    public List<Category> getCategories(boolean allowCreation) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<?> requestEntity = new HttpEntity<Object>(httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // The boolean is expanded as the text true or false in the query string.
            uriVariables.put("allowCreation", allowCreation);
            // List_Category is passed as the response class because Java cannot write
            // List<Category>.class; the decoded value is returned as List<Category>.
            ResponseEntity<List_Category> responseEntity = restTemplate.exchange((rootUrl +"/residentDiscussionCategory?allowCreation={allowCreation}"), HttpMethod.GET, requestEntity, List_Category.class, uriVariables);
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
    public void changeDiscussionStatus(String residentDiscussionId, boolean isRemoved) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            // The flag itself is the request body, and the JSON converter writes it as a bare true
            // or false value.
            HttpEntity<Boolean> requestEntity = new HttpEntity<Boolean>(isRemoved, httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("residentDiscussionId", residentDiscussionId);
            // no response body is expected
            restTemplate.exchange((rootUrl +"/residentDiscussion/{residentDiscussionId}/status"), HttpMethod.POST, requestEntity, null, uriVariables);
        } catch (final NestedRuntimeException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
    }

    @Override
    public MessageComment postComment(String messageId, MessageComment messageComment) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<MessageComment> requestEntity = new HttpEntity<MessageComment>(messageComment, httpHeaders);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // messageId fills the {residentDiscussionId} placeholder, so the comment is posted
            // under that id's path. The server's reply is decoded into a new MessageComment
            // instead of updating the argument.
            uriVariables.put("residentDiscussionId", messageId);
            ResponseEntity<MessageComment> responseEntity = restTemplate.exchange((rootUrl +"/residentDiscussion/comment/{residentDiscussionId}"), HttpMethod.POST, requestEntity, MessageComment.class, uriVariables);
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
    public Message postDiscussion(ToSaveResidentDiscussionJson residentDiscussionPost) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            List<MediaType> mediaTypes = new ArrayList<MediaType>();
            mediaTypes.add(MediaType.parseMediaType("application/json"));
            httpHeaders.setAccept(mediaTypes);
            HttpEntity<ToSaveResidentDiscussionJson> requestEntity = new HttpEntity<ToSaveResidentDiscussionJson>(residentDiscussionPost, httpHeaders);
            // No variable map is passed because this path has no placeholders; Jackson serialises
            // the whole ToSaveResidentDiscussionJson as the body.
            ResponseEntity<Message> responseEntity = restTemplate.exchange((rootUrl +"/residentDiscussion"), HttpMethod.POST, requestEntity, Message.class);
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
