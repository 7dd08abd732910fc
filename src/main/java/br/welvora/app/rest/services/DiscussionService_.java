/*
 * Performs the discussion calls on one RestTemplate that reads and writes JSON, with a form
 * converter as fallback. Each method sets an Accept: application/json header, fills any URI
 * variables into a path template, appends the template to the root from setRootUrl, and exchanges
 * the request for the response type. The root starts empty, so setRootUrl has to be called before
 * any request. All five methods share one error rule: a NestedRuntimeException is passed to the
 * error handler if one is set and the method returns null; otherwise it is rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class DiscussionService_
    implements DiscussionService
{

    /**
     * Shared by every call; setRestTemplate swaps it, and with it the converters added in the
     * constructor.
     */
    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public DiscussionService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Default converters are removed so JSON is tried first for both request and reply bodies.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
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

    public DiscussionPaginationJson getDiscussionPage(int page, int perPage, String filterBy, String sortBy, String searchFor) {
        // The try covers header building and the exchange, but only NestedRuntimeException
        // subtypes such as RestClientException are caught; other runtime exceptions pass straight
        // through.
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpEntity_ = new HttpEntity(httpHeaders_);
            // Keys must match the template placeholders, and insertion order does not matter
            // because they are looked up by name. For page 2, perPage 20, filterBy "open", sortBy
            // "date" and searchFor "java", the path becomes
            // /discussion?page=2&perPage=20&filterBy=open&sortBy=date&searchFor=java.
            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("perPage", perPage);
            uriVariables_.put("sortBy", sortBy);
            uriVariables_.put("page", page);
            uriVariables_.put("filterBy", filterBy);
            uriVariables_.put("searchFor", searchFor);
            return ((DiscussionPaginationJson) restTemplate.exchange(rootUrl.concat("/discussion?page={page}&perPage={perPage}&filterBy={filterBy}&sortBy={sortBy}&searchFor={searchFor}"), HttpMethod.GET, httpEntity_, DiscussionPaginationJson.class, uriVariables_).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            // A null return here means the handler took the failure, and callers need to tell that
            // apart from a real result.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        // Reached only when a handler was set and the exception was therefore not rethrown.
        return null;
    }

    public DiscussionPaginationJson getDiscussionPageByCategory(int page, int perPage, String categoryId, String sortBy, String searchFor) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpEntity_ = new HttpEntity(httpHeaders_);
            // Same variables as getDiscussionPage except that categoryId replaces filterBy,
            // matching the by-category template.
            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("perPage", perPage);
            uriVariables_.put("sortBy", sortBy);
            uriVariables_.put("page", page);
            uriVariables_.put("searchFor", searchFor);
            uriVariables_.put("categoryId", categoryId);
            return ((DiscussionPaginationJson) restTemplate.exchange(rootUrl.concat("/discussion?page={page}&perPage={perPage}&categoryId={categoryId}&sortBy={sortBy}&searchFor={searchFor}"), HttpMethod.GET, httpEntity_, DiscussionPaginationJson.class, uriVariables_).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                // Without a handler, the original exception reaches the caller unchanged.
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public DiscussionWithCommentsJson getDiscussionWithComments(String discussionId) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpEntity_ = new HttpEntity(httpHeaders_);
            // Only discussionId is needed; the GET to /comment/{discussionId} returns the
            // discussion together with its comments.
            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("discussionId", discussionId);
            return ((DiscussionWithCommentsJson) restTemplate.exchange(rootUrl.concat("/comment/{discussionId}"), HttpMethod.GET, httpEntity_, DiscussionWithCommentsJson.class, uriVariables_).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public CommentJson createComment(String discussionId, CommentJson comment) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // The comment is the request body, written as JSON, while the discussion id goes in
            // the path; the server's reply is read back as a CommentJson.
            HttpEntity httpEntity_ = new HttpEntity(comment, httpHeaders_);
            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("discussionId", discussionId);
            // Same URL as getDiscussionWithComments; only the POST method sends this request to
            // comment creation.
            return ((CommentJson) restTemplate.exchange(rootUrl.concat("/comment/{discussionId}"), HttpMethod.POST, httpEntity_, CommentJson.class, uriVariables_).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public DiscussionJson createDiscussion(DiscussionJson discussion) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // There are no URI variables here, so the exchange overload without a variable map is
            // used.
            HttpEntity httpEntity_ = new HttpEntity(discussion, httpHeaders_);
            // The returned DiscussionJson is the server's reply, not the object passed in.
            return ((DiscussionJson) restTemplate.exchange(rootUrl.concat("/discussion"), HttpMethod.POST, httpEntity_, DiscussionJson.class).getBody());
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
