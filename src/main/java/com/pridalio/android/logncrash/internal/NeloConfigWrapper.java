/*
 * Implements ConfigAnnotation by forwarding each getter to a fallback configuration when one is
 * given and returning built-in defaults otherwise. Only the server port also checks a local value
 * before it asks the fallback.
 */
package com.pridalio.android.logncrash.internal;

/**
 * Configuration that delegates to a fallback configuration and
 * returns defaults when there is none.
 */
public final class NeloConfigWrapper implements ConfigAnnotation {
	private ConfigAnnotation fallback;
	private int timeoutMillis;
	private int retryCount;
	private int sendInterval;

	private String collectorUrlOverride;
	private int serverPort;
	private String projectNameOverride;
	private String projectVersionOverride;
	private String logTypeOverride;
	private String logSourceOverride;
	private LogMode mode;
	private SendPolicy sendMode;

	public NeloConfigWrapper(ConfigAnnotation fallbackConfig) {
		this.timeoutMillis = 0;
		this.retryCount = 0;
		this.sendInterval = 0;

		this.collectorUrlOverride = null;
		// -1 means there is no override, so getServerPort falls through to the fallback or the
		// default.
		this.serverPort = -1;
		this.projectNameOverride = null;
		this.projectVersionOverride = null;
		this.logTypeOverride = null;
		this.logSourceOverride = null;
		this.mode = null;
		this.sendMode = null;

        fallback = fallbackConfig;
	}

	@Override
	public final Class annotationType() {
		return null;
	}

	@Override
	public final String getCollectorUrl() {
		// The getters below follow this pattern: they return the fallback's value whenever the
		// fallback is non-null, and otherwise the literal shown.
		return fallback != null
				? fallback.getCollectorUrl()
				: "log-collector.example";
	}

	@Override
	public final int getServerPort() {
		// A positive serverPort wins. Otherwise the method returns the fallback's port, or the
		// fixed default when there is no fallback.
		if (serverPort > 0) {
			return serverPort;
		} else {
			return fallback != null ? fallback.getServerPort() : 10006;
		}
	}

	@Override
	public final String getProjectName() {
		return fallback != null
				? fallback.getProjectName()
				: "__app_key__";
	}

	@Override
	public final String getProjectVersion() {
		return fallback != null
				? fallback.getProjectVersion()
				: "1.0.0";
	}

	@Override
	public final String getLogType() {
		return fallback != null
				? fallback.getLogType()
				: "logncrash-logType";
	}

	@Override
	public final String getLogSource() {
		return fallback != null
				? fallback.getLogSource()
				: "logncrash-logSource";
	}

	@Override
	public final LogMode getMode() {
		// Without a fallback the mode is LogMode.SLIENT and the send policy is SendPolicy.ALL,
		// which heldByPolicy never holds.
		return fallback != null
				? fallback.getMode()
				: LogMode.SLIENT;
	}

	@Override
	public final SendPolicy getSendMode() {
		return fallback != null
				? fallback.getSendMode()
				: SendPolicy.ALL;
	}

	@Override
	public final int getDialogIcon() {
		// The default icon is the platform alert icon; the dialog text and title default to 0.
		return fallback != null
				? fallback.getDialogIcon()
				: android.R.drawable.ic_dialog_alert;
	}

	@Override
	public final int getDialogText() {
		return fallback != null
				? fallback.getDialogText()
				: 0;
	}

	@Override
	public final int getDialogTitle() {
		return fallback != null
				? fallback.getDialogTitle()
				: 0;
	}

	@Override
	public final boolean isSendLogCatMain() {
		return fallback != null
				? fallback.isSendLogCatMain()
				: false;
	}

	@Override
	public final boolean isSendLogCatRadio() {
		return fallback != null
				? fallback.isSendLogCatRadio()
				: false;
	}

	@Override
	public final boolean isSendLogCatEvents() {
		return fallback != null
				? fallback.isSendLogCatEvents()
				: false;
	}

	@Override
	public final boolean isDebug() {
		return fallback != null
				? fallback.isDebug()
				: false;
	}

	@Override
	public final boolean isSendInitLog() {
		// Unlike the other flags, sending the init log defaults to true.
		return fallback != null
				? fallback.isSendInitLog()
				: true;
	}

    @Override
    public final String toString() {
        // Built from the getters, so it shows the effective values, including defaults.
        return "Nelo2Configuration{" +
				"\n" + "collectorUrl='" + this.getCollectorUrl() + '\'' +
                ", serverPort=" + this.getServerPort() +
                ", projectName='" + this.getProjectName() + '\'' +
                ", projectVersion='" + this.getProjectVersion() + '\'' +
                ", logType='" + this.getLogType() + '\'' +
                ", logSource='" + this.getLogSource() + '\'' +
                ", mode=" + this.getMode() +
                ", sendMode=" + this.getSendMode() +
                ", resDialogIcon=" + this.getDialogIcon() +
                ", resDialogText=" + this.getDialogText() +
                ", resDialogTitle=" + this.getDialogTitle() +
				", enableSendLogCatMain=" + isSendLogCatMain() +
				", enableSendLogCatEvents=" + isSendLogCatEvents() +
				", enableSendLogCatRadio=" + isSendLogCatRadio() +
				", debug=" + isDebug() +
				", sendInitLog=" + isSendInitLog() +
                '\n' + '}';
    }
}
