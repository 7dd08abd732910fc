/*
 * Declares downloads and uploads of trustee discussion, comment and category attachments. The
 * three downloads accept any media type and return the raw response bytes. The two uploads post a
 * MultiValueMap body and decode the JSON reply into AttachmentJson. Every request passes through
 * FileUploadHeadersAdderInterceptor and the four listed converters.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

/**
 * Order matters here. The byte-array converter comes first so byte[] responses are read raw, the
 * form converter can write the MultiValueMap upload bodies, and Jackson reads AttachmentJson.
 */
@Rest(converters = {
    ByteArrayHttpMessageConverter.class, 
    FormHttpMessageConverter.class, 
    StringHttpMessageConverter.class, 
    MappingJacksonHttpMessageConverter.class
}, interceptors = {
        FileUploadHeadersAdderInterceptor.class
})
public interface TrusteeDiscussionAttachmentService
    extends RestClientSupport, RestClientErrorHandling
{

    @Accept("*/*")
    @Get("/trusteeDiscussion/download/{trusteeDiscussionId}/{attachmentIndex}")
    byte[] getAttachment(@Path String trusteeDiscussionId, @Path String attachmentIndex)
        throws RestClientException;

    @Accept("*/*")
    @Get("/trusteeComment/download/{trusteeCommentId}/{attachmentIndex}")
    byte[] getCommentAttachment(@Path String trusteeCommentId, @Path String attachmentIndex)
        throws RestClientException;

    @Accept("*/*")
    @Get("/trusteeDiscussionCategory/download/{trusteeDiscussionCategoryId}")
    byte[] getTrusteeCategoryAttachment(@Path String trusteeDiscussionCategoryId)
            throws RestClientException;

    // @RequiresHeader means the implementation copies a stored Accept-Encoding value into this
    // request when one is present.
    @Post("/trusteeDiscussion/uploadAttachment")
    @RequiresHeader("Accept-Encoding")
    AttachmentJson saveAttachment(@Body MultiValueMap map)
        throws RestClientException;

    @Post("/trusteeComment/uploadAttachment")
    @RequiresHeader("Accept-Encoding")
    AttachmentJson saveCommentAttachment(@Body MultiValueMap map)
        throws RestClientException;

    void setRootUrl(String rootUrl);
}
