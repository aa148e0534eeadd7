package com.pridalio.android.gamebase.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation kept only in source code.
 *  - Discarded by the compiler, not available at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceRetained {
}
