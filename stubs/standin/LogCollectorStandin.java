// Stand-in for the Log & Crash collector (https://api-logncrash.cloud.pridalio.com): records each JSON log POSTed to it
// (the push SDK's audit log goes to /v2/log) and answers success.
package standin;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class LogCollectorStandin extends Dispatcher {

    /** Every log received, in order. */
    public final BlockingQueue<JSONObject> logs = new LinkedBlockingQueue<>();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        try {
            logs.add(new JSONObject(request.getBody().readUtf8()));
            return PushApiStandin.reply(true, 0, "SUCCESS", null);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }
}
