package br.welvora.app.rest;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.welvora.app.authentication.login.LoginActivity;

import io.solmetia.core.data.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

/**
 *Customized ErrorHandler from Spring. This need to be done because we gonna treat the
 * Unauthorized case in session expiration in case other error case is like the delegated so Exception will occur.
 */
public class WelvoRaErrorHandler extends DefaultResponseErrorHandler {


	private static final String TAG = "WelvoRaErrorHandler";

	/**
	 * Charset for error bodies whose Content-Type names none.
	 */
	Charset utf8 = Charset.forName("UTF-8");

	private Context context;

	public WelvoRaErrorHandler(Context context){
		this.context = context;
	}
	
	/**
	 * Handles the error in the given response. This method is called when
	 * {@link #hasError(ClientHttpResponse)} returns {@code true}.
	 * <p>
	 * An Unauthorized response clears the user context and opens the login screen;
	 * client and server errors throw a {@link HttpClientErrorException} or
	 * {@link HttpServerErrorException}; any other status is only logged.
	 * @param response the response with the error
	 * @throws IOException            in case of I/O errors
	 */
	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		// 401 is matched before the series check because UNAUTHORIZED is also a CLIENT_ERROR and
		// would otherwise throw an HttpClientErrorException.
		HttpStatus status = response.getStatusCode();
		switch (status) {
		
		case UNAUTHORIZED:
            // No exception is thrown for 401, so the caller carries on after handleError returns.
            restartApplication();
			break;
		default:
			switch (status.series()) {
			case CLIENT_ERROR:
				handleErrorAsSuper(response);
				break;
			case SERVER_ERROR:
				handleErrorAsSuper(response);
				break;
			default:
				// Statuses that hasError flagged but that are neither 4xx nor 5xx are only logged
				// and never thrown.
				Log.e(TAG, "Unknown status code [" + status + "]");
				break;
			}
		}

	}

    /**
     * Clears the stored user data when any exists, then starts the login screen from the context
     * given to the constructor.
     */
    private void restartApplication() {
        UserContext userContext = UserContext.get(context);
        if (userContext != null){
           userContext.forget(context);
        }

        //Start Login Activity
        Intent mStartActivity = new Intent(context, LoginActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mStartActivity);
    }

    /**
	 * Handle the error in the given response with the given resolved status code.
	 * <p>
	 * The default implementation throws an {@link HttpClientErrorException} if the status code is
	 * {@link HttpStatus.Series#CLIENT_ERROR}, a {@link HttpServerErrorException} if it is
	 * {@link HttpStatus.Series#SERVER_ERROR}, and a {@link RestClientException} in other cases.
	 */
	public void handleErrorAsSuper(ClientHttpResponse response) throws IOException {
		HttpStatus statusCode = response.getStatusCode();
		MediaType contentType = response.getHeaders().getContentType();
		// Charset taken from the Content-Type; falls back to UTF-8 when the header or its charset
		// parameter is absent.
		Charset charset = (contentType != null ? contentType.getCharSet() : null);
		if (charset == null) {
			charset = utf8;
		}
		
		// The body is read before throwing so the exception carries it.
		byte[] body = getResponseBody(response);
		switch (statusCode.series()) {
		case CLIENT_ERROR:
			throw new HttpClientErrorException(statusCode, response.getStatusText(), body, charset);
		case SERVER_ERROR:
			throw new HttpServerErrorException(statusCode, response.getStatusText(), body, charset);
		default:
			throw new RestClientException("Unknown status code [" + statusCode + "]");
		}
	}

	/**
	 * Never throws and never returns null: a null stream or an I/O failure both yield an empty
	 * array.
	 */
	private byte[] getResponseBody(ClientHttpResponse response) {
		try {
			InputStream responseBody = response.getBody();
			if (responseBody != null) {
				return FileCopyUtils.copyToByteArray(responseBody);
			}
		}
		catch (IOException ex) {
			// ignore
		}
		return new byte[0];
	}

}
