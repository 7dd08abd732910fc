/*
 * Declares the trustee discussion REST contract as an annotated interface. Each method pairs an
 * HTTP verb and URL template with Java parameters, and TrusteeDiscussionService_ implements every
 * one by expanding that template after the configured root URL and exchanging JSON. Callers set
 * the root URL first. After that, the list, page, detail, category, create, comment and status
 * methods can be called in any order; none of them relies on state left by another.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.ToSaveTrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeCommentJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatus;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatusJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionWithCommentsJson;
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

/**
 * Registers the Jackson JSON converter and the form converter. The implementing class installs
 * exactly these two, in this order, after clearing RestTemplate's defaults.
 */
@Rest(converters = { MappingJacksonHttpMessageConverter.class,  FormHttpMessageConverter.class})
@Accept("application/json")

public interface TrusteeDiscussionService extends RestClientSupport, RestClientErrorHandling {

    public void setRootUrl(String rootUrl);

    @Get("/trusteeDiscussion/list/{status}")
    public List<TrusteeDiscussionJson> listTrusteeDiscussions(@Path String status)
            throws RestClientException;

    // @Path binds each parameter to the placeholder with the same name, so these five names must
    // match the braces in the template exactly, query placeholders included.
    @Get("/trusteeDiscussion?page={page}&perPage={perPage}&filterBy={filterBy}&searchFor={searchFor}&userId={userId}")
    public TrusteeDiscussionPaginationJson getTrusteeDiscussionPage(@Path int page, @Path int perPage,
                                                                    @Path String filterBy, @Path String searchFor,
                                                                    @Path String userId) throws RestClientException;

    // This overload pages by category instead of by filter, search and user. Java chooses it by
    // its three-argument signature.
    @Get("/trusteeDiscussion?page={page}&perPage={perPage}&categoryId={categoryId}")
    public TrusteeDiscussionPaginationJson getTrusteeDiscussionPage(@Path int page, @Path int perPage,
                                                                    @Path String categoryId) throws RestClientException;

    // Returns a discussion together with its comments; the path sits under /trusteeComment, not
    // /trusteeDiscussion.
    @Get("/trusteeComment/{trusteeDiscussionId}")
    public TrusteeDiscussionWithCommentsJson getTrusteeDiscussionWithComments(@Path String trusteeDiscussionId);

    @Get("/trusteeDiscussionCategory")
    public List<Category> getCategories();

    // The boolean is expanded from its string form, so the query carries allowCreation=true or
    // allowCreation=false.
    @Get("/trusteeDiscussionCategory?allowCreation={allowCreation}")
    public List<Category> getCategories(@Path boolean allowCreation);

    @Post("/trusteeDiscussion")
    public TrusteeDiscussionJson createTrusteeDiscussion(@Body ToSaveTrusteeDiscussionJson toSaveTrusteeDiscussionJson)
            throws RestClientException;

    // The comment travels as the JSON body and the discussion id goes into the path; the response
    // body is decoded into a TrusteeCommentJson.
    @Post("/trusteeComment/{trusteeDiscussionId}/comments")
    public TrusteeCommentJson postComment(@Body TrusteeCommentJson body, @Path String trusteeDiscussionId)
            throws RestClientException;

    // Takes the new status as the request body and returns a different type,
    // TrusteeDiscussionStatusJson, decoded from the response.
    @Post("/trusteeDiscussion/{trusteeDiscussionId}/status")
    public TrusteeDiscussionStatusJson changeDiscussionStatus(@Path String trusteeDiscussionId, @Body TrusteeDiscussionStatus body);
}
