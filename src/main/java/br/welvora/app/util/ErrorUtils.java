/*
 * Picks the text to show for a failed HTTP call. On a 400 response whose body parses as a JSON
 * object with a "message" key, it returns that value. Any other status, a body that is not a JSON
 * object, a missing key or any exception while reading falls back to the given default.
 */
package br.welvora.app.util;

import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ErrorUtils {

    public static String ParseError(HttpClientErrorException e, String defaultMessage) {
        try {
            if (e.getStatusCode() == HttpStatus.BAD_REQUEST) {
                String responseBody = e.getResponseBodyAsString();
                JSONObject jsonBody = new JSONObject(responseBody);
                if (jsonBody.has("message")) {
                    return jsonBody.getString("message");
                }
            }
        } catch (Exception ignore) { }

        return defaultMessage;
    }
}
