/*
 * Builds the pooled, thread-safe Apache connection manager used for cloud requests. HTTPS on port
 * 443 goes through CipherFilteringSocketFactory, built on the bundled key store with a
 * browser-compatible hostname verifier. Plain HTTP on port 80 uses the default plain factory. Any
 * exception during setup is logged and null is returned, so callers must check for null.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import android.content.Context;

import app.log.BackupLog;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ConnectionManagerFactory {
    private static final ConnPerRoute MAX_CONN_PER_ROUTE = new ConstantConnPerRoute();

    public static ClientConnectionManager createConnectionManager(Context context) {
        try {
            SSLSocketFactory sf = new CipherFilteringSocketFactory(SecureKeyStore.loadKeyStore(context));
            sf.setHostnameVerifier(new BrowserCompatHostnameVerifier());
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("https", sf, 443));
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            HttpParams params = new BasicHttpParams();
            // Waits at most 5000 milliseconds for a free pooled connection. The pool allows 8
            // connections per route through ConstantConnPerRoute and 30 in total.
            ConnManagerParams.setTimeout(params, 5000);
            ConnManagerParams.setMaxConnectionsPerRoute(params, MAX_CONN_PER_ROUTE);
            ConnManagerParams.setMaxTotalConnections(params, 30);
            HttpConnectionParams.setTcpNoDelay(params, true);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // Stale connection checks are turned off and redirects are not followed, so 3xx
            // responses come back to the caller as they are.
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            HttpClientParams.setRedirecting(params, false);
            return new ThreadSafeClientConnManager(params, schemeRegistry);
        } catch (Exception e) {
            BackupLog.logError("HttpsClientConnetManager", "[getConnectionManager] error");
            return null;
        }
    }
}
