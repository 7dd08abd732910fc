package br.welvora.app.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start command (README: bash build/start.sh [EMAIL PASSWORD]): runs the app under Robolectric, the host
 * that stands in for a phone here, against the backend replacement from stubs/server, and reports the screen it
 * reaches. Arguments come as system properties: welvora.email, welvora.password, welvora.screenshot.
 */
public final class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
