package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;

import com.pridalio.android.gamebase.base.web.ProtocolHandler;

/**
 * Intent carrying the parameters of a web page screen.
 */
public class WebPageIntent extends Intent {

    /** Web page URL to load */
    public static final String KEY_URL = "url";
    /** Screen Orientation */
    public static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    /** Layout resource Id */
    public static final String KEY_LAYOUT_RESOURCE_ID = "layout_resource_id";
    /** Title */
    public static final String KEY_TITLE_TEXT = "title_text";
    /** Is back button visible */
    public static final String KEY_BACK_BUTTON_VISIBLE = "back_button_visible";
    /** Protocols defined in web page and processed by the application instead */
    @Deprecated
    public static final String KEY_WEB_PROTOCOLS = "web_protocols";
    /** Html string to load */
    public static final String KEY_HTML_STRING = "html_string";
    /** Navigation bar color */
    public static final String KEY_NAVIGATION_BAR_COLOR = "navigation_bar_color";
    /** Navigation bar height */
    public static final String KEY_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    /** Back button image resource Id */
    public static final String KEY_BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
    /** Close button image resource Id */
    public static final String KEY_CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";
    /** Gamebase debug mode */
    public static final String KEY_IS_GAMEBASE_DEBUG_MODE = "isGamebaseDebugMode";
    /** Page type code */
    public static final String KEY_PAGE_TYPE_CODE = "page_type_code";
    /** Default Page Type Code */
    public static final String DEFAULT_PAGE_TYPE = "DEFAULT";

    /**
     * Empty intent; every getter below returns its given default, or null for strings, until the
     * matching setter has run.
     */
    public WebPageIntent() {
        super();
    }

    public WebPageIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    /**
     * Copies action, data, component and extras, so a received intent can be wrapped to use the
     * typed getters.
     */
    public WebPageIntent(Intent intent) {
        super(intent);
    }

    /**
     * The default is used only when the key is absent; a layout id of 0 that was put explicitly
     * comes back as 0.
     */
    public int getLayoutResourceId(int defaultLayoutResourceId) {
        return getIntExtra(KEY_LAYOUT_RESOURCE_ID, defaultLayoutResourceId);
    }

    public String getUrl() {
        return getStringExtra(KEY_URL);
    }

    /**
     * 웹 페이지의 Custom URL scheme을 처리할 {@link ProtocolHandler} 설정.
     *
     * @param webProtocols protocol handler
     *
     * @see com.pridalio.android.gamebase.base.web.ProtocolHandler
     */
    @Deprecated
    public void setWebProtocols(ProtocolHandler webProtocols) {
        // Stored as a Parcelable extra, so the handler's state reaches the web page screen only
        // through its writeToParcel and CREATOR.
        putExtra(KEY_WEB_PROTOCOLS, webProtocols);
    }

    /**
     * WebView에 열 URL 설정.
     *
     * @param url url string.
     */
    public void setUrl(String url) {
        putExtra(KEY_URL, url);
    }

    public boolean isBackButtonVisible(boolean defaultVisibility) {
        return getBooleanExtra(KEY_BACK_BUTTON_VISIBLE, defaultVisibility);
    }

    public String getTitleText() {
        return getStringExtra(KEY_TITLE_TEXT);
    }

    /**
     * Web page layout resource Id
     *
     * @param layoutResourceId web page layout resource Id
     */
    public void setLayoutResourceId(@LayoutRes int layoutResourceId) {
        putExtra(KEY_LAYOUT_RESOURCE_ID, layoutResourceId);
    }

    /**
     * setTitleText
     *
     * Web page title setting
     *
     * @param titleText title to display on the web page screen
     */
    public void setTitleText(String titleText) {
        putExtra(KEY_TITLE_TEXT, titleText);
    }

    /**
     * setBackButtonVisible
     *
     * Back button visibility setting
     *
     * @param visibility back button visibility {true:visible, false:gone}
     */
    public void setBackButtonVisible(boolean visibility) {
        putExtra(KEY_BACK_BUTTON_VISIBLE, visibility);
    }

    /**
     * Returns the default only when no orientation was put.
     */
    public int getScreenOrientation(int defaultScreenOrientation) {
        return getIntExtra(KEY_SCREEN_ORIENTATION, defaultScreenOrientation);
    }

    public String getHtmlString() {
        return getStringExtra(KEY_HTML_STRING);
    }

