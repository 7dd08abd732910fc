/*
 * Configures a Spring RestTemplate with Jackson JSON conversion, WelvoRaErrorHandler for error
 * statuses and a request factory chosen by API level. Every outgoing request gets gzip, keep-alive
 * and language headers. It also gets a bearer token, the session cookie and the logon token, all
 * taken from the UserContext looked up through the Context. After a response is extracted, its
 * Set-Cookie headers are scanned for JSESSIONID. That value is stored back into the UserContext,
 * so the next request built by createRequest sends it. The UserContext is therefore shared state:
 * createRequest reads it and doExecute writes it.
 */
package br.welvora.app.rest;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.solmetia.core.data.UserContext;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.Assert;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class WelvoRaRestTemplate extends RestTemplate {

	private static final String TAG = "RestTemplate";

	private static final String LOGON_TOKEN_HEADER_KEY = "xx-sc-r";

	private static final String COOKIE_HEADER_KEY = "Cookie";

	private static final String SET_COOKIE_HEADER_KEY = "set-cookie";

	private static final String COOKIE_SESSION_ID = "JSESSIONID";

	private Context context;

	public WelvoRaRestTemplate(Context context) {
		this.context = context;
		this.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		this.setErrorHandler(new WelvoRaErrorHandler(context));

		defineRequestFactory();
	}

	private void defineRequestFactory() {
		// API 9 and above use the simple JDK-based factory with a 15 s connect timeout and a 30 s
		// read timeout. Older versions fall back to the HttpComponents factory, and no timeouts
		// are set on it here.
		if(Build.VERSION.SDK_INT >= 9){
			SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
			factory.setConnectTimeout(15000);
			factory.setReadTimeout(30000);
			this.setRequestFactory(factory);
		} else{
			this.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
		}

	}

	@Override
	protected ClientHttpRequest createRequest(URI url, HttpMethod method)
			throws IOException {

		ClientHttpRequest clientHttpRequest = super.createRequest(url, method);
		if (clientHttpRequest.getHeaders() != null) {
			clientHttpRequest.getHeaders().setAcceptEncoding(
					ContentCodingType.GZIP);
			clientHttpRequest.getHeaders().add("Connection", "Keep-Alive");
			clientHttpRequest.getHeaders().add("xx-sc-l", Locale.getDefault().getLanguage());
			// The bearer header is added only when a UserContext exists; the context is looked up
			// once for the check and again to read the jwt.
			if(UserContext.get(context) != null)
				clientHttpRequest.getHeaders().add("Authorization", "Bearer "+UserContext.get(context).jwt);

		}
		// Apply cookies session
		if (getUserContext().hasSessionId()) {
			// With no Cookie header yet, a single JSESSIONID=value pair is sent. Otherwise the
			// existing cookies are parsed, any cookie named JSESSIONID takes the stored session
			// id, and the header is rebuilt.
			if (!clientHttpRequest.getHeaders().containsKey(COOKIE_HEADER_KEY)) {
				clientHttpRequest.getHeaders().add(COOKIE_HEADER_KEY, sessionCookieToString(getCurrentSessionCookie()));
			} else {
				List<HttpCookie> cookies = extractCookies(clientHttpRequest
						.getHeaders().get(COOKIE_HEADER_KEY));
				for (HttpCookie httpCookie : cookies) {
					if (httpCookie.getName().equals(COOKIE_SESSION_ID)) {
						httpCookie.setValue(getUserContext().getSessionId());
					}
				}
				// Removing first leaves exactly one Cookie header, because add would append a
				// second value next to the old one.
				clientHttpRequest.getHeaders().remove(COOKIE_HEADER_KEY);
				clientHttpRequest.getHeaders().add(COOKIE_HEADER_KEY,
						cookieListToString(cookies));

			}
		}

		if (getUserContext().hasLogonToken()) {
			// set replaces any earlier value of the logon token header instead of appending to it.
			clientHttpRequest.getHeaders().set(LOGON_TOKEN_HEADER_KEY,
					getUserContext().getLogonToken());
		}

		return clientHttpRequest;
	}

	private String sessionCookieToString(HttpCookie sessionCookie) {

		return sessionCookie.getName() + "="
				+ sessionCookie.getValue();
	}

	private String cookieListToString(List<HttpCookie> cookies) {
		String cookie = "";
		for (HttpCookie httpCookie : cookies) {
			cookie += httpCookie.toString();
		}
		return cookie;
	}

	/**
	 * Extract the session information after doExecute has done already.
	 */
	@Override
	protected <T> T doExecute(URI url, HttpMethod method,
			RequestCallback requestCallback,
			ResponseExtractor<T> responseExtractor) throws RestClientException {
		Assert.notNull(url, "'url' must not be null");
		Assert.notNull(method, "'method' must not be null");
		ClientHttpResponse response = null;
		try {
			ClientHttpRequest request = createRequest(url, method);
			if (requestCallback != null) {
				requestCallback.doWithRequest(request);
			}
			response = request.execute();
			// Error statuses go to the error handler. It throws for client and server errors, and
			// for Unauthorized it clears the user and opens login. If the handler returns,
			// extraction still runs on the same response.
			if (!getErrorHandler().hasError(response)) {
				logResponseStatus(method, url, response);
			} else {
				handleResponseError(method, url, response);
			}
			if (responseExtractor != null) {
				// from here is the custom part
				T result = responseExtractor.extractData(response);
				// The session id is harvested only when an extractor is present and extraction
				// succeeded; with a null extractor, Set-Cookie headers are ignored.
				List<String> cookies = response.getHeaders().get(
						SET_COOKIE_HEADER_KEY);
				extractSessionId(cookies);
				return result;
			}
			else {
				return null;
			}
		}
		catch (IOException ex) {
			// Checked I/O errors and argument errors are both wrapped in Spring's
			// RestClientException, which is a runtime exception.
			throw new RestClientException("I/O error: " + ex.getMessage(), ex);
		} catch (IllegalArgumentException ex){
			throw new RestClientException("Illegal Argument error: " + ex.getMessage(), ex);
		}
		finally {
			// The response is closed on every path, including when the error handler or the
			// extractor throws.
			if (response != null) {
				response.close();
			}
		}
	}

	private void extractSessionId(List<String> cookies) {
		// Only the first JSESSIONID found is stored; when none is present, the stored session id
		// is left as it was.
		for (HttpCookie httpCookie : extractCookies(cookies)) {
			if (httpCookie.getName().equals(COOKIE_SESSION_ID)) {
				getUserContext().setSessionId(httpCookie.getValue());
				break;
			}
		}
	}

	private List<HttpCookie> extractCookies(List<String> cookies) {
		List<HttpCookie> httpCookies = new ArrayList<HttpCookie>();
		// A null header list yields an empty list, so callers loop without null checks; one header
		// value can parse into several cookies.
		if (cookies != null) {
			for (String cookie : cookies) {
				httpCookies.addAll(HttpCookie.parse(cookie));
			}
		}
		return httpCookies;
	}

	public HttpCookie getCurrentSessionCookie() {
		return new HttpCookie(COOKIE_SESSION_ID, getUserContext().getSessionId());
	}

	private void logResponseStatus(HttpMethod method, URI url,
			ClientHttpResponse response) {
		// The message is built only when DEBUG is loggable for this tag. An IOException while
		// reading the status is swallowed, so logging cannot fail the request.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			try {

				Log.d(TAG,
						method.name() + " request for \"" + url
								+ "\" resulted in " + response.getStatusCode()
								+ " (" + response.getStatusText() + ")");
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private void handleResponseError(HttpMethod method, URI url,
			ClientHttpResponse response) throws IOException {

		if (Log.isLoggable(TAG, Log.WARN)) {
			try {

				Log.w(TAG,
						method.name() + " request for \"" + url
								+ "\" resulted in " + response.getStatusCode()
								+ " (" + response.getStatusText()
								+ "); invoking error handler");
			} catch (IOException e) {
				// ignore
			}
		}
		// The handler is invoked after the warning, so the log line is written even when the
		// handler throws.
		getErrorHandler().handleError(response);
	}

	/**
	 * The context is looked up from the Context on every call rather than held in a field, and
	 * createRequest treats a null result as possible.
	 */
	public UserContext getUserContext(){
		return UserContext.get(context);
	}


}
