/*
 * Stand-in for the service-address SDK, which no registry serves. Every service is found at the
 * address that the "grs.server.url" system property sets, by default this machine.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Looks up the address of a service.
 */
public final class GrsApi {
    private static final String DEFAULT_URL = "http://127.0.0.1:8080";

    private GrsApi() {
    }

    public static int grsSdkInit(Context context, GrsBaseInfo info) {
        return 0;
    }

    /**
     * Returns the service's address.
     *
     * @param serviceName the service
     * @param serviceKey the key within the service
     * @return the address
     */
    public static String synGetGrsUrl(String serviceName, String serviceKey) {
        return System.getProperty("grs.server.url", DEFAULT_URL);
    }
}
