/*
 * Declares the client for a paged, time-bounded feed of stories decoded as FeedStoryJson and
 * filtered by entity types, using JSON only.
 */
package br.welvora.app.rest.services;

import br.welvora.app.feed.FeedStoryJson;

import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

@Rest(converters={MappingJacksonHttpMessageConverter.class})
@Accept("application/json")
public interface FeedService
    extends RestClientSupport, RestClientErrorHandling
{

    // Each @Path parameter fills the query placeholder of its own name, and types takes
    // entityTypes. entityAsString=true is fixed in the template and cannot be changed by callers.
    @Get("/feed/detailed?from={from}&until={until}&page={page}&perPage={perPage}&entityAsString=true&types={entityTypes}")
    List<FeedStoryJson> getFeed(@Path Long from, @Path Long until, @Path Integer page, @Path Integer perPage, @Path String entityTypes);

    void setRootUrl(String rootUrl);
}
