/*
 * Declares the poll lookup client: one GET to "/poll/{pollId}" with a JSON Accept header, decoded
 * into a PollJson. Jackson is the only converter listed, so the response must be JSON.
 */
package br.welvora.app.rest.services;

import io.solmetia.core.data.poll.PollJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = MappingJacksonHttpMessageConverter.class)
@Accept("application/json")
public interface PollService extends RestClientSupport, RestClientErrorHandling {

    void setRootUrl(String rootUrl);

    /**
     * pollId fills the {pollId} placeholder by name, and failed requests surface as
     * RestClientException.
     */
    @Get("/poll/{pollId}")
    PollJson getPoll(
            @Path String pollId) throws RestClientException;
}
