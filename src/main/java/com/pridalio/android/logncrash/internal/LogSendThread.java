/*
 * Background sender that moves queued events to the collector as JSON arrays. Its first loop pass
 * fetches remote settings through NetworkInsightSender and copies the crash, session and default
 * enable flags into static fields. It also reloads saved events from file into the outgoing queue
 * and starts NetworkInsightSender. It then drains the outgoing queue in batches of about 1 MiB
 * until that queue is empty, and after that calls sendQueuedEvents in an endless loop. Before each
 * batch, heldByPolicy may keep events queued or move them to file. Each batch gets a connector
 * from ConnectorFactory and closes it afterwards.
 */
package com.pridalio.android.logncrash.internal;

import android.os.SystemClock;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

final class LogSendThread extends Thread {
	private ConnectorFactory connectorFactory = null;
	private LogQueue logQueue = null;
	private NeloTransport sendContext = null;

	private int maxCountEntries = 1000;
	private boolean paused = false;
	/**
	 * Maps a dedup key to how often it was seen after the first time. updateSendCount keeps its
	 * size near maxCountEntries.
	 */
	private HashMap sendCounts = null;
	private boolean dedupEnabled = true;
	private boolean initialized = false;
	private boolean bulkDone = false;
	public volatile boolean stopRequested = false;
	private NetworkInsightSender networkInsight = null;

	/**
	 * These flags are set from the remote settings during initialization and read by
	 * checkSendCondition.
	 */
	private static boolean crashSendEnabled;
	private static boolean sessionSendEnabled;
	private static boolean defaultSendEnabled;

	public static boolean crashSessionEnabled;

	public LogSendThread(LogQueue queue, NeloTransport transport, String sessionId) {
		sendCounts = new HashMap();
		logQueue = queue;
		sendContext = transport;

		networkInsight = new NetworkInsightSender(sendContext.config, transport, sessionId);

		String collectorAddress = transport.config.collectorAddr;
		int port = transport.config.collectorPort;

		synchronized(this) {
			if (connectorFactory != null) {
				return;
			}

            // An empty or missing collector address, or a non-positive port, is replaced by a
            // fixed default before the factory is built.
            if (collectorAddress == null || collectorAddress.length() <= 0){
				collectorAddress = "127.0.0.1";
			}

			if (port <= 0){
				port = 10006;
			}

			connectorFactory = new ConnectorFactory(collectorAddress, port, Charset.forName("UTF-8"), 10000, "thrift");
		}
	}

	private int getSendCount(String key) {
		int count = 0;

		// Missing keys and an empty key both count as 0, and a failed cast is swallowed with the
		// same result.
		if (sendCounts == null || key.isEmpty()) {
			return count;
		}

		try {
			if (sendCounts.containsKey(key)) {
				count = (Integer)sendCounts.get(key);
			}
		} catch (Exception e) {}

		return count;
	}

	/**
	 * Sends one batch of buffered events. run calls this repeatedly once the bulk phase has
	 * finished; the half-second pause lets events accumulate first.
	 */
	private void sendQueuedEvents() {
		// 일정 시간을 Buffer에 Log하도록 한다.
		SystemClock.sleep(500);
		if (stopRequested) {
			return;
		}

		// The size is read once, so at most this many events are taken even if more arrive during
		// the loop.
		int bufferSize = logQueue.bufferedSize();
		if (bufferSize <= 0){
			return;
		}
		if (heldByPolicy(false, bufferSize)) {
			return;
		}

		String msgSize = "message size : " + bufferSize;

		Connector connector = null;
		StringBuffer sb = new StringBuffer(2 * 1024 * 1024);
		NeloEvent event = null;
		String sessionId = this.sendContext.config.sessionId;
		int totalBytes = 0;
		int sessionCount = 0;
		for (int i = 0; i < bufferSize; i++) {
			event = logQueue.takeBuffered();
			if (!checkSendCondition(event)) {
				continue;
			}
			sb.append(sb.length() == 0 ? "[" : ",");
			event.sessionId = sessionId;
			// The index is i plus the number of session events inserted so far. A crash at i=0
			// gets 0, its session event gets 1, and the event at i=1 then gets 2. Events rejected
			// by the filter still use up an i, so the indices can have gaps.
			String eventJSON = event.toJsonString(this.sendContext.config, i + sessionCount);
			totalBytes += eventJSON.getBytes().length;
			sb.append(eventJSON);

			// Crash Log, Session Log 전송 처리
			if (crashSessionEnabled
					&& (event.logType.equals("HANDLED") || event.logType.equals("CRASH"))
					&& sessionSendEnabled) {
				sessionCount++;
				try {
					sb.append(",");
					// A fresh upper-case UUID becomes the config's session, so each later event in
					// this batch and in later batches carries the new session id.
					sessionId = CommonUtils.formatUuid(UUID.randomUUID(), "-");
					sessionId = sessionId.toUpperCase();
					this.sendContext.config.sessionId = sessionId;
					NeloEvent sessionEvent = this.sendContext.createThriftEvent(CommonUtils.encodeMessage("Session created", "Log"), "INFO", System.currentTimeMillis(), null);
					sessionEvent.logType = "SESSION";
					sb.append(sessionEvent.toJsonString(this.sendContext.config, i + sessionCount));
				} catch (Exception e) {
					Log.e("LOGNCRASH", "[sendInteranl] : " + e.getMessage());
				}
			}

			// Only regular events count toward the 2 MiB limit, and it is checked after appending.
			// A batch can therefore exceed the limit by its last event and that event's session
			// event.
			if (totalBytes > 2 * 1024 * 1024) {
				break;
			}
		}

		// If every event was filtered out, nothing is sent and no connector is requested.
		if (sb.length() == 0) {
			return;
		}
		sb.append("]");

		try {
			connector = connectorFactory.getConnector();
			String s = sb.toString();
			String log = "[NeloHttpTransport] : " + s;
			if (connector != null && !s.isEmpty()) {
				connector.send(s);
			} else {
				Log.e("LOGNCRASH", "[NeloHttpTransport] get connector failed ");
			}

		} catch (Exception e) {
			Log.e("LOGNCRASH", "[NeloHttpTransport] connectorFactory connection Exception : " + e.toString());
		}

		// The connector is closed after each batch, even when the send threw.
		if (connector != null) {
			connector.close();
		}
	}

