/*
 * Declares the calls that download attachments as raw bytes and upload them as multipart bodies,
 * for both discussions and comments. Every request passes through
 * FileUploadHeadersAdderInterceptor. The converter list lets one client handle bytes, form data,
 * text and JSON.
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

@Rest(converters = {
    ByteArrayHttpMessageConverter.class,
    FormHttpMessageConverter.class,
    StringHttpMessageConverter.class,
    MappingJacksonHttpMessageConverter.class}, interceptors = FileUploadHeadersAdderInterceptor.class)
public interface DiscussionAttachmentService extends RestClientSupport, RestClientErrorHandling {
	// Downloads accept any media type, since the body is kept as a byte array rather than parsed;
	// the index is passed as a string path segment.
	@Get("/discussion/download/{discussionId}/{attachmentIndex}")
    @Accept("*/*")
	byte[] getAttachment(@Path String discussionId, @Path String attachmentIndex) throws RestClientException;
	// Uploads send a MultiValueMap written through the form converter. They require an
	// Accept-Encoding header that comes from the client's stored headers rather than from an
	// argument.
	@Post("/discussion/uploadAttachment")
    @RequiresHeader("Accept-Encoding")
	AttachmentJson saveAttachment(@Body MultiValueMap body) throws RestClientException;
	// Same byte download as getAttachment, keyed by comment id instead of discussion id.
	@Get("/comment/download/{commentId}/{attachmentIndex}")
    @Accept("*/*")
	byte[] getAttachmentFromComment(@Path String commentId, @Path String attachmentIndex) throws RestClientException;
	@Post("/comment/uploadAttachment")
    @RequiresHeader("Accept-Encoding")
	AttachmentJson saveAttachmentForComment(@Body MultiValueMap body) throws RestClientException;
	void setRootUrl(String rootUrl);
}
