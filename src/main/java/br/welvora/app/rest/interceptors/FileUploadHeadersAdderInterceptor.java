/*
 * Adjusts the headers of each outgoing request for multipart file uploads before sending it. It
 * adds gzip and deflate to Accept-Encoding, forces a multipart form content type and then hands
 * the request on to the rest of the chain.
 */
package br.welvora.app.rest.interceptors;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class FileUploadHeadersAdderInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        // add appends rather than replaces, so an Accept-Encoding value already present stays next
        // to this one.
        headers.add("Accept-Encoding", "gzip, deflate");
        // Replaces any content type already set, except a multipart form type, which is kept with its parameters.
        MediaType current = headers.getContentType();
        // For example, multipart/form-data;boundary=abc passes includes and is left as it is,
        // while application/json or a missing type becomes plain multipart/form-data.
        if (current == null || !MediaType.MULTIPART_FORM_DATA.includes(current)) {
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        }
        return execution.execute(request, body);
    }
}
