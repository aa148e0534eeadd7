// Stand-in for Tencent XG push's XGPushClickedResult (the SDK can't be had here): the code only passes it along.
package com.tencent.android.tpush;

/**
 * Has none of the real SDK class's getters.
 */
public class XGPushClickedResult {
}
