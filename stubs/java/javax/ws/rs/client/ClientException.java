// Replaces javax.ws.rs.client.ClientException of the early JAX-RS 2.0 client API, which the project's
// own javax/ws/rs/client files extend and no served JAX-RS jar holds: a runtime exception with a
// message and an optional cause.
package javax.ws.rs.client;

public class ClientException extends RuntimeException {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
