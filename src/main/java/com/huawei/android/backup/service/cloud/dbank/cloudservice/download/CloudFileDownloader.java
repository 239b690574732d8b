package com.huawei.android.backup.service.cloud.dbank.cloudservice.download;

import android.content.Context;

import com.huawei.android.backup.service.cloud.common.processor.IProgressCallback;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.net.ConnectionManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fetches one cloud file by its download URL into a local folder and checks its MD5.
 */
public class CloudFileDownloader {
    private final Context context;

    public CloudFileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Downloads the file; a file whose MD5 does not match is deleted.
     *
     * @param url      the file's download URL
     * @param md5      the file's MD5 in hex, or null to skip the check
     * @param dir      the local folder
     * @param fileName the local file's name
     * @param callback told the bytes done out of the total as they arrive, may be null
     * @throws IOException when the download fails, is aborted or does not match
     */
    public void download(String url, String md5, String dir, String fileName, IProgressCallback callback)
        throws IOException {
        File target = new File(dir, fileName);
        if (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs()) {
            throw new IOException("create dir failed");
        }
        DefaultHttpClient client = new DefaultHttpClient(
            ConnectionManagerFactory.createConnectionManager(context), new BasicHttpParams());
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
                throw new IOException("download status " + response.getStatusLine().getStatusCode());
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int total = (int) entity.getContentLength();
            int done = 0;
            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (CloudServiceBase.isAbort()) {
                        throw new IOException("download aborted");
                    }
                    out.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    done += read;
                    if (callback != null) {
                        callback.onProgress(fileName, done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            String actual = String.format("%032x", new BigInteger(1, digest.digest()));
            if (md5 != null && !md5.equalsIgnoreCase(actual)) {
                target.delete();
                throw new IOException("md5 mismatch");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
