/*
 * Stand-in for the detection framework's config helper, which no registry serves: the stages that
 * the framework stand-in runs for each work mode, one stage a card frame that passes.
 */
package com.tencent.youtu.sdkkitframework.framework;

import java.util.Arrays;
import java.util.List;

public class YtSDKKitConfigHelper {
    public static List<String> getPipleStateNames(YtSDKKitFramework.YtSDKKitFrameworkWorkMode mode) {
        if (mode == YtSDKKitFramework.YtSDKKitFrameworkWorkMode.OCR_VIID_MODE) {
            return Arrays.asList("ocr_viid_normal", "ocr_viid_leftdown", "ocr_viid_rightup", "ocr_viid_reset",
                    "ocr_viid_finish", YtSDKKitFramework.STAGE_NETWORK_REQUEST);
        }
        return Arrays.asList(YtSDKKitFramework.STAGE_NETWORK_REQUEST);
    }
}
