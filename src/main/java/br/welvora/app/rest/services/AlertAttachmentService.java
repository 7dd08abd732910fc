/*
 * Declares the single upload endpoint for alert attachments, which AlertAttachmentService_
 * implements. The body is a multi-value form map sent with a multipart content type forced by
 * FileUploadHeadersAdderInterceptor. The JSON reply is read back as a DocumentJson, and setRootUrl
 * supplies the server address.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import io.solmetia.core.data.DocumentJson;

import org.androidannotations.rest.spring.annotations.Body;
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
 * The implementation registers the converters in this order, and RestTemplate tries them in list
 * order when writing the body and reading the reply.
 */
@Rest(converters = {ByteArrayHttpMessageConverter.class, FormHttpMessageConverter.class, StringHttpMessageConverter.class, MappingJacksonHttpMessageConverter.class}, interceptors = FileUploadHeadersAdderInterceptor.class)
public interface AlertAttachmentService extends RestClientSupport, RestClientErrorHandling {

    // RequiresHeader makes the implementation copy a stored Accept-Encoding value into the request
    // when one exists; the interceptor adds its own gzip, deflate entry either way.
    @Post("/alert/uploadAttachment")
    @RequiresHeader("Accept-Encoding")
    DocumentJson saveAttachment(@Body MultiValueMap multiVal) throws RestClientException;

    void setRootUrl(String rootUrl);
}
