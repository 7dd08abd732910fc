/*
 * Implements FeeService on a RestTemplate whose only converter is Jackson. getFee fills the
 * account, source type and charge amount into one templated URL, sends a GET with a JSON Accept
 * header and decodes the reply as a FeeJson. rootUrl starts empty, and a failure is either
 * rethrown or passed to restErrorHandler, with null then returned.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.FeeJson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
public final class FeeService_
    implements FeeService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FeeService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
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

    /**
     * chargeAmount is passed as a String, so its formatting, such as the decimal separator, is
     * exactly what the caller supplies.
     */
    @Override
    public FeeJson getFee(String accountId, String sourceType, String chargeAmount) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            // The map keys must equal the placeholder names, including chargeAmount in the query
            // part.
            Map map = new HashMap();
            map.put("accountId",accountId);
            map.put("sourceType",sourceType);
            map.put("chargeAmount",chargeAmount);

            // Expansion happens before the request is sent. A missing key raises
            // IllegalArgumentException, which is not a NestedRuntimeException and so bypasses the
            // handler below.
            return (FeeJson)restTemplate.exchange(rootUrl.concat("/accounts/{accountId}/fees/{sourceType}?chargeAmount={chargeAmount}"), HttpMethod.GET, httpentity, FeeJson.class, map).getBody();
        }
        catch (NestedRuntimeException nestedruntimeexception) {
            // Only NestedRuntimeException is intercepted here; when a handler is set, the method
            // ends by returning null.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
            } else {
                throw nestedruntimeexception;
            }
        }
        return null;
    }
}
