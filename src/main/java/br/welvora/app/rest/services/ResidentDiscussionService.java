/*
 * Declares the resident discussion endpoints: listing categories, paging through discussions with
 * filters, reading one discussion with its comments, creating discussions and comments, and
 * setting a discussion's status. Request and response bodies go through Jackson or the form
 * converter, and every call asks for JSON in reply.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.ToSaveResidentDiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageComment;
import br.welvora.app.rest.entities.discussion.resident.MessageCommentsResponse;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;

import java.util.List;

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

@Rest(converters={MappingJacksonHttpMessageConverter.class, FormHttpMessageConverter.class})
@Accept("application/json")
public abstract interface ResidentDiscussionService
  extends RestClientSupport, RestClientErrorHandling
{
  // The boolean expands to "true" or "false" in the query string.
  @Get("/residentDiscussionCategory?allowCreation={allowCreation}")
  public abstract List<Category> getCategories(@Path boolean allowCreation);
  
  // All seven parameters fill query placeholders by name, and each value is URI-encoded. For
  // example, page 2 and perPage 20 yield "/residentDiscussion?page=2&perPage=20&filterBy=..."
  // followed by the remaining filters.
  @Get("/residentDiscussion?page={page}&perPage={perPage}&filterBy={filterBy}&sortBy={sortBy}&searchFor={searchFor}&categoryId={categoryId}&userId={userId}")
  public abstract ResidentDiscussionPaginationJson getResidentDiscussionPage(@Path int page, @Path int perPage, @Path String filterBy, @Path String sortBy, @Path String searchFor, @Path String categoryId, @Path String userId)
    throws RestClientException;
  
  // No throws clause is declared here, but RestClientException is unchecked, so request failures
  // can still surface from this call.
  @Get("/residentDiscussion/comment/{residentDiscussionId}")
  public abstract MessageCommentsResponse getResidentDiscussionWithComments(@Path String residentDiscussionId);
  
  @Post("/residentDiscussion")
  public abstract Message postDiscussion(@Body ToSaveResidentDiscussionJson discussion)
    throws RestClientException;
  
  // The id fills the path, while the comment object is written as the request body.
  @Post("/residentDiscussion/comment/{residentDiscussionId}")
  public abstract MessageComment postComment(@Path String residentDiscussionId, @Body MessageComment comment)
    throws RestClientException;
  
  // The status flag is sent as the request body rather than in the URL, and the method reads no
  // response into a value.
  @Post("/residentDiscussion/{residentDiscussionId}/status")
  public abstract void changeDiscussionStatus(@Path String residentDiscussionId, @Body boolean status);
  
  public abstract void setRootUrl(String rootUrl);
}
