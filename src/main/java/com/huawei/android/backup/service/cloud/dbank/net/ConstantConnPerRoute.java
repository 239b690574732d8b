/*
 * Gives every HTTP route the same limit of eight pooled connections, whatever the route is.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class ConstantConnPerRoute implements ConnPerRoute {
    public int getMaxForRoute(HttpRoute route) {
        return 8;
    }
}