	/**
	 * 전송 정책(NeloLog.getLogFilter()): ALL이 아니고 Wi-Fi를 사용하고 있지 않으면 전송하지 않는다.
	 * ONLY_WIFI_WITH_FILE_SAVE는 큐의 이벤트를 파일에 저장하고, ONLY_WIFI_WITHOUT_FILE_SAVE는 큐에서 기다리게 한다.
	 */
	private boolean heldByPolicy(boolean outgoing, int size) {
		SendPolicy policy = NeloLog.getLogFilter();
		if (policy == SendPolicy.ALL || "WIFI".equals(NetworkUtils.getNetworkType(sendContext.config.context))) {
			return false;
		}
		// Outgoing events saved here are reloaded from file on the next initialization. Buffered
		// events that fail checkSendCondition are dropped rather than saved. Saved events carry no
		// bulk index because -1 is passed.
		if (policy == SendPolicy.ONLY_WIFI_WITH_FILE_SAVE) {
			FileHandler fH = new FileHandler(null, logQueue, sendContext.config.host, sendContext.config.projectName);
			for (int i = 0; i < size; i++) {
				NeloEvent event = outgoing ? logQueue.pollOutgoing() : logQueue.takeBuffered();
				if (outgoing || checkSendCondition(event)) {
					fH.appendLogLine(event.toJsonString(sendContext.config, -1));
				}
			}
		}
		return true;
	}

	/**
	 * Below maxCountEntries this just overwrites the key's count, because the put at the end
	 * follows the remove. At the limit it sorts the keys by count, lowest first, and drops the
	 * lower half. With 1000 entries, the 500 least repeated keys go before the new key is stored.
	 */
	private void updateSendCount(String key, int count) {
		int size = sendCounts == null ? 0 : sendCounts.size();
		if (sendCounts == null || key.isEmpty()) {
			return;
		}

		if(size < maxCountEntries) {
			if (count != 0) {
				sendCounts.remove(key);
			}
		} else {
			// 값이 작은 순으로 정렬한 뒤 절반을 제거
			HashMap tmap = sendCounts;
			ArrayList mapKeys = new ArrayList();
			mapKeys.addAll(tmap.keySet());
			Collections.sort(mapKeys, new ValueComparator(tmap));
			Iterator iterator = mapKeys.iterator();
			int totalSize = sendCounts.size();
			ArrayList trimKeys = new ArrayList();
			for(int i = 0; i < totalSize / 2; i++) {
				trimKeys.add(iterator.next());
			}

			for (int i = 0; i < trimKeys.size(); i++) {
				sendCounts.remove(trimKeys.get(i));
			}

			// If halving still leaves the map at the limit, the map is emptied.
			if(sendCounts.size() >= maxCountEntries) {
				sendCounts.clear();
			}
		}

		sendCounts.put(key, count);
	}

