/*
 * Sends a PUT that sets a property's delinquent flag and reads the returned user property from
 * JSON. The root URL and error handler are set beforehand through the setters and read on every
 * call. Until setRootUrl runs, the empty default leaves the request with a bare relative path.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import io.solmetia.core.data.UserPropertyJson;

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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class PropertyService_
  implements PropertyService
{
  private RestErrorHandler restErrorHandler;
  private RestTemplate restTemplate = new RestTemplate();
  private String rootUrl = "";
  
  public PropertyService_(Context context)
  {
    // Replacing the defaults leaves Jackson as the only converter. A template swapped in through
    // setRestTemplate does not get this configuration.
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
  
  public UserPropertyJson setInDebit(String propertyId, boolean delinquent)
  {
    try
    {
      HttpHeaders httpHeaders = new HttpHeaders();
      httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
      // The request carries an empty map as its body, and all of its data goes in the URL.
      LinkedMultiValueMap body = new LinkedMultiValueMap();
      HttpEntity httpEntity = new HttpEntity(body, httpHeaders);
      HashMap urlVariables = new HashMap();
      // Boolean.valueOf boxes the flag for the variable map, and it expands as its text. For
      // example, propertyId "p1" with true gives "/property/delinquent/p1?delinquent=true" after
      // the root URL.
      urlVariables.put("delinquent", Boolean.valueOf(delinquent));
      urlVariables.put("propertyId", propertyId);
      return (UserPropertyJson)this.restTemplate.exchange(this.rootUrl.concat("/property/delinquent/{propertyId}?delinquent={delinquent}"), HttpMethod.PUT, httpEntity, UserPropertyJson.class, urlVariables).getBody();
    }
    catch (NestedRuntimeException e)
    {
      // Reading the field into a local means the null check and the call both use the same
      // handler, even if setRestErrorHandler runs in between.
      RestErrorHandler errorHandler = this.restErrorHandler;
      if (errorHandler == null) {
        throw e;
      }
      errorHandler.onRestClientExceptionThrown(e);
      return null;
    }
  }
}
