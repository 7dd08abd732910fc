/*
 * Rest error handler that passes HTTP client and server errors (4xx and 5xx) back to the caller by
 * rethrowing them.
 */
package br.welvora.app.rest;

import android.content.Context;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public class BackgroundCallerExceptionHandler implements RestErrorHandler {
    Context rootContext;

    public BackgroundCallerExceptionHandler(Context context)
    {
        this.rootContext = context;
    }

    public void onRestClientExceptionThrown(NestedRuntimeException e)
    {
        // Any other NestedRuntimeException, such as a connection failure, returns here without
        // being rethrown.
        if ((e instanceof HttpServerErrorException) || (e instanceof HttpClientErrorException))
            throw e;
    }
}
