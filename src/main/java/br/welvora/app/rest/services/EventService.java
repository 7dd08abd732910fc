/*
 * Declares the event REST client, which exchanges only JSON. It covers the current user's events,
 * a facility's events by period and date, and checking whether an event can be created. It also
 * creates, updates, approves and deletes events, and lets the user enter, leave and list their
 * waiting-queue positions.
 */
package br.welvora.app.rest.services;

import br.welvora.app.calendar.booking.waiting.queue.EventQueueItemJson;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueuePositionJson;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.ToSaveEventJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Delete;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.MediaType;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

/**
 * Only the Jackson converter is registered, so every body sent or received here must map to and
 * from JSON.
 */
@Rest(converters = MappingJacksonHttpMessageConverter.class)
@Accept(MediaType.APPLICATION_JSON)
public interface EventService extends RestClientSupport, RestClientErrorHandling {

	/**
	 * Prefix for every path below; set it before calling any method.
	 */
	void setRootUrl(String rootUrl);

	@Get("/event/my")
	public List<EventJson> getCurrentUserEvents() throws RestClientException;

	/**
	 * Placeholders are filled by parameter name, so the lowercase facilityid here must stay in
	 * step with the parameter. For example, facilityid f1 makes the path start /event/f1/events/.
	 */
	@Get("/event/{facilityid}/events/{period}/{date}")
	public List<EventJson> getEventsByFacilityAndMonth( @Path String facilityid, @Path String period, @Path String date) throws RestClientException;

	/**
	 * Sends the candidate event in the body, with facilityId in the path, and reads back a
	 * Boolean.
	 */
	@Post("/event/check/{facilityId}")
	public Boolean checkEventCreationPossible(@Path String facilityId, @Body ToSaveEventJson event);

	/**
	 * Body and path parameters may appear in any order, because binding follows the annotations
	 * and names, not position.
	 */
	@Post("/event/{facilityid}/events")
	public EventJson saveEvent(@Body ToSaveEventJson newEvent, @Path String facilityid) throws RestClientException;

	@Put("/event/")
	public EventJson updateEvent(@Body ToSaveEventJson event) throws RestClientException;

	@Post("/event/eventqueue")
	public Boolean enterWaitingQueue(@Body EventQueueItemJson eventQueueItemJson) throws RestClientException;

	@Post("/event/eventqueue/exit")
	public EventJson leaveWaitingQueue(@Body EventQueueItemJson eventQueueItemJson) throws RestClientException;

	@Get("/event/eventqueue/mypositions")
	public List<WaitingQueuePositionJson> getCurrentUserPositions() throws RestClientException;

	@Put("/event/approve/{eventId}")
	public EventJson approveEvent(@Path String eventId) throws RestClientException;

	@Delete("/event/{eventid}")
	public Boolean deleteEvent(@Path String eventid) throws RestClientException;

}
