/*
 * Stand-in for the route service SDK, which looks up a service's server URL by country. There is
 * no route server here, so no service has a route and every lookup answers the empty string.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Looks up server URLs.
 */
public class GrsApi {
    private static GrsBaseInfo baseInfo;

    public static int grsSdkInit(Context context, GrsBaseInfo info) {
        baseInfo = info;
        return 0;
    }

    /**
     * The URL of the service's key; empty, as no route is known.
     */
    public static String synGetGrsUrl(String serviceName, String serviceKey) {
        return "";
    }
}
