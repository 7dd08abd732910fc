package javax.ws.rs.client;

import javax.ws.rs.core.Response;

/**
 * Runtime exception wrapping {@link Response} instance.
 *
 * @see Invocation
 */
public class InvocationException extends ClientException{
	/**
	 * Fixed so serialized forms stay compatible while the class changes.
	 */
	private static final long serialVersionUID= -8551966770517714263L;

	/**
	 * Wrapped response instance. The response could be {@code null}.
	 */
	private final transient Response response;

	/**
	 * Create a new client runtime exception with a given detailed message.
	 *
	 * @param message detailed message of this client runtime exception.
	 */
	public InvocationException(String message) {
		super(message);

		this.response= null;
	}

	/**
	 * Create a new client runtime exception with a given detailed message
	 * and a given root cause. The response will remain {@code null}.
	 *
	 * @param message detailed message of this client runtime exception.
	 * @param cause root cause of this client runtime exception.
	 */
	public InvocationException(String message, Throwable cause) {
		super(message, cause);

		this.response= null;
	}

	/**
	 * Create a new client runtime exception wrapping the supplied
	 * response instance. The response is buffered by this constructor.
	 *
	 * @param response server response instance to be wrapped.
	 */
	public InvocationException(Response response) {
		this(response, true);
	}

	/**
	 * Create a new client runtime exception wrapping the supplied
	 * response instance. Allows to specify whether the response
	 * should be buffered, or not.
	 *
	 * @param response server response instance to be wrapped.
	 * @param bufferEntity {@code buffer response entity} if {@code true}, noop otherwise.
	 */
	public InvocationException(Response response, boolean bufferEntity) {
		// The response is dereferenced for the message, so a null response throws
		// NullPointerException here. The (String, Response) constructors accept null.
		super(response.toString());
		if (bufferEntity) {
			response.bufferEntity();
		}

		this.response= response;
	}

	/**
	 * Create a new client runtime exception with a given detailed message
	 * wrapping the supplied response instance. A non-null response is
	 * buffered by this constructor.
	 *
	 * @param message detailed message of this client runtime exception.
	 * @param response server response instance to be wrapped.
	 */
	public InvocationException(String message, Response response) {
		this(message, response, true);
	}

	/**
	 * Create a new client runtime exception with a given detailed message
	 * wrapping the supplied response instance. Allows to specify whether
	 * the response should be buffered, or not.
	 *
	 * @param message detailed message of this client runtime exception.
	 * @param response server response instance to be wrapped.
	 * @param bufferEntity {@code buffer response entity} if {@code true}, noop otherwise.
	 */
	public InvocationException(String message, Response response, boolean bufferEntity) {
		super(message);
		// The null check lets a message-only exception carry no response without failing.
		if (bufferEntity && response != null) {
			response.bufferEntity();
		}

		this.response= response;
	}

	/**
	 * Get the response associated with this exception.
	 *
	 * @return response associated with this exception. The method may
	 *     return {@code null} if no response has been specified.
	 */
	public Response getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "InvocationException{" +
			"message=" + getMessage() +
			", response=" + response +
			'}';
	}
}
