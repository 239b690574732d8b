/*
 * Applies the system HTTP proxy, read through android.net.Proxy for the stored context, to Apache
 * HttpClient requests and clients. applyProxy puts the proxy on an existing client's parameters
 * and hands them to a request. getHttpClient builds a client with fixed timeouts and adds the
 * proxy only on mobile data.
 */
package com.huawei.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import app.log.BackupLog;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ProxyUtil {
    private Context context = null;

    public ProxyUtil(Context context) {
        this.context = context;
    }

    /**
     * Host and port are read up front to test the condition, then read again for the HttpHost.
     */
    public void applyProxy(HttpRequest httpRequest, HttpClient httpClient) {
        String proxyHost = getProxyHost();
        int proxyPort = getProxyPort();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
        // A proxy is set only off Wi-Fi, with a non-empty host and a port other than -1.
        if (activeNetworkInfo != null && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI && proxyHost != null && proxyHost.length() > 0 && proxyPort != -1) {
            HttpParams params = httpClient.getParams();
            HttpHost httpHost = new HttpHost(getProxyHost(), getProxyPort());
            // The client's own parameter object is changed and then set on the request, so the
            // client's parameters keep the proxy after this request too.
            ConnRouteParams.setDefaultProxy(params, httpHost);
            httpRequest.setParams(params);
        }
    }

    public String getProxyHost() {
        return Proxy.getHost(this.context);
    }

    public int getProxyPort() {
        return Proxy.getPort(this.context);
    }

    public HttpClient getHttpClient() {
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // Both the connect and the read timeout are 30000 ms; redirects are followed and
            // Expect: 100-continue is off.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            HttpClientParams.setRedirecting(params, true);
            HttpProtocolParams.setUseExpectContinue(params, false);
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
            // On any network other than mobile no proxy is set on the new client.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ProxyUtil proxyUtil = new ProxyUtil(this.context);
                String proxyHost = proxyUtil.getProxyHost();
                int proxyPort = proxyUtil.getProxyPort();
                // Here a null host or port -1 skips the proxy, but unlike applyProxy an empty host
                // is not checked; "http.route.default-proxy" is the parameter
                // ConnRouteParams.setDefaultProxy writes.
                if (!(proxyHost == null || proxyPort == -1)) {
                    params.setParameter("http.route.default-proxy", new HttpHost(proxyHost, proxyPort));
                }
            }
        } catch (Exception e) {
            BackupLog.logError("ProxyUtil", "getHttpClient Exception");
        }
        return httpClient;
    }
}
