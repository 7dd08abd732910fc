/*
 * Declares the contract for resident discussion attachments: downloading one as raw bytes and
 * uploading one as a form, with ResidentAttachmentService_ as the implementation. Its converter
 * list covers byte arrays, forms, plain text and JSON. FileUploadHeadersAdderInterceptor is
 * attached to every request the client makes.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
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

@Rest(converters={ByteArrayHttpMessageConverter.class, FormHttpMessageConverter.class, StringHttpMessageConverter.class, MappingJacksonHttpMessageConverter.class}, interceptors={FileUploadHeadersAdderInterceptor.class})
public abstract interface ResidentAttachmentService
  extends RestClientSupport, RestClientErrorHandling
{
  // Accepts any media type, because the bytes are returned unparsed whatever content type the
  // server reports.
  @Get("/residentDiscussion/download/{residentDiscussionId}/{attachmentIndex}")
  @Accept("*/*")
  public abstract byte[] getAttachment(@Path String residentDiscussionId, @Path String attachmentIndex)
    throws RestClientException;
  
  // The Accept-Encoding header is sent only when a value for it is available, and the multipart
  // map becomes the request body.
  @RequiresHeader({"Accept-Encoding"})
  @Post("/residentDiscussion/uploadAttachment")
  public abstract MessageAttachment saveAttachment(@Body MultiValueMap attachment)
    throws RestClientException;

  public abstract void setRootUrl(String rootUrl);
}
