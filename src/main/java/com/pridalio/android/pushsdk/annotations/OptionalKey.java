/*
 * Marks a receiver field as an optional key with its value type and a default value; defaultValue
 * has no default, so each use must give one.
 */
package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Optional key of receiver.
 *
 * @see RequiredKey
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface OptionalKey
{
	/**
	 * key type.
	 */
	Class parameterType();

	String defaultValue();
}
