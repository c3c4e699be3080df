/*
 * Stand-in for the licence library, which no registry serves. It loads no licence and holds no
 * key, so it has no end time to report.
 */
package com.tencent.ytcommon.util;

public class YTCommonInterface {
    /** The loaded licence's end time; 0, since no licence is loaded. */
    public static long getEndTime() {
        return 0;
    }
}
