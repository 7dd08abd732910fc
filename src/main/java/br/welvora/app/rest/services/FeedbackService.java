/*
 * Declares the client that posts user feedback as a JSON FeedbackJson body, with Jackson as its
 * only converter.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.FeedbackJson;

import javax.ws.rs.Consumes;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters={MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public interface FeedbackService
    extends RestClientSupport, RestClientErrorHandling
{

    // @Body marks the argument that is serialized as the POST body to /feedback; the method
    // returns nothing, so no response content reaches the caller.
    @Post("/feedback")
    @Consumes("application/json")
    void sendFeedback(@Body FeedbackJson feedback)
        throws RestClientException;

    void setRootUrl(String rootUrl);
}
