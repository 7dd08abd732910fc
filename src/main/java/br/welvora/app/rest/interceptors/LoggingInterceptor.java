/*
 * Writes each outgoing request's URI and headers to the Android debug log, then passes the request
 * on unchanged. The body array is forwarded but never logged.
 */
package br.welvora.app.rest.interceptors;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingInterceptor implements ClientHttpRequestInterceptor {

    public static final String TAG = LoggingInterceptor.class.getSimpleName();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Logging runs before execution, so a request whose execution fails still appears in the
        // log.
        logRequest(request);
        return execution.execute(request, body);
    }

    private void logRequest(HttpRequest request) {
        Log.d(TAG, "Request Intercepted");
        Log.d(TAG, String.format("URI: %s", request.getURI()));
        Log.d(TAG, "Headers:");
        // Each header name is logged with its whole value list, e.g. "Accept: [application/json]".
        for (String key : request.getHeaders().keySet()) {
            Log.d(TAG, String.format("%s: %s", key, request.getHeaders().get(key)));
        }
    }
}
