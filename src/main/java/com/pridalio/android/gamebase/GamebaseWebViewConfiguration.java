/*
 * Holds the display settings for a web view screen, filled in through a nested Builder. Each
 * setter stores one value and returns the same builder so calls can chain, and build() copies all
 * nine values into a new configuration whose fields are final. Any setting that is never set keeps
 * the builder default, such as white background and bar colors, a visible back button, a
 * navigation bar height of -1 and image ids of 0.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.CommonUtil;

/**
 * GamebaseWeb 웹뷰 설정
 */
public class GamebaseWebViewConfiguration {

    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    @DrawableRes
    private final int mBackButtonImageResource;
    @DrawableRes
    private final int mCloseButtonImageResource;

    /**
     * GamebaseWebViewConfiguration 클래스의 새 인스턴스를 생성합니다.
     *
     * @param builder Builder
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        // Copies the builder's current values, so setters called on the same builder afterwards do
        // not change this instance.
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
    }

    @DrawableRes
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @DrawableRes
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * GamebaseWebViewConfiguration 클래스의 Builder 입니다.
     */
    public static class Builder {
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        /**
         * Opaque white as an ARGB color int: the alpha, red, green and blue bytes are all 0xff.
         */
        private int mBackgroundColor = 0xffffffff;
        private int mNavigationBarColor = 0xffffffff;
        private boolean mBackButtonVisible = true;
        /**
         * Stays -1 unless setNavigationBarHeight is called.
         */
        private int mNavigationBarHeight = -1;
        private String mTitleText = null;
        /**
         * Both image ids stay 0 until one of their setters runs.
         */
        @DrawableRes
        private int mBackButtonImageResource = 0;
        @DrawableRes
        private int mCloseButtonImageResource = 0;

        /**
         * GamebaseWebViewConfiguration 의 새 인스턴스를 생성합니다.
         *
         * @return GamebaseWebViewConfiguration
         */
        public GamebaseWebViewConfiguration build() {
            // Each call creates a separate instance, so one builder can produce several
            // configurations, each holding the values set up to that call.
            return new GamebaseWebViewConfiguration(this);
        }

        public Builder setBackButtonImageResource(@DrawableRes int resourceId) {
            mBackButtonImageResource = resourceId;
            return this;
        }

        /**
         * Looks the drawable up by name through CommonUtil.getResourceId with resource type
         * "drawable" instead of taking a compiled id. This overload and the int overload write the
         * same field, so whichever runs last wins.
         */
        public Builder setBackButtonImageResource(
            @NonNull Context context,
            @NonNull String name
        ) {
            mBackButtonImageResource = CommonUtil.getResourceId(context, name, "drawable");
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            mBackButtonVisible = visible;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }


        public Builder setCloseButtonImageResource(@DrawableRes int resourceId) {
            mCloseButtonImageResource = resourceId;
            return this;
        }

        /**
         * Same name-based lookup as the back-button overload, stored as the close-button image
         * instead.
         */
        public Builder setCloseButtonImageResource(
            @NonNull Context context,
            @NonNull String name
        ) {
            mCloseButtonImageResource = CommonUtil.getResourceId(context, name, "drawable");
            return this;
        }

        public Builder setNavigationBarColor(int color) {
            mNavigationBarColor = color;
            return this;
        }

        /**
         * Stored exactly as given; no range is checked here, so negative values are kept as they
         * are.
         */
        public Builder setNavigationBarHeight(int height) {
            mNavigationBarHeight = height;
            return this;
        }

        /**
         * Stored as given; this builder does not check which orientation values are allowed.
         */
        public Builder setScreenOrientation(int orientation) {
            mScreenOrientation = orientation;
            return this;
        }

        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }
    }
}
