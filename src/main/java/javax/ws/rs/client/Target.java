/*
 * Declares a chainable builder for a request target: path, matrix, query and template parameter
 * methods each return a Target, and request yields an Invocation.Builder, optionally with accepted
 * response types as strings or MediaType values. getUri and getUriBuilder expose the address. The
 * throws clauses name NullPointerException and IllegalArgumentException for bad arguments.
 */
package javax.ws.rs.client;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

public interface Target {
	Target matrixParam(final String name, final Object... values) throws NullPointerException;
	Target path(final String path) throws NullPointerException;
	Target queryParam(final String name, final Object... values) throws NullPointerException;
	Target pathParam(final String name, final Object value) throws IllegalArgumentException, NullPointerException;
	Target pathParams(final Map<String, Object> templateValues) throws IllegalArgumentException, NullPointerException;
	Target queryParams(final MultivaluedMap<String, Object> parameters) throws IllegalArgumentException, NullPointerException;
	Invocation.Builder request();
	Invocation.Builder request(final String... acceptedResponseTypes);
	Invocation.Builder request(final MediaType... acceptedResponseTypes);
	Configuration configuration();
	URI getUri();
	UriBuilder getUriBuilder();
}