	private boolean checkDuplicate(NeloEvent event) {
		// The key joins body, level and type, so a null part appears as the text null. The first
		// time a key is seen, it is stored with count 0 and the method returns true. Each repeat
		// raises the count and returns false. A message is therefore sent once while its key stays
		// in the map, and can be sent again after trimming evicts the key.
		String key = event.body + event.logLevel + event.logType;
		boolean add = false;

		do {
			if (key == null) {
				break;
			}

			if (sendCounts != null && !key.isEmpty()) {
				if (sendCounts.containsKey(key)){
					updateSendCount(key, getSendCount(key) + 1);
				} else {
					add = true;
				}
			} else {
				add = true;
			}

			if (add) {
				updateSendCount(key, getSendCount(key));
				return add;
			}
		} while(false);

		return false;
	}

	private boolean checkSendCondition(NeloEvent event) {
		boolean sendAvailable = false;

		try {
			// Crash-type and default events are deduplicated when dedupEnabled is set; session
			// events never are. Any exception, such as a null event or null type, makes the event
			// unsendable.
			if ((event.logType.equals("HANDLED") || event.logType.equals("CRASH")) && crashSendEnabled) {
				if (dedupEnabled) {
					sendAvailable = checkDuplicate(event);
				} else {
					sendAvailable = true;
				}
			} else if (event.logType.equals("SESSION") && sessionSendEnabled) {
				sendAvailable = true;
			} else if (defaultSendEnabled && !event.logType.matches("HANDLED|CRASH|SESSION")) {
				if (dedupEnabled){
					sendAvailable = checkDuplicate(event);
				} else {
					sendAvailable = true;
				}
			}
		} catch (Exception ex) {
			Log.e("LOGNCRASH", "[LogSendThread] checkSendCondition error occur : " + ex);
			sendAvailable = false;
		}

		return sendAvailable;
	}

	public final void setDedupEnabled(boolean enabled) {
		this.dedupEnabled = enabled;
	}

	@Override
	public final void run() {
		while (true) {
			if (!this.initialized) {
				String url = null;
				// The settings base URL depends on whether the collector address equals one fixed
				// value.
				if (networkInsight.config.collectorAddr.equals("http://203.0.113.10:80/v2/log")) {
					url = "http://203.0.113.20:10092";
				} else {
					url = "http://config.example";
				}

				networkInsight.settingsUrl = networkInsight.buildSettingsUrl(url);
				networkInsight.urls = new LinkedList();
				networkInsight.performanceSize = 0;
				networkInsight.sentCount = 0;
				String msg = "NetworkInsight url : " + networkInsight.settingsUrl;
				networkInsight.fetchSettings();

				crashSendEnabled = networkInsight.crashEnabled;
				sessionSendEnabled = networkInsight.sessionEnabled;
				defaultSendEnabled = networkInsight.logEnabled;

				try {
					// Saved events are loaded before the bulk phase starts, so they are sent in
					// that phase.
					FileHandler fH = new FileHandler(null, logQueue, sendContext.config.host, sendContext.config.projectName);
					fH.loadSavedEvents(sendContext.config);
				} catch (Exception ex) {
					Log.e("LOGNCRASH", "[File] load from file error occur : " + ex.getMessage());
				}

				networkInsight.start();
				this.initialized = true;
				continue;
			}

			// bulkDone is never reset in this class, so the outgoing queue is drained only in this
			// startup phase.
			if (!this.bulkDone) {
				SystemClock.sleep(500L);
				int size = this.logQueue.outgoingSize();
				if (size == 0) {
					this.bulkDone = true;
					continue;
				}
				if (heldByPolicy(true, size)) {
					continue;
				}

				Connector connector = null;
				StringBuffer sb = new StringBuffer(1 * 1024 * 1024);
				int totalBytes = 0;

				// Brackets and commas are placed by index, so three events give [a,b,c]. When the
				// 1 MiB limit is passed, the array is closed early and the rest stay in the queue
				// for the next pass.
				for (int i = 0; i < size; i++) {
					if (i == 0) {
						sb.append("[");
					}

					NeloEvent event = this.logQueue.pollOutgoing();
					String eventJSON = event.toJsonString(this.sendContext.config, -1);
					totalBytes += eventJSON.getBytes().length;
					sb.append(eventJSON);
					if (totalBytes > 1 * 1024 * 1024) {
						sb.append("]");
						break;
					}
					sb.append(i < size - 1 ? "," : "]");
				}

				try {
					connector = this.connectorFactory.getConnector();
					String s = sb.toString();
					if (connector != null && !s.isEmpty()) {
						connector.send(s);
					} else {
						Log.e("LOGNCRASH", "[NeloHttpTransport] get connector failed ");
					}

				} catch (Exception e) {
					Log.e("LOGNCRASH", "[NeloHttpTransport] connectorFactory connection Exception : " + e.toString());
				}

				if (connector != null) {
					connector.close();
				}
			} else {
				this.sendQueuedEvents();
			}
		}
	}
}
