/*
 * Declares four page type code strings on a source-retained annotation. DEFAULT_TYPE has the same
 * value as WebPageIntent.DEFAULT_PAGE_TYPE.
 */
package com.pridalio.android.gamebase.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Page type codes of a web page.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WebPageType {
    String DEFAULT_TYPE = "DEFAULT";
    String DEFAULT_HTML_TYPE = "DEFAULT_HTML";
    String URL_TYPE = "URL";
    String URL_PARAM_TYPE = "URL_PARAM";
}
