/*
 * Implements LoginService by sending JSON requests on a shared RestTemplate to paths appended to a
 * base URL set through setRootUrl. doLogin, doRelogin and resetPassword post a UserDataJson body
 * and read the reply as LoginDataJson or UserDataJson. goToCondo sends a PUT with an empty body
 * and carries its only input in the path. Every method catches Spring's NestedRuntimeException and
 * either rethrows it, when no handler is set, or passes it to the handler and returns null.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import io.solmetia.core.data.LoginDataJson;
import io.solmetia.core.data.UserDataJson;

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
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class LoginService_
    implements LoginService
{

    private RestTemplate restTemplate;
    private String rootUrl;
    private RestErrorHandler restErrorHandler;

    public LoginService_(Context context) {
        // No host is given here, and every path below is joined to the base with concat, so the
        // base set later must include the scheme and host.
        rootUrl = "";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().clear();
        // Once the defaults are cleared, Jackson alone reads the LoginDataJson and UserDataJson
        // replies.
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

    public LoginDataJson doLogin(UserDataJson user) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // The user object becomes the POST body; doLogin and doRelogin build it the same way
            // and differ only in the path.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(user, headers);
            HttpEntity<LoginDataJson> response = restTemplate.exchange(rootUrl.concat("/login"), HttpMethod.POST, requestEntity, LoginDataJson.class);
            // getBody is null when the server sends an empty reply, so a null result does not
            // always mean the handler ran.
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                // Returning null after the handler runs means callers must null-check the
                // LoginDataJson before using it.
                return null;
            }
        }
    }

    public LoginDataJson doRelogin(UserDataJson user) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(user, headers);
            HttpEntity<LoginDataJson> response = restTemplate.exchange(rootUrl.concat("/login/relogin"), HttpMethod.POST, requestEntity, LoginDataJson.class);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public UserDataJson resetPassword(UserDataJson json) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(json, headers);
            // The reply to the reset request is read back into a new UserDataJson, not into the
            // json argument.
            HttpEntity<UserDataJson> response = restTemplate.exchange(rootUrl.concat("/forgotpassword/mail"), HttpMethod.POST, requestEntity, UserDataJson.class);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public UserDataJson goToCondo(String targetCondo) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // An empty LinkedMultiValueMap is sent as the PUT body, since the method takes no body
            // argument and all of its input goes in the path.
            MultiValueMap<String, String> formPart = new LinkedMultiValueMap<String, String>();
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(formPart, headers);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // For example, targetCondo 7 expands the template to /login/gotoCondo/7 after rootUrl.
            uriVariables.put("targetCondo", targetCondo);
            HttpEntity<UserDataJson> response = restTemplate.exchange(rootUrl.concat("/login/gotoCondo/{targetCondo}"), HttpMethod.PUT, requestEntity, UserDataJson.class, uriVariables);
            return response.getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }
}
