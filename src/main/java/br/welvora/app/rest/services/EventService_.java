/*
 * Wraps a Spring RestTemplate to call the event endpoints of a REST backend. It lists events by
 * facility and period, and lists the current user's events and waiting-queue positions. It also
 * checks, creates, updates, approves and deletes events, and enters or leaves a waiting queue.
 * Every method builds a request with a JSON Accept header, joins rootUrl with a path template,
 * fills placeholders from a map keyed by name, and returns the decoded body. rootUrl starts empty,
 * so setRootUrl must be called before any request can reach a full address. A
 * NestedRuntimeException goes to restErrorHandler when one is set, and the method then returns
 * null; otherwise it is rethrown.
 */
package br.welvora.app.rest.services;

import android.content.Context;

import br.welvora.app.calendar.booking.waiting.queue.EventQueueItemJson;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueuePositionJson;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.ToSaveEventJson;
import br.welvora.app.rest.services.java.util.List_EventJson;
import br.welvora.app.rest.services.java.util.List_WaitingQueuePositionJson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public final class EventService_
    implements EventService
{

    /**
     * Shared by all request methods and replaced wholesale by setRestTemplate. getRestTemplate
     * hands out the live instance, so changes made to it affect later calls.
     */
    private RestTemplate restTemplate;
    /**
     * Joined to each path by plain concatenation, so it should not end with a slash: a rootUrl of
     * X/api gives X/api/event/my, while X/api/ gives X/api//event/my.
     */
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called; while it is null, request failures propagate to
     * the caller.
     */
    private RestErrorHandler restErrorHandler;

    public EventService_(Context context) {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // The default converter list is emptied so that Jackson is the only converter. Request
        // bodies are written and responses read as JSON only, and a response in any other content
        // type cannot be converted.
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
     * Placeholders are filled by name from the map, so its keys must match the template exactly;
     * the order of the puts does not matter. For facilityid f1, period p and date d the request is
     * GET rootUrl/event/f1/events/p/d.
     */
    public List<EventJson> getEventsByFacilityAndMonth(String facilityid, String period, String date) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            Map map = new HashMap();
            map.put("date", date);
            map.put("period", period);
            map.put("facilityid", facilityid);
            // List_EventJson is the response type handed to the converter, and the result is cast
            // back to List; a response with no body gives null.
            return (List)restTemplate.exchange(rootUrl.concat("/event/{facilityid}/events/{period}/{date}"), HttpMethod.GET, httpentity, List_EventJson.class, map).getBody();
        }
        catch (NestedRuntimeException nestedruntimeexception) {
            // With a handler set, the exception is passed to it and not rethrown, so execution
            // falls through to return null. Callers must treat null as a possibly failed request.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(nestedruntimeexception);
            } else {
                throw nestedruntimeexception;
            }
        }
        // Reached only after the handler has consumed a failure; a successful call returns from
        // inside the try.
        return null;
    }

    /**
     * Same flow with no path variables: GET rootUrl/event/my, with no user identifier in the path.
     */
    public List<EventJson> getCurrentUserEvents() {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            return (List)restTemplate.exchange(rootUrl.concat("/event/my"), HttpMethod.GET, httpentity, List_EventJson.class).getBody();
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

    /**
     * GET rootUrl/event/eventqueue/mypositions, decoded into a List_WaitingQueuePositionJson and
     * returned as a List.
     */
    public List<WaitingQueuePositionJson> getCurrentUserPositions() {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            return (List)restTemplate.exchange(rootUrl.concat("/event/eventqueue/mypositions"), HttpMethod.GET, httpentity, List_WaitingQueuePositionJson.class).getBody();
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

    /**
     * POSTs toSaveEventJson as the JSON body to rootUrl/event/{facilityid}/events and returns the
     * EventJson decoded from the response.
     */
    public EventJson saveEvent(ToSaveEventJson toSaveEventJson, String facilityid) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(toSaveEventJson, httpheaders);
            Map map = new HashMap();
            map.put("facilityid", facilityid);
            return (EventJson)restTemplate.exchange(rootUrl.concat("/event/{facilityid}/events"), HttpMethod.POST, httpentity, EventJson.class, map).getBody();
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

    /**
     * POSTs the queue item to rootUrl/event/eventqueue. The Boolean comes straight from the
     * response body, so null means either an empty body or a failure consumed by the handler.
     */
    public Boolean enterWaitingQueue(EventQueueItemJson eventQueueItemJson) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(eventQueueItemJson, httpheaders);
            return (Boolean)restTemplate.exchange(rootUrl.concat("/event/eventqueue"), HttpMethod.POST, httpentity, Boolean.class).getBody();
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

    /**
     * Takes the same body as saveEvent but sends it to rootUrl/event/check/{facilityId} and gets a
     * Boolean back. The placeholder here is spelled facilityId, unlike the facilityid of the other
     * templates, and the map key follows that spelling.
     */
    public Boolean checkEventCreationPossible(String facilityId, ToSaveEventJson toSaveEventJson ) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(toSaveEventJson, httpheaders);
            Map map = new HashMap();
            map.put("facilityId", facilityId);
            return (Boolean)restTemplate.exchange(rootUrl.concat("/event/check/{facilityId}"), HttpMethod.POST, httpentity, Boolean.class, map).getBody();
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

    /**
     * POSTs the queue item to rootUrl/event/eventqueue/exit; unlike enterWaitingQueue, the
     * response is decoded as an EventJson.
     */
    public EventJson leaveWaitingQueue(EventQueueItemJson eventQueueItemJson) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(eventQueueItemJson, httpheaders);
            return (EventJson)restTemplate.exchange(rootUrl.concat("/event/eventqueue/exit"), HttpMethod.POST, httpentity, EventJson.class).getBody();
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

    /**
     * PUT to rootUrl/event/ with a trailing slash and no id in the path, so any event identifier
     * has to travel in the body.
     */
    public EventJson updateEvent(ToSaveEventJson toSaveEventJson) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(toSaveEventJson, httpheaders);
            return (EventJson)restTemplate.exchange(rootUrl.concat("/event/"), HttpMethod.PUT, httpentity, EventJson.class).getBody();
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

    public EventJson approveEvent(String eventId) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            // An empty map is sent as the PUT body instead of no body, and it is written by the
            // Jackson converter, the only one registered.
            MultiValueMap<String, String> bodyMap = new LinkedMultiValueMap<String, String>();
            HttpEntity httpentity = new HttpEntity(bodyMap, httpheaders);
            Map map = new HashMap();
            map.put("eventId", eventId);
            return (EventJson)restTemplate.exchange(rootUrl.concat("/event/approve/{eventId}"), HttpMethod.PUT, httpentity, EventJson.class, map).getBody();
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

    /**
     * DELETE rootUrl/event/{eventid}. The parameter eventId is stored under the lower-case key
     * eventid to match the template, and the answer is the Boolean in the response body.
     */
    public Boolean deleteEvent(String eventId) {
        try {
            HttpHeaders httpheaders = new HttpHeaders();
            httpheaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
            HttpEntity httpentity = new HttpEntity(httpheaders);
            Map map = new HashMap();
            map.put("eventid", eventId);
            return (Boolean)restTemplate.exchange(rootUrl.concat("/event/{eventid}"), HttpMethod.DELETE, httpentity, Boolean.class, map).getBody();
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
