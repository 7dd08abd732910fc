/*
 * Implements the user contract with a RestTemplate that holds only the Jackson converter. Each
 * method sets Accept: application/json, wraps the headers and any PUT body in an HttpEntity, binds
 * path and query values by name and returns the decoded response body. rootUrl, restTemplate and
 * restErrorHandler are read on every call, so setRootUrl is needed before the first request. When
 * a handler is set, failures are passed to it and the method returns null; otherwise they are
 * rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.services.java.util.ArrayList_UserDataJson;

import io.solmetia.core.data.MobileNotificationSettingsJson;
import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class UserService_ implements UserService
{
  private RestTemplate restTemplate;
  private String rootUrl;
  private RestErrorHandler restErrorHandler;

  public UserService_(Context context)
  {
    restTemplate = new RestTemplate();
    rootUrl = "";
    // Clears RestTemplate's defaults so the JSON converter is the only one that reads and writes
    // bodies.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
  }

  public RestTemplate getRestTemplate()
  {
    return restTemplate;
  }

  /**
   * A replacement template keeps only its own converters; the constructor's setup is not applied
   * to it.
   */
  public void setRestTemplate(RestTemplate restTemplate)
  {
    this.restTemplate = restTemplate;
  }

  /**
   * Concatenated directly: root R and user id 7 give R + "/user/7" for editUser.
   */
  public void setRootUrl(String rootUrl)
  {
    this.rootUrl = rootUrl;
  }

  /**
   * With a handler installed, every method below returns null on failure instead of throwing.
   */
  public void setRestErrorHandler(RestErrorHandler restErrorHandler)
  {
    this.restErrorHandler = restErrorHandler;
  }

  /**
   * Unlike getUsersByCondo, this GET to /user/condo/{condoid}/typeahead sends no paging, search or
   * sort values.
   */
  public ArrayList<UserDataJson> getUsersByCondoForTypeahead(String condoid)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("condoid", condoid);
      // ArrayList_UserDataJson is assigned below to ArrayList<UserDataJson>, so it is a subtype of
      // it. As the response class, it keeps the element type that ArrayList.class alone loses to
      // erasure.
      org.springframework.http.ResponseEntity<ArrayList_UserDataJson> responseEntity = restTemplate.exchange(rootUrl.concat("/user/condo/{condoid}/typeahead"), org.springframework.http.HttpMethod.GET, requestEntity, br.welvora.app.rest.services.java.util.ArrayList_UserDataJson.class, urlVariables);
      ArrayList<UserDataJson> result = responseEntity.getBody();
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
   * For condoid C, page 0, perPage 25, search S and sortBy N, the URL is rootUrl +
   * /user/condo/C/settings?page=0&perPage=25&search=S&sortBy=N.
   */
  public ArrayList<UserDataJson> getUsersByCondo(String condoid, int page, int perPage, String search, String sortBy)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      // These puts follow a different order from the template's placeholders, which is harmless
      // because placeholders are resolved by name.
      urlVariables.put("search", search);
      urlVariables.put("perPage", perPage);
      urlVariables.put("condoid", condoid);
      urlVariables.put("sortBy", sortBy);
      urlVariables.put("page", page);
      org.springframework.http.ResponseEntity<ArrayList_UserDataJson> responseEntity = restTemplate.exchange(rootUrl.concat("/user/condo/{condoid}/settings?page={page}&perPage={perPage}&search={search}&sortBy={sortBy}"), org.springframework.http.HttpMethod.GET, requestEntity, br.welvora.app.rest.services.java.util.ArrayList_UserDataJson.class, urlVariables);
      ArrayList<UserDataJson> result = responseEntity.getBody();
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
   * PUT to /user/{userId} with the user as the JSON body; the result is whatever the response body
   * decodes to.
   */
  public UserDataJson editUser(String userId, UserDataJson userDataJson)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(userDataJson, httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("userId", userId);
      // exchange is called with HttpMethod.PUT so that the response body can be read and returned.
      org.springframework.http.ResponseEntity<UserDataJson> responseEntity = restTemplate.exchange(rootUrl.concat("/user/{userId}"), org.springframework.http.HttpMethod.PUT, requestEntity, UserDataJson.class, urlVariables);
      UserDataJson result = responseEntity.getBody();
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
   * Same PUT pattern as editUser, aimed at /user/{userId}/notificationSettings with the settings
   * object as the body.
   */
  public UserDataJson updateMobileNotificationSettings(String userId, MobileNotificationSettingsJson mobileNotificationSettingsJson)
  {
    try {
      org.springframework.http.HttpHeaders httpHeaders = new org.springframework.http.HttpHeaders();
      httpHeaders.setAccept(java.util.Collections.singletonList(MediaType.parseMediaType("application/json")));
      org.springframework.http.HttpEntity<?> requestEntity = new org.springframework.http.HttpEntity(mobileNotificationSettingsJson, httpHeaders);
      java.util.Map<String, Object> urlVariables = new java.util.HashMap<String, Object>();
      urlVariables.put("userId", userId);
      org.springframework.http.ResponseEntity<UserDataJson> responseEntity = restTemplate.exchange(rootUrl.concat("/user/{userId}/notificationSettings"), org.springframework.http.HttpMethod.PUT, requestEntity, UserDataJson.class, urlVariables);
      UserDataJson result = responseEntity.getBody();
      return result;
    }
    catch (org.springframework.core.NestedRuntimeException e) {
      // Reports the failure to the handler and falls through to return null, or rethrows it when
      // no handler is set, as every method of this class does.
      if (restErrorHandler!= null) {
        restErrorHandler.onRestClientExceptionThrown(e);
      } else {
        throw e;
      }
    }
    // Null is also returned when the response carries no body, so null alone does not mark a
    // failure.
    return null;
  }

}
