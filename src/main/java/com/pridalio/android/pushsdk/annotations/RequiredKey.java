package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Necessary key by push service provider of receiver.
 * @see PushProvider
 * @see OptionalKey
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface RequiredKey
{
	/**
	 * PushType
	 */
	String pushType() default "ALL";

	/**
	 * key type.
	 */
	Class parameterType();
}
