/*
 * A log event with a body, level, type, source, session id and a map of extra string fields.
 * toJsonString flattens it into one JSON object, together with app and device data from a
 * LogRecord, and skips null or empty values. Extra fields are put last, so a field named like a
 * standard key replaces that key's value.
 */
package com.pridalio.android.logncrash.internal;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class NeloEvent{
	public String host = null;
	public String projectName = null;
	public String projectVersion = null;
	public String logType = null;
	public String logSource = null;
	public String body = null;
	/**
	 * Neither constructor sets this. toJsonString takes the send time from the LogRecord instead,
	 * and this field appears only in toString.
	 */
	public long sendTime = -1;
	public HashMap fields = null;
	public String logLevel = null;
	public String sessionId = null;
	private LogRecord logRecord = null;

	public NeloEvent() {
		this.fields = new HashMap();
	}

	public NeloEvent(String body, String logLevel, String logType, String logSource, LogRecord logRecord, String sessionId) {
		this.sessionId = sessionId;
		this.body = body;
		this.logLevel = logLevel;
		this.logType = logType;
		this.logSource = logSource;
		this.logRecord = logRecord;
		if (this.logRecord != null) {
			// Stamps the shared record, not this event, with the current time in milliseconds as
			// text.
			this.logRecord.sendTime = String.valueOf(System.currentTimeMillis());
		}

		if (fields == null) {
			fields = new HashMap();
		}
	}

	/**
	 * Lists the fields one per line for toString, with each value cast to String.
	 */
	private String fieldsToString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");

        for(String key : (Set<String>) fields.keySet()){
        	sb.append("\t");
        	sb.append("[ Key : " + key + " / Value : " + (String)fields.get(key));
        	sb.append(" ]\n");
        }

        sb.append("\n");
        return sb.toString();
    }

	@SuppressWarnings("unchecked")
	private static void putIfValid(HashMap params, String key, String value)
    {
        // Null or empty keys and values are dropped, so absent data never appears in the JSON as
        // an empty string.
        if (key == null || key.isEmpty()) {
            return;
        }

        if (value == null || value.isEmpty()) {
            return;
        }

        params.put(key, value);
    }

	public final String toJsonString(LogRecord config, int idx) {
		Log.e("NeloEvent", "[NeloEventToJSONString] start");
		Log.e("NeloEvent", "[NeloEventToJSONString]" + this.body);

		JSONObject obj;
        HashMap params = new HashMap();
        try {
            putIfValid(params, "body", this.body);

			putIfValid(params, "projectName", config.projectName);
			putIfValid(params, "SessionID", this.sessionId);
			putIfValid(params, "logVersion", config.logVersion);
			putIfValid(params, "projectVersion", config.projectVersion);
			putIfValid(params, "sendTime", String.valueOf(config.sendTime));
			// The host comes from NetworkUtils on each call, not from this event's host field.
			putIfValid(params, "host", NetworkUtils.getHost(config.context));
			putIfValid(params, "NetworkType", config.networkType);
			putIfValid(params, "logSource", this.logSource);
			putIfValid(params, "logType", this.logType);
			putIfValid(params, "logLevel", this.logLevel);

			putIfValid(params, "UserID", config.userId);
			putIfValid(params, "DeviceID", config.deviceId);
			putIfValid(params, "SdkVersion", config.sdkVersion);
			putIfValid(params, "DeviceModel", config.deviceModel);
			putIfValid(params, "Platform", config.platform);

			putIfValid(params, "CountryCode", config.countryCode);
			putIfValid(params, "Carrier", config.carrier);

			// -1 leaves out lncBulkIndex. LogSendThread passes -1 for bulk and file-saved events,
			// and a running index for buffered batches.
			if (idx != -1) {
				putIfValid(params, "lncBulkIndex", String.valueOf(idx));
			}

			if (this.fields == null) {
				this.fields = new HashMap();
			}

            for (Map.Entry entry : (Set<Map.Entry>) this.fields.entrySet()){
                // A non-String key or value fails the cast and sends control to the catch.
                putIfValid(params, (String) entry.getKey(), (String) entry.getValue());
            }

            obj = new JSONObject(params);

        } catch (Exception e) {
			Log.e("NeloEvent", "[NeloEventToJSONString] Could not parse malformed JSON");
        	params.clear();
            obj = new JSONObject(params);
        }

        return obj.toString();
	}

	/**
	 * Same effect as putField: empty ids or values are ignored, and an existing id is overwritten.
	 */
	public final void addField(String fieldId, String fieldValue){
		if(fields == null){
			fields = new HashMap();
		}

		if(TextUtils.isEmpty(fieldId) || TextUtils.isEmpty(fieldValue)){
			return;
		}

        fields.put(fieldId, fieldValue);
	}

	public final void putField(String fieldId, String fieldValue){
		if(fields == null){
			fields = new HashMap();
		}

		if(TextUtils.isEmpty(fieldId)){
			return;
		}

		if(TextUtils.isEmpty(fieldValue)){
			return;
		}

		fields.put(fieldId, fieldValue);
	}

	@Override
	public final String toString(){
		return new StringBuilder().append( "NeloEvent{\n" )
				.append("\thost='").append(this.host).append( "',\n" )
        		.append("\tprojectName='").append(this.projectName).append( "',\n" )
        		.append("\tprojectVersion='").append(this.projectVersion).append( "',\n" )
				.append("\tlogType='").append(this.logType).append( "',\n" )
				.append("\tlogSource='").append(this.logSource).append( "',\n" )
				.append("\tbody='").append(this.body).append( "',\n" )
				.append("\tsendTime=").append(this.sendTime).append( ",\n" )
				.append("\tfields=").append(fieldsToString())
				.append('}')
				.toString();
	}
}
