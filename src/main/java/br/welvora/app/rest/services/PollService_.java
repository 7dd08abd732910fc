/*
 * Fetches one poll as JSON by expanding the poll id into a path under a configurable root URL. The
 * constructor sets up the converters, setRootUrl supplies the base URL, and setRestErrorHandler
 * decides whether failures are thrown or swallowed. Each call builds its own headers and
 * variables, so the only state shared between calls is the template, the root URL and the handler.
 * Until setRootUrl runs, the empty default leaves a bare relative path.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import io.solmetia.core.data.poll.PollJson;

import java.util.Collections;
import java.util.HashMap;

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
public final class PollService_
  implements PollService
{
  private RestErrorHandler restErrorHandler;
  private RestTemplate restTemplate = new RestTemplate();
  private String rootUrl = "";
  
  public PollService_(Context context)
  {
    // Clears the default converters so that only Jackson reads the response body. A template
    // installed later through setRestTemplate keeps none of this setup.
    this.restTemplate.getMessageConverters().clear();
    this.restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
  }
  
  public RestTemplate getRestTemplate()
  {
    return this.restTemplate;
  }
  
  public void setRestTemplate(RestTemplate restTemplate)
  {
    this.restTemplate = restTemplate;
  }
  
  public void setRootUrl(String rootUrl)
  {
    this.rootUrl = rootUrl;
  }
  
  public void setRestErrorHandler(RestErrorHandler restErrorHandler)
  {
    this.restErrorHandler = restErrorHandler;
  }
  
  public PollJson getPoll(String pollId)
  {
    try
    {
      HttpHeaders httpHeaders = new HttpHeaders();
      httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
      HttpEntity httpEntity = new HttpEntity(httpHeaders);
      HashMap urlVariables = new HashMap();
      urlVariables.put("pollId", pollId);
      // Example: rootUrl "/api" with pollId "7" expands to "/api/poll/7", and the id is
      // URI-encoded during expansion.
      return (PollJson)this.restTemplate.exchange(this.rootUrl.concat("/poll/{pollId}"), HttpMethod.GET, httpEntity, PollJson.class, urlVariables).getBody();
    }
    catch (NestedRuntimeException e)
    {
      RestErrorHandler errorHandler = this.restErrorHandler;
      // Without a handler the failure reaches the caller. With a handler, the handler is told and
      // the caller gets null.
      if (errorHandler == null) {
        throw e;
      }
      errorHandler.onRestClientExceptionThrown(e);
      return null;
    }
  }
}
