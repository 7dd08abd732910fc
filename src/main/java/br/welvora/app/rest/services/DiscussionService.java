/*
 * Declares the discussion calls: paged listing filtered by a filter value or by category, fetching
 * one discussion with its comments, adding a comment, and creating a discussion. All of them
 * exchange JSON, and each path is resolved under the root URL.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;

@Rest(converters = { MappingJacksonHttpMessageConverter.class, FormHttpMessageConverter.class })
@Accept("application/json")
public interface DiscussionService extends RestClientSupport, RestClientErrorHandling {
	// Every query parameter is a path variable, so each must be supplied; page and perPage are
	// ints filled into the query string.
	@Get("/discussion?page={page}&perPage={perPage}&filterBy={filterBy}&sortBy={sortBy}&searchFor={searchFor}")
	DiscussionPaginationJson getDiscussionPage(@Path int page, @Path int perPage, @Path String filterBy, @Path String sortBy, @Path String searchFor) throws RestClientException;
	// Same query as getDiscussionPage, but with categoryId in place of filterBy.
	@Get("/discussion?page={page}&perPage={perPage}&categoryId={categoryId}&sortBy={sortBy}&searchFor={searchFor}")
	DiscussionPaginationJson getDiscussionPageByCategory(@Path int page, @Path int perPage, @Path String categoryId, @Path String sortBy, @Path String searchFor) throws RestClientException;
	// GET and POST share /comment/{discussionId}: the HTTP method alone decides between reading
	// the discussion with its comments and adding a comment to it.
	@Get("/comment/{discussionId}")
	DiscussionWithCommentsJson getDiscussionWithComments(@Path String discussionId);
	@Post("/comment/{discussionId}")
	CommentJson createComment(@Path String discussionId, @Body CommentJson comment);
	@Post("/discussion")
	DiscussionJson createDiscussion(@Body DiscussionJson discussion);
	void setRootUrl(String rootUrl);
}
