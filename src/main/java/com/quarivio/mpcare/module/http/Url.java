/*
 * Builds request URLs by appending a path to a static host, which setSDKUrl replaces only for
 * non-empty input, changing every later call.
 */
package com.quarivio.mpcare.module.http;

import com.quarivio.mpcare.common.util.StringUtils;

/**
 * 功能描述：请求的路径
 */
public class Url {
    public static String SDK_HOST="https://v1.api.sdkhost.example/";

    /**
     * 功能描述：SDK的URL
     */
    public static String formatSDKUrl(String funcation){
        return SDK_HOST+funcation;
    }
    public static void setSDKUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            SDK_HOST = url;
        }
    }
}
