/*
 * Implements FacilityRulesService on a RestTemplate whose only converter reads bodies as byte
 * arrays. downloadRule expands the facility id into the rule-file path and returns the raw
 * response bytes. As in the other service classes, rootUrl begins empty, and a failure goes to the
 * error handler when one is set, which yields null.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class FacilityRulesService_
    implements FacilityRulesService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public FacilityRulesService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().clear();
        // Only the byte-array converter is kept, so the response is never parsed and arrives
        // exactly as sent.
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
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

    public byte[] downloadRule(String facilityid) {
        try {
            Map map = new HashMap();
            map.put("facilityid", facilityid);
            // A null request entity means no body and no Accept header are sent, unlike in the
            // JSON services. The bytes come back unchanged, or null if the response has no body.
            return (byte[])restTemplate.exchange(rootUrl.concat("/facility/ruleFile/{facilityid}"), HttpMethod.GET, null, byte[].class, map).getBody();
        }
        catch (NestedRuntimeException nestedruntimeexception) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
            } else {
                throw nestedruntimeexception;
            }
        }
        return null;
    }

}
