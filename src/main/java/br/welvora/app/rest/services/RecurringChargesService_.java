/*
 * Lists current recurring charges from two endpoints, reading each JSON array into a list of
 * charge objects. Both methods follow the same steps: set an Accept header, expand the URL
 * template under the root URL, run a GET through the shared template and return the body. A
 * failure either propagates, or, when a handler is set, is passed to it and the method returns
 * null. Callers must therefore handle a null list.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.RecurringChargeJson;
import br.welvora.app.rest.services.java.util.List_RecurringChargeJson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
public final class RecurringChargesService_
  implements RecurringChargesService
{
  private RestErrorHandler restErrorHandler;
  private RestTemplate restTemplate = new RestTemplate();
  private String rootUrl = "";
  
  public RecurringChargesService_(Context context)
  {
    this.restTemplate.getMessageConverters().clear();
    // Jackson becomes the only converter, and it is what turns the JSON array in each response
    // into charge objects.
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
  
  public List<RecurringChargeJson> listRecurringCharges(String accountId, String branch)
  {
    try
    {
      HttpHeaders httpHeaders = new HttpHeaders();
      httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
      HttpEntity httpEntity = new HttpEntity(httpHeaders);
      HashMap urlVariables = new HashMap();
      // Example: rootUrl "/api", accountId "12" and branch "3" expand to
      // "/api/accounts/12/recurrent-charges?branch=3&type=current".
      urlVariables.put("accountId", accountId);
      urlVariables.put("branch", branch);
      // The body is read as List_RecurringChargeJson and then cast to List, so that type has to be
      // a List for the cast to hold.
      return (List)this.restTemplate.exchange(this.rootUrl.concat("/accounts/{accountId}/recurrent-charges?branch={branch}&type=current"), HttpMethod.GET, httpEntity, List_RecurringChargeJson.class, urlVariables).getBody();
    }
    catch (NestedRuntimeException e)
    {
      RestErrorHandler errorHandler = this.restErrorHandler;
      if (errorHandler == null) {
        throw e;
      }
      errorHandler.onRestClientExceptionThrown(e);
      return null;
    }
  }
  
  public List<RecurringChargeJson> listAllRecurringCharges()
  {
    try
    {
      HttpHeaders httpHeaders = new HttpHeaders();
      httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
      HttpEntity httpEntity = new HttpEntity(httpHeaders);
      // The varargs overload is called with no variables, which works because this URL has no
      // placeholders.
      return (List)this.restTemplate.exchange(this.rootUrl.concat("/recurring-charges?type=current"), HttpMethod.GET, httpEntity, List_RecurringChargeJson.class).getBody();
    }
    catch (NestedRuntimeException e)
    {
      RestErrorHandler errorHandler = this.restErrorHandler;
      if (errorHandler == null) {
        throw e;
      }
      errorHandler.onRestClientExceptionThrown(e);
      return null;
    }
  }
}
