/*
 * Names the identity values a push type carries; GcmProvider and TencentProvider pass these
 * strings to PushType.getIdentity to read the sender id, access id and access key.
 */
package com.pridalio.android.pushsdk.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Necessary parameters by push service provider of receiver.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(value = {ElementType.PARAMETER, ElementType.METHOD})
public @interface PushIdentityName {
	String SENDER_ID = "senderId";
	String ACCESS_ID = "accessId";
	String ACCESS_KEY = "accessKey";
}
