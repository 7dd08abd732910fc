/*
 * Carries out the device-token calls over a RestTemplate that reads and writes JSON only.
 * setRootUrl has to be called before a request, because each URL is the root plus a fixed path;
 * until then the root is empty and the path is sent alone. Both calls share one error path: a
 * NestedRuntimeException goes to the error handler when one is set, and the method then returns
 * null; otherwise it is rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.DeviceTokenJson;

import java.util.Collections;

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
public final class DeviceTokenService_
    implements DeviceTokenService
{

    /**
     * Holds the converter set up in the constructor; replacing the template through
     * setRestTemplate drops that setup.
     */
    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public DeviceTokenService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // The default converters are cleared so JSON is the only format used to write the token
        // and read the reply.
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

    public DeviceTokenJson registerToken(DeviceTokenJson tokenData) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpEntity_ = new HttpEntity(tokenData, httpHeaders_);
            // The URL is built by plain concatenation, so a root ending in "/" gives a doubled
            // slash before mobile/token.
            return ((DeviceTokenJson) restTemplate.exchange(rootUrl.concat("/mobile/token"), HttpMethod.POST, httpEntity_, DeviceTokenJson.class).getBody());
        } catch (NestedRuntimeException nestedRuntimeException_) {
            // With a handler set, the exception is swallowed here and the method falls through to
            // return null, so callers must check for null.
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(nestedRuntimeException_);
            } else {
                throw nestedRuntimeException_;
            }
        }
        return null;
    }

    public DeviceTokenJson unregisterToken(DeviceTokenJson tokenData) {
        try {
            HttpHeaders httpHeaders_ = new HttpHeaders();
            httpHeaders_.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpEntity_ = new HttpEntity(tokenData, httpHeaders_);
            return ((DeviceTokenJson) restTemplate.exchange(rootUrl.concat("/mobile/token/unregister"), HttpMethod.POST, httpEntity_, DeviceTokenJson.class).getBody());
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
