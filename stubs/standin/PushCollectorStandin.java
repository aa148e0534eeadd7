// Stand-in for the push collector (https://collector-push.pushcloud.example): records each
// POST /push/v2.0/appkeys/{appKey}/message-delivery-receipts body. While refusing it answers 503 and keeps nothing.
package standin;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * While setRefusing(true) holds, each matching POST is counted in refused and answered 503;
 * otherwise a parseable body joins receipts and gets PushApiStandin's success reply.
 */
public final class PushCollectorStandin extends Dispatcher {

    /** Every receipt accepted, in order. */
    public final BlockingQueue<JSONObject> receipts = new LinkedBlockingQueue<>();
    /** Receipts refused while refusing. */
    public final AtomicInteger refused = new AtomicInteger();
    private volatile boolean refusing;

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Received.print("PushCollectorStandin", request);
        if (!"POST".equals(request.getMethod())
                || !request.getPath().matches("/push/v2\\.0/appkeys/[^/?]+/message-delivery-receipts")) {
            return new MockResponse().setResponseCode(404);
        }
        if (refusing) {
            refused.incrementAndGet();
            return new MockResponse().setResponseCode(503);
        }
        try {
            receipts.add(new JSONObject(request.getBody().readUtf8()));
            return PushApiStandin.reply(true, 0, "SUCCESS", null);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }
}
