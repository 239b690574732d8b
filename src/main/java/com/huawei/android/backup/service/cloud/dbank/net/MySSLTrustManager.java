/*
 * Reads the factory's shared trust manager list on every call, so it reflects whatever the
 * factory's constructor collected. Accepting a chain is decided by one manager, though issuers are
 * reported from all of them.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import app.log.BackupLog;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager installed in CipherFilteringSocketFactory's context. It logs each check and defers to the
 * factory's first X509 trust manager.
 */
class MySSLTrustManager implements X509TrustManager {
    final CipherFilteringSocketFactory factory;

    MySSLTrustManager(CipherFilteringSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> issuers = new ArrayList();
        Iterator it = this.factory.trustManagers.iterator();
        while (it.hasNext()) {
            // Concatenates the issuers of every collected manager in list order; duplicates across
            // managers are kept.
            issuers.addAll(Arrays.asList(((X509TrustManager) it.next()).getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        BackupLog.logInfo("MySSLSocketFactory", "checkServerTrusted");
        // With an empty list, get(0) throws IndexOutOfBoundsException rather than
        // CertificateException.
        this.factory.trustManagers.get(0).checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        BackupLog.logInfo("MySSLSocketFactory", "checkClientTrusted");
        this.factory.trustManagers.get(0).checkClientTrusted(chain, authType);
    }
}
