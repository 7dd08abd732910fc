/*
 * Implements the trustee discussion contract over Spring's RestTemplate. Every method builds an
 * Accept: application/json header and wraps it in an HttpEntity, adding a JSON body for POSTs. It
 * then fills a map of URL variables, calls exchange on rootUrl plus the endpoint template and
 * returns the decoded body. The three fields are shared state read on every call, so setRootUrl
 * must run before the first request, and setRestErrorHandler or setRestTemplate change all later
 * calls. A NestedRuntimeException goes to the error handler when one is set, and the method then
 * returns null; otherwise it propagates to the caller.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.ToSaveTrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeCommentJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatus;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatusJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionWithCommentsJson;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;
import br.welvora.app.rest.services.java.util.List_Category;
import br.welvora.app.rest.services.java.util.List_TrusteeDiscussionJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class TrusteeDiscussionService_ implements TrusteeDiscussionService
{
  /**
   * Performs every request. setRestTemplate replaces it wholesale, and the replacement does not
   * get the converters installed by the constructor.
   */
  private RestTemplate restTemplate;
  /**
   * Prefix joined to each endpoint path by plain concatenation. It is empty until setRootUrl is
   * called, so a call made before that hands RestTemplate only the relative path, such as
   * /trusteeDiscussion.
   */
  private String rootUrl;
  /**
   * Optional receiver for request failures; while it is null, every failure is rethrown to the
   * caller.
   */
  private RestErrorHandler restErrorHandler;

  /**
   * Prepares a RestTemplate whose only converters are JSON and form, and sets the root URL to
   * empty.
   */
  public TrusteeDiscussionService_(Context context)
  {
    restTemplate = new RestTemplate();
    rootUrl = "";
    // Clearing first removes RestTemplate's default converters, so bodies are handled only by the
    // Jackson converter and then the form converter, tried in list order.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
  }

  public RestTemplate getRestTemplate()
  {
    return restTemplate;
  }

  /**
   * A template set here is used as is; it does not receive the converters the constructor added.
   */
  public void setRestTemplate(RestTemplate restTemplate)
  {
    this.restTemplate = restTemplate;
  }

  /**
   * Joined with no separator: a root R gives R + "/trusteeDiscussion", while a root ending in '/'
   * yields '//' at the join.
   */
  public void setRootUrl(String rootUrl)
  {
    this.rootUrl = rootUrl;
  }

  /**
   * Setting a handler turns failures into null returns, so callers must then check results for
   * null.
   */
  public void setRestErrorHandler(RestErrorHandler restErrorHandler)
  {
    this.restErrorHandler = restErrorHandler;
  }

  public List<TrusteeDiscussionJson> listTrusteeDiscussions(String status)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      // Sets Accept to application/json on each request, matching the class-level @Accept.
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      // A GET carries headers only; this HttpEntity constructor leaves the body null.
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      // Keys must match the braces in the template, because exchange looks values up by name.
      urlVariables.put("status", status);
      // List_TrusteeDiscussionJson is assigned below to List<TrusteeDiscussionJson>, so it is a
      // subtype of that list. Passing it as the response class gives the JSON converter an element
      // type that a bare List.class loses to erasure.
      org.springframework.http.ResponseEntity<List_TrusteeDiscussionJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussion/list/{status}"), org.springframework.http.HttpMethod.GET, requestEntity, br.welvora.app.rest.services.java.util.List_TrusteeDiscussionJson.class, urlVariables);
      List<TrusteeDiscussionJson> result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      // With a handler, the exception is only reported and control falls through to return null.
      // Without one, it is rethrown unchanged.
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    // Reached only after the handler has taken a failure.
    return null;
  }

  /**
   * Builds a query such as ?page=1&perPage=20&filterBy=F&searchFor=S&userId=U from the five
   * arguments.
   */
  public TrusteeDiscussionPaginationJson getTrusteeDiscussionPage(int page, int perPage, String filterBy, String searchFor, String userId)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      // The order of these puts does not matter, because each value is matched to its placeholder
      // by name; ints expand as their decimal text.
      urlVariables.put("perPage", perPage);
      urlVariables.put("page", page);
      urlVariables.put("filterBy", filterBy);
      urlVariables.put("searchFor", searchFor);
      urlVariables.put("userId", userId);
      // The response is decoded straight into the pagination wrapper rather than into a list.
      org.springframework.http.ResponseEntity<TrusteeDiscussionPaginationJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussion?page={page}&perPage={perPage}&filterBy={filterBy}&searchFor={searchFor}&userId={userId}"), org.springframework.http.HttpMethod.GET, requestEntity, TrusteeDiscussionPaginationJson.class, urlVariables);
      TrusteeDiscussionPaginationJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  /**
   * Category variant: page=2, perPage=10 and categoryId=C produce rootUrl +
   * /trusteeDiscussion?page=2&perPage=10&categoryId=C.
   */
  public TrusteeDiscussionPaginationJson getTrusteeDiscussionPage(int page, int perPage, String categoryId)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("perPage", perPage);
      urlVariables.put("page", page);
      urlVariables.put("categoryId", categoryId);
      org.springframework.http.ResponseEntity<TrusteeDiscussionPaginationJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussion?page={page}&perPage={perPage}&categoryId={categoryId}"), org.springframework.http.HttpMethod.GET, requestEntity, TrusteeDiscussionPaginationJson.class, urlVariables);
      TrusteeDiscussionPaginationJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  /**
   * Fetches the discussion and its comments from /trusteeComment/{trusteeDiscussionId} in a single
   * GET.
   */
  public TrusteeDiscussionWithCommentsJson getTrusteeDiscussionWithComments(String trusteeDiscussionId)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("trusteeDiscussionId", trusteeDiscussionId);
      org.springframework.http.ResponseEntity<TrusteeDiscussionWithCommentsJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeComment/{trusteeDiscussionId}"), org.springframework.http.HttpMethod.GET, requestEntity, TrusteeDiscussionWithCommentsJson.class, urlVariables);
      TrusteeDiscussionWithCommentsJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  /**
   * This is the only GET with no placeholders, so it calls the exchange overload that takes no
   * variables map.
   */
  public List<Category> getCategories()
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      // List_Category plays the same role as List_TrusteeDiscussionJson: it is a List<Category>
      // subtype whose class carries the element type.
      org.springframework.http.ResponseEntity<List_Category> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussionCategory"), org.springframework.http.HttpMethod.GET, requestEntity, br.welvora.app.rest.services.java.util.List_Category.class);
      List<Category> result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  public List<Category> getCategories(boolean allowCreation)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      // The boolean expands through its string form, so true yields ?allowCreation=true.
      urlVariables.put("allowCreation", allowCreation);
      org.springframework.http.ResponseEntity<List_Category> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussionCategory?allowCreation={allowCreation}"), org.springframework.http.HttpMethod.GET, requestEntity, br.welvora.app.rest.services.java.util.List_Category.class, urlVariables);
      List<Category> result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  /**
   * POSTs the draft discussion to /trusteeDiscussion as the JSON body and returns the decoded
   * TrusteeDiscussionJson.
   */
  public TrusteeDiscussionJson createTrusteeDiscussion(ToSaveTrusteeDiscussionJson toSaveTrusteeDiscussionJson)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      // The body goes into the entity alongside the headers. The JSON converter writes it and sets
      // the request content type.
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(toSaveTrusteeDiscussionJson, httpHeaders);
      // There are no URL variables, so the map-less exchange overload is used.
      org.springframework.http.ResponseEntity<TrusteeDiscussionJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussion"), org.springframework.http.HttpMethod.POST, requestEntity, TrusteeDiscussionJson.class);
      TrusteeDiscussionJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  /**
   * Parameters come body first and id second, unlike changeDiscussionStatus, which takes the id
   * first.
   */
  public TrusteeCommentJson postComment(TrusteeCommentJson body, String trusteeDiscussionId)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(body, httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("trusteeDiscussionId", trusteeDiscussionId);
      // The id fills the path placeholder, giving rootUrl + /trusteeComment/D/comments for
      // discussion id D.
      org.springframework.http.ResponseEntity<TrusteeCommentJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeComment/{trusteeDiscussionId}/comments"), org.springframework.http.HttpMethod.POST, requestEntity, TrusteeCommentJson.class, urlVariables);
      TrusteeCommentJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    return null;
  }

  /**
   * POSTs a TrusteeDiscussionStatus body to /trusteeDiscussion/{trusteeDiscussionId}/status and
   * returns a TrusteeDiscussionStatusJson decoded from the response.
   */
  public TrusteeDiscussionStatusJson changeDiscussionStatus(String trusteeDiscussionId, TrusteeDiscussionStatus body)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(body, httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("trusteeDiscussionId", trusteeDiscussionId);
      org.springframework.http.ResponseEntity<TrusteeDiscussionStatusJson> responseEntity = restTemplate.exchange(rootUrl.concat("/trusteeDiscussion/{trusteeDiscussionId}/status"), org.springframework.http.HttpMethod.POST, requestEntity, TrusteeDiscussionStatusJson.class, urlVariables);
      TrusteeDiscussionStatusJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      // Same failure path as the other methods: the failure is reported and null is returned, or
      // it is rethrown when no handler is set.
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    // getBody() can itself be null when the response has no body, so a null from this method does
    // not by itself mark a failure.
    return null;
  }

}
