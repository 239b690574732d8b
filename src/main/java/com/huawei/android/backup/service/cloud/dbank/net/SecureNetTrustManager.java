/*
 * Trust manager bound to a CipherFilteringSocketFactory. It lists accepted issuers from all of the
 * factory's X509 trust managers, and it logs each client or server check before passing it to the
 * first of them. The list is read at each call, not copied.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import app.log.BackupLog;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.X509TrustManager;

class SecureNetTrustManager implements X509TrustManager {
    final CipherFilteringSocketFactory sslFactory;

    SecureNetTrustManager(CipherFilteringSocketFactory factory) {
        this.sslFactory = factory;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> issuers = new ArrayList();
        Iterator it = this.sslFactory.trustManagers.iterator();
        while (it.hasNext()) {
            issuers.addAll(Arrays.asList(((X509TrustManager) it.next()).getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        BackupLog.logInfo("SecureNetSSLSocketFactory", "checkServerTrusted");
        // The outcome rests only on element 0; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        this.sslFactory.trustManagers.get(0).checkServerTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        BackupLog.logInfo("SecureNetSSLSocketFactory", "checkClientTrusted");
        this.sslFactory.trustManagers.get(0).checkClientTrusted(chain, authType);
    }
}
