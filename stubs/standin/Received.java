// The stand-in servers' request lines: each stand-in server prints one line for each request it receives (the stand-in,
// the API or method and path, the body cut to 300 characters), so a run shows what reached the outside services.
package standin;

import okhttp3.mockwebserver.RecordedRequest;

public final class Received {

    private static final int BODY_CUT = 300;

    private Received() {
    }

    /** Prints "standin received what body", the body on one line and cut to 300 characters. */
    public static void print(String standin, String what, String body) {
        String text = body == null ? "" : body.replaceAll("\\s*\\R\\s*", " ").trim();
        if (text.length() > BODY_CUT) {
            text = text.substring(0, BODY_CUT) + "...";
        }
        System.out.println(standin + " received " + what + (text.isEmpty() ? "" : " " + text));
    }

    /** The line for an HTTP request: its method, path and body (read from a copy, so the stand-in still reads it). */
    public static void print(String standin, RecordedRequest request) {
        print(standin, request.getMethod() + " " + request.getPath(), request.getBody().clone().readUtf8());
    }
}
