/*
 * Declares the picture upload client: three POST endpoints, each taking a form map that holds the
 * picture and returning the server's reply as plain text. Its converters handle byte arrays, form
 * data and strings rather than JSON, and FileUploadHeadersAdderInterceptor runs on every request.
 */
package br.welvora.app.rest.services;

import br.welvora.app.rest.interceptors.FileUploadHeadersAdderInterceptor;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

@Rest(converters = { ByteArrayHttpMessageConverter.class, FormHttpMessageConverter.class, StringHttpMessageConverter.class }, interceptors = { FileUploadHeadersAdderInterceptor.class })
@Accept("text/plain")
public interface PhotoUploadService extends RestClientSupport, RestClientErrorHandling {

    void setRootUrl(String rootUrl);

    // @RequiresHeader marks Accept-Encoding as a header that this call sends only when a value for
    // it is available.
    @Post("/trusteeDiscussion/uploadPicture")
    @RequiresHeader("Accept-Encoding")
    String saveTrusteeDiscussionPicture(
            @Body MultiValueMap picture) throws RestClientException;

    @Post("/lobby/uploadPicture")
    @RequiresHeader("Accept-Encoding")
    String saveLobbyAuthPicture(
            @Body MultiValueMap picture) throws RestClientException;

    @Post("/user/uploadPicture")
    @RequiresHeader("Accept-Encoding")
    String updateUserPicture(
            @Body MultiValueMap picture) throws RestClientException;
}
