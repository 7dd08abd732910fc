/*
 * Implements LobbyService. Each method builds a JSON Accept header, wraps any body in an
 * HttpEntity, fills path variables from a map, calls exchange on the shared RestTemplate and
 * returns the converted body. Lists are read through List_LobbyAuthJson, passed as the response
 * class because a generic List<LobbyAuthJson>.class cannot be written in Java, and then cast back
 * to List<LobbyAuthJson>. The RestTemplate, base URL and error handler are fields shared by all
 * calls, so changing them affects every later request. When a handler is set, failures are handed
 * to it and the method returns null, so callers must check for null.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.rest.entities.LobbyEntrance;
import br.welvora.app.rest.services.java.util.List_LobbyAuthJson;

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
public final class LobbyService_
    implements LobbyService
{

    /**
     * Replaceable through setRestTemplate; a replacement keeps whatever converters it was built
     * with, not the Jackson-only list set up in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Prefix for every request; each call concatenates it directly with a path that starts with a
     * slash.
     */
    private String rootUrl;
    /**
     * Null by default, which makes every method rethrow Spring exceptions instead of returning
     * null.
     */
    private RestErrorHandler restErrorHandler;

    public LobbyService_(Context context) {
        // No host is set here, so setRootUrl must be called before the first request for URLs to
        // point at a server.
        rootUrl = "";
        restTemplate = new RestTemplate();
        // After the clear, Jackson both writes request bodies and reads every response, including
        // the authorization lists, Boolean results and the byte[] image.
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

    public List<LobbyAuthJson> getValidAuthorizations() {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // This entity has no body: GET requests here carry only the Accept header.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers);
            HttpEntity<List_LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby/authorizations"), HttpMethod.GET, requestEntity, List_LobbyAuthJson.class);
            // getBody may be null when the reply has no body, and the cast passes that null
            // through unchanged.
            return ((List<LobbyAuthJson> ) response.getBody());
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                // The handler is only notified, and the method must still return a value, so it
                // returns null. For a list call, that cannot be told apart from a reply with no
                // body.
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public List<LobbyAuthJson> getSchedule(String date) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // exchange expands {date} from this map and URI-encodes the value; a date of "x y"
            // becomes /lobby/x%20y.
            uriVariables.put("date", date);
            HttpEntity<List_LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby/{date}"), HttpMethod.GET, requestEntity, List_LobbyAuthJson.class, uriVariables);
            return ((List<LobbyAuthJson> ) response.getBody());
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public byte[] getGuestPassImage(String authId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            // The Accept header asks for JSON even though the body is read as a byte array.
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("authId", authId);
            // For example, authId 42 gives rootUrl followed by /guest-pass/qr-code/download/42.
            HttpEntity<byte[]> response = restTemplate.exchange(rootUrl.concat("/guest-pass/qr-code/download/{authId}"), HttpMethod.GET, requestEntity, byte[].class, uriVariables);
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

    public LobbyAuthJson getLobbyById(String authId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // The map key must equal the {authId} placeholder in the path. A mismatch makes
            // exchange throw IllegalArgumentException, which is not a NestedRuntimeException and
            // so bypasses the handler.
            uriVariables.put("authId", authId);
            HttpEntity<LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby/authorization/{authId}"), HttpMethod.GET, requestEntity, LobbyAuthJson.class, uriVariables);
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

    public LobbyAuthJson saveAuth(LobbyAuthJson auth) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // Jackson writes auth as the POST body; the returned LobbyAuthJson is a new object
            // read from the reply, not auth itself.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(auth, headers);
            HttpEntity<LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby"), HttpMethod.POST, requestEntity, LobbyAuthJson.class);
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

    public List<LobbyAuthJson> saveMultipleAuth(List<LobbyAuthJson> authList) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // Jackson writes the list as a single JSON array body.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(authList, headers);
            HttpEntity<List_LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby/fromArray"), HttpMethod.POST, requestEntity, List_LobbyAuthJson.class);
            return ((List<LobbyAuthJson> ) response.getBody());
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public Boolean registerEntrance(LobbyEntrance entrance) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(entrance, headers);
            HttpEntity<Boolean> response = restTemplate.exchange(rootUrl.concat("/lobby/entrance"), HttpMethod.POST, requestEntity, Boolean.class);
            // A Boolean wrapper is returned rather than a boolean, so null can come either from a
            // reply with no body or from the error-handler path.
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

    public LobbyAuthJson updateAuth(String lobbyAuthId, LobbyAuthJson auth) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(auth, headers);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            // The key lobbyAuthId matches the {lobbyAuthId} placeholder used in the exchange call
            // below.
            uriVariables.put("lobbyAuthId", lobbyAuthId);
            HttpEntity<LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby/{lobbyAuthId}"), HttpMethod.PUT, requestEntity, LobbyAuthJson.class, uriVariables);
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

    public LobbyAuthJson setAuthPicture(LobbyAuthJson auth) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(auth, headers);
            // This uses the same PUT verb as updateAuth, but the path has no variable; the request
            // carries only the auth body.
            HttpEntity<LobbyAuthJson> response = restTemplate.exchange(rootUrl.concat("/lobby/picture"), HttpMethod.PUT, requestEntity, LobbyAuthJson.class);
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

    public Boolean deleteAuth(String authId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(headers);
            HashMap<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("authId", authId);
            // This sends DELETE on the same /lobby/{authId} template that updateAuth uses with
            // PUT, and the reply is read as a Boolean.
            HttpEntity<Boolean> response = restTemplate.exchange(rootUrl.concat("/lobby/{authId}"), HttpMethod.DELETE, requestEntity, Boolean.class, uriVariables);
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
