/*
 * Declares the upload client: a single POST that sends a multipart map to the temporary-document
 * endpoint and reads back the stored document as JSON. The template also runs
 * FileUploadHeadersAdderInterceptor on each request.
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
 * The form converter is the one that can write the MultiValueMap body, while Jackson reads the
 * DocumentJson reply.
 */
@Rest(converters = { 
    ByteArrayHttpMessageConverter.class, 
    FormHttpMessageConverter.class, 
    StringHttpMessageConverter.class, 
    MappingJacksonHttpMessageConverter.class }, interceptors = FileUploadHeadersAdderInterceptor.class)
public interface DocumentUploadService extends RestClientSupport, RestClientErrorHandling {

    void setRootUrl(String rootUrl);

    // RequiresHeader makes the implementation send Accept-Encoding only when a value for that name
    // has been stored.
    @Post("/document/uploadTempDocument")
    @RequiresHeader({ "Accept-Encoding" })
    DocumentJson uploadTempFile(@Body MultiValueMap uploadFile) throws RestClientException;
}
