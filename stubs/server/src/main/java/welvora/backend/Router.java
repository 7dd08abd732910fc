// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: the route table, "METHOD /path/{var}" patterns mapped to handlers.
package welvora.backend;

import java.util.ArrayList;
import java.util.List;

final class Router {
    interface Handler {
        /**
         * Returns what to send: a JsonElement, a Boolean/Number (as JSON), a String (text/plain),
         * a Raw (bytes) or null (empty 200).
         */
        Object handle(Call c) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;
        /** Errors go out as the plain message (text/plain), for callers that show the error body as it comes. */
        boolean plainErrors;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.open = open;
            this.handler = handler;
        }

        /** Number of literal segments matched, or -1. */
        int match(String[] path) {
            if (path.length != segments.length) return -1;
            int literal = 0;
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{")) continue;
                if (!s.equals(path[i])) return -1;
                literal++;
            }
            return literal;
        }

        void plainErrors() {
            plainErrors = true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** A route that needs a live session. */
    Route add(String method, String pattern, Handler h) {
        Route route = new Route(method, pattern, false, h);
        routes.add(route);
        return route;
    }

    /** A route anyone may call (login, sign-up, tracking...). */
    Route open(String method, String pattern, Handler h) {
        Route route = new Route(method, pattern, true, h);
        routes.add(route);
        return route;
    }

    /** The best match (most literal segments); its path values go into c.params. */
    Route find(String method, String[] path, Call c) {
        Route best = null;
        int bestScore = -1;
        for (Route r : routes) {
            if (!r.method.equals(method)) continue;
            int score = r.match(path);
            if (score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        if (best != null) {
            for (int i = 0; i < path.length; i++) {
                String s = best.segments[i];
                if (s.startsWith("{")) c.params.put(s.substring(1, s.length() - 1), path[i]);
            }
        }
        return best;
    }

    /** "/rest//a/b/" gives [rest, a, b]: empty segments (double or trailing slashes) are dropped. */
    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(Call.decode(s));
        }
        return out.toArray(new String[0]);
    }

    /** Bytes to send as they are. */
    static final class Raw {
        final byte[] bytes;
        final String contentType;
        final String fileName;

        Raw(byte[] bytes, String contentType, String fileName) {
            this.bytes = bytes;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.fileName = fileName;
        }
    }
}
