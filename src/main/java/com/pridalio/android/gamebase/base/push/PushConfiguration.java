/*
 * Holds the push and ad-consent flags and the display language for push messages, all stored
 * through initialize.
 */
package com.pridalio.android.gamebase.base.push;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.ValueObject;

public class PushConfiguration extends ValueObject {
	public boolean pushEnabled;
	public boolean adAgreement;
	public boolean adAgreementNight;

	/** 푸시 메시지 표시 언어 설정 */
	public String displayLanguageCode;

	/**
	 * Private, so every instance comes from a public constructor that sets all four fields.
	 */
	private PushConfiguration() {
	}

	public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
		// Without a language argument, the language comes from LocaleUtil.getLanguage.
		this.initialize(pushEnabled, adAgreement, adAgreementNight, LocaleUtil.getLanguage());
	}

	/**
	 * 푸시 메시지 표시 언어를 설정한다.
	 * 
	 */
	public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
		// A null or empty code falls back to PushUtil.getDeviceLanguage, a different source from
		// the one the three-argument constructor uses.
		if (TextUtils.isEmpty(displayLanguageCode)) {
			this.initialize(pushEnabled, adAgreement, adAgreementNight, PushUtil.getDeviceLanguage());
		} else {
			this.initialize(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode);
		}
	}

	/**
	 * Package-private; stores all four values as given, with no check on the language code.
	 */
	void initialize(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
		this.pushEnabled = pushEnabled;
		this.adAgreement = adAgreement;
		this.adAgreementNight = adAgreementNight;
		this.displayLanguageCode = displayLanguageCode;
	}
}
