/*
 * Integer result codes that UnitySendMessage writes into the "code" field of each JSON payload it
 * sends to Unity.
 */
package com.taltevel.helper.base;

public class OKCode {
    public static final int SUCCESS = 1;
    public static final int FAILED = -1;
    public static final int CANCEL = 2;

    public static final int INVISIBLE_NetWork = -101;// 网络不可用码；

    /**
     * 展示激励视频广告的回调;
     */
    public static final int REWARD = 3;
}
