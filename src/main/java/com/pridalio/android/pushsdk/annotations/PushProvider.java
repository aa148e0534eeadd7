package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Push service provider names.
 * @see com.pridalio.android.pushsdk.PushType
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = {ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface PushProvider
{
	/**
	 * GCM provider
	 */
	String GCM = "GCM";

	/**
	 * FCM provider (same value as GCM)
	 */
	String FCM = "GCM";

	/**
	 * ADM provider
	 */
    String ADM = "ADM";

	/**
	 * Tencent provider
	 */
	String TENCENT = "TENCENT";

}