    /**
     * setHtmlString
     *
     * Web HTML string display setting
     *
     * @param htmlString Web HTML string to display in WebView
     */
    public void setHtmlString(String htmlString) {
        putExtra(KEY_HTML_STRING, htmlString);
    }

    /**
     * 디버그 모드 설정
     *
     * @param isGamebaseDebugMode 디버그 모드 설정. true: 디버그 모드 false: 디버그 모드 아님
     */
    public void setGamebaseDebugMode(boolean isGamebaseDebugMode) {
        putExtra(KEY_IS_GAMEBASE_DEBUG_MODE, isGamebaseDebugMode);
    }

    /**
     * WebPage Type 코드를 반환. 설정되지 않았으면 {@link #DEFAULT_PAGE_TYPE}.
     *
     * @return WebPage Type 코드.
     */
    public String getPageTypeCode() {
        // A missing or null extra reads as DEFAULT_PAGE_TYPE, so callers never get null; an empty
        // string that was put is returned as it is.
        String pageTypeCode = getStringExtra(KEY_PAGE_TYPE_CODE);
        return pageTypeCode != null ? pageTypeCode : DEFAULT_PAGE_TYPE;
    }

    /**
     * Web page screen orientation
     *
     * @param screenOrientation screen orientation
     */
    public void setScreenOrientation(int screenOrientation) {
        putExtra(KEY_SCREEN_ORIENTATION, screenOrientation);
    }

    /**
     * WebPage Type 을 설정
     *
     * @param pageTypeCode WebPage Type 코드
     */
    public void setPageTypeCode(String pageTypeCode) {
        // Putting null leaves getPageTypeCode reporting DEFAULT_PAGE_TYPE.
        putExtra(KEY_PAGE_TYPE_CODE, pageTypeCode);
    }

    /**
     * Returns the default only when no color was put; an explicit 0 stays 0.
     */
    public int getNavigationBarColor(int defaultColor) {
        return getIntExtra(KEY_NAVIGATION_BAR_COLOR, defaultColor);
    }

    /**
     * 디버그 모드 반환.
     * @return true: 디버그 모드, false: 디버그 모드 아님
     */
    public boolean isGamebaseDebugMode() {
        // An absent flag reads as false, so debug mode is on only after
        // setGamebaseDebugMode(true).
        return getBooleanExtra(KEY_IS_GAMEBASE_DEBUG_MODE, false);
    }

    /**
     * WebView에 등록된 {@link ProtocolHandler} 반환.
     *
     * @return {@link ProtocolHandler}
     */
    @Deprecated
    public ProtocolHandler getWebProtocols() {
        // Null when no handler was put with setWebProtocols.
        return getParcelableExtra(KEY_WEB_PROTOCOLS);
    }

    /**
     * NavigationBar 바 색상 설정
     * @param color NavigationBar 바 색상
     */
    public void setNavigationBarColor(int color) {
        putExtra(KEY_NAVIGATION_BAR_COLOR, color);
    }


    public int getNavigationBarHeight(int defaultHeight) {
        return getIntExtra(KEY_NAVIGATION_BAR_HEIGHT, defaultHeight);
    }

    /**
     * 네비게이션 바 높이 설정
     * @param navigationBarHeight 네비게이션 바 높이
     */
    public void setNavigationBarHeight(int navigationBarHeight) {
        putExtra(KEY_NAVIGATION_BAR_HEIGHT, navigationBarHeight);
    }

    public int getBackButtonImageResource(int defaultBackButtonImageResourceId) {
        return getIntExtra(KEY_BACK_BUTTON_IMAGE_RESOURCE, defaultBackButtonImageResourceId);
    }

    /**
     * 백버튼 이미지 설정
     *
     * @param backButtonImageResource 백버튼 이미지 리소스 Id
     */
    public void setBackButtonImageResource(@DrawableRes int backButtonImageResource) {
        putExtra(KEY_BACK_BUTTON_IMAGE_RESOURCE, backButtonImageResource);
    }

    public int getCloseButtonImageResource(int defaultCloseButtonImageResourceId) {
        return getIntExtra(KEY_CLOSE_BUTTON_IMAGE_RESOURCE, defaultCloseButtonImageResourceId);
    }

    /**
     * 닫기버튼 이미지 설정
     *
     * @param closeButtonImageResource 닫기버튼 이미지 리소스 Id
     */
    public void setCloseButtonImageResource(@DrawableRes int closeButtonImageResource) {
        putExtra(KEY_CLOSE_BUTTON_IMAGE_RESOURCE, closeButtonImageResource);
    }

}
