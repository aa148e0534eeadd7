// Stand-in for the Facebook SDK's GraphResponse (the SDK can't be had here): a JSON answer or an error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject json;
    private final FacebookRequestError error;

    public GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "GraphResponse{json=" + json + ", error=" + (error == null ? null : error.getException().getMessage()) + "}";
    }
}
