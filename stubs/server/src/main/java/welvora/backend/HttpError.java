// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: an error answer, sent as {"message": ..., "code": status} (or as the message alone on the
// routes marked plainErrors, whose callers show the error body as it comes).
package welvora.backend;

final class HttpError extends RuntimeException {
    final int status;

    HttpError(int status, String message) {
        super(message);
        this.status = status;
    }

    static HttpError bad(String message) {
        return new HttpError(400, message);
    }

    static HttpError notFound(String message) {
        return new HttpError(404, message);
    }

    static HttpError forbidden(String message) {
        return new HttpError(403, message);
    }

    /** A 400 unless the field is a non-blank string. */
    static String require(String value, String field) {
        if (value == null || value.trim().isEmpty()) throw bad(field + " is required");
        return value;
    }
}
