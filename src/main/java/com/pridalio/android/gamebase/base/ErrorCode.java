/*
 * Holds a flat table of integer error codes and no logic; each value is the negative of the number
 * written in its field name, so ERROR_CODE_5000202 equals -5000202.
 */
package com.pridalio.android.gamebase.base;

/**
 * Public static final int fields set from literals are compile-time constants that Java copies
 * into the classes that read them, so changing a value here means recompiling those callers too.
 */
public class ErrorCode {

    /**
     * Field names must be unique and each value mirrors its name, so no two constants share a
     * value and any code maps back to exactly one field.
     */
    public static final int ERROR_CODE_5000202 = -5000202;

    public static final int ERROR_CODE_5040201 = -5040201;
    public static final int ERROR_CODE_5040202 = -5040202;

    public static final int ERROR_CODE_5100201 = -5100201;

    public static final int ERROR_CODE_5110201 = -5110201;

    public static final int ERROR_CODE_4040301 = -4040301;
    public static final int ERROR_CODE_4040302 = -4040302;
    public static final int ERROR_CODE_4040303 = -4040303;

    public static final int ERROR_CODE_4000401 = -4000401;
    public static final int ERROR_CODE_4000402 = -4000402;
    public static final int ERROR_CODE_4000403 = -4000403;
    public static final int ERROR_CODE_4000404 = -4000404;
    public static final int ERROR_CODE_4000405 = -4000405;
    public static final int ERROR_CODE_4000406 = -4000406;
    public static final int ERROR_CODE_4040401 = -4040401;
    public static final int ERROR_CODE_4060401 = -4060401;
    public static final int ERROR_CODE_4100401 = -4100401;
    public static final int ERROR_CODE_4120401 = -4120401;

    public static final int ERROR_CODE_4120402 = -4120402;
    public static final int ERROR_CODE_4120403 = -4120403;
    public static final int ERROR_CODE_4120405 = -4120405;

    public static final int ERROR_CODE_4100402 = -4100402;
    public static final int ERROR_CODE_4100403 = -4100403;

    /**
     * Declaration order is not numeric: -4040920 comes after -4000901 and before -4000927, so code
     * that needs the codes sorted must sort them itself.
     */
    public static final int ERROR_CODE_4000901 = -4000901;

    public static final int ERROR_CODE_4040920 = -4040920;
    public static final int ERROR_CODE_4000927 = -4000927;
    public static final int ERROR_CODE_4000001 = -4000001;
    public static final int ERROR_CODE_4040901 = -4040901;
    public static final int ERROR_CODE_4040403 = -4040403;
    public static final int ERROR_CODE_4000925 = -4000925;
    public static final int ERROR_CODE_4120404 = -4120404;
    public static final int ERROR_CODE_4000409 = -4000409;
    public static final int ERROR_CODE_4040404 = -4040404;
    public static final int ERROR_CODE_4100404 = -4100404;
    public static final int ERROR_CODE_4100405 = -4100405;
    public static final int ERROR_CODE_4000410 = -4000410;
    public static final int ERROR_CODE_4000411 = -4000411;
    public static final int ERROR_CODE_4120202 = -4120202;
    public static final int ERROR_CODE_4000921 = -4000921;
    public static final int ERROR_CODE_4000924 = -4000924;
    public static final int ERROR_CODE_4000920 = -4000920;
    public static final int ERROR_CODE_4000922 = -4000922;
    public static final int ERROR_CODE_4000923 = -4000923;
    public static final int ERROR_CODE_5110920 = -5110920;

    /**
     * CommonUtil.containsStringConstant skips every field whose type is not String, so it cannot
     * check whether an int matches one of these constants.
     */
    public static final int ERROR_CODE_4000002 = -4000002;
    public static final int ERROR_CODE_4000003 = -4000003;
    public static final int ERROR_CODE_4000004 = -4000004;
    public static final int ERROR_CODE_4000005 = -4000005;
    public static final int ERROR_CODE_4000006 = -4000006;

    public static final int ERROR_CODE_4010001 = -4010001;
    public static final int ERROR_CODE_4010002 = -4010002;
    public static final int ERROR_CODE_4010003 = -4010003;

    public static final int ERROR_CODE_4000201 = -4000201;
    public static final int ERROR_CODE_4000202 = -4000202;
    public static final int ERROR_CODE_4010202 = -4010202;
    public static final int ERROR_CODE_4010203 = -4010203;
    public static final int ERROR_CODE_4040201 = -4040201;
    public static final int ERROR_CODE_4040202 = -4040202;
    public static final int ERROR_CODE_4050201 = -4050201;
    public static final int ERROR_CODE_5000201 = -5000201;

    public static final int ERROR_CODE_4010004 = -4010004;

    public static final int ERROR_CODE_5000001 = -5000001;
    public static final int ERROR_CODE_5000002 = -5000002;

    public static final int ERROR_CODE_4010101 = -4010101;
    public static final int ERROR_CODE_4010204 = -4010204;
    public static final int ERROR_CODE_4010205 = -4010205;

    public static final int ERROR_CODE_4040101 = -4040101;

    public static final int ERROR_CODE_4150101 = -4150101;

    /**
     * Every value here is below zero, so none of these codes can equal zero or any positive
     * number.
     */
    public static final int ERROR_CODE_5000101 = -5000101;
}
