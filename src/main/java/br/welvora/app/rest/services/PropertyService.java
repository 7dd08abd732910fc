/*
 * Declares the REST contract for setting a property's delinquent flag and reading back a
 * UserPropertyJson from JSON. PropertyService_ implements it.
 */
package br.welvora.app.rest.services;

import io.solmetia.core.data.UserPropertyJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters={MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public abstract interface PropertyService
  extends RestClientSupport, RestClientErrorHandling
{
  // Both arguments are bound to the placeholders by name, so delinquent travels in the query
  // string, not the path, despite its @Path marker.
  @Put("/property/delinquent/{propertyId}?delinquent={delinquent}")
  public abstract UserPropertyJson setInDebit(@Path String propertyId, @Path boolean delinquent)
            throws RestClientException;
  
  public abstract void setRootUrl(String rootUrl);
}
