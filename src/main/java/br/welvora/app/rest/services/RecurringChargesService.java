/*
 * Declares two read-only queries for current recurring charges, each answered as a JSON list. One
 * is scoped to an account and a branch, and the other takes no scope arguments.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.RecurringChargeJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters={MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public abstract interface RecurringChargesService
  extends RestClientSupport, RestClientErrorHandling
{
  // type=current is fixed in the template, so only accountId and branch vary. Both are bound to
  // their placeholders by name.
  @Get("/accounts/{accountId}/recurrent-charges?branch={branch}&type=current")
  public abstract List<RecurringChargeJson> listRecurringCharges(@Path String accountId, @Path String branch)
    throws RestClientException;
  
  public abstract void setRootUrl(String rootUrl);
  
  // This URL has no placeholders, so the implementation passes no URL variables.
  @Get("/recurring-charges?type=current")
  public abstract List<RecurringChargeJson> listAllRecurringCharges()
    throws RestClientException;
}
