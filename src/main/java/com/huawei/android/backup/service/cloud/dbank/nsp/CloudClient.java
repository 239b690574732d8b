package com.huawei.android.backup.service.cloud.dbank.nsp;

import android.text.TextUtils;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.net.ConnectionManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls the cloud space's services: each call is a form POST to the server's "/nsp" path naming
 * the service, with the access token and the call's parameters. The reply carries the service's
 * code in the NSP_STATUS header.
 */
public class CloudClient {
    private static String appKey;

    private final String accessToken;

    public CloudClient(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The id the calls are made for.
     */
    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * Makes one service call.
     *
     * @param service the service's name, such as "nsp.VFS.lsdir"
     * @param params  the service's parameters
     * @return the reply
     * @throws NSPException when no server is set
     * @throws IOException  when the server cannot be reached
     */
    public CloudResponse callService(String service, Map<String, String> params)
        throws NSPException, IOException {
        String url = CloudPaths.getUrl();
        if (TextUtils.isEmpty(url)) {
            throw new NSPException("no cloud server set");
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("nsp_svc", service));
        if (accessToken != null) {
            form.add(new BasicNameValuePair("access_token", accessToken));
        }
        if (appKey != null) {
            form.add(new BasicNameValuePair("nsp_app", appKey));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpPost post = new HttpPost(url + "/nsp");
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        DefaultHttpClient client = new DefaultHttpClient(
            ConnectionManagerFactory.createConnectionManager(HwBackupServiceBaseApplication.getInstance()),
            new BasicHttpParams());
        try {
            HttpResponse response = client.execute(post);
            Header status = response.getFirstHeader("NSP_STATUS");
            int code = status == null ? 0 : Integer.parseInt(status.getValue());
            HttpEntity entity = response.getEntity();
            String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            return new CloudResponse(response.getStatusLine().getStatusCode(), code, body);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
