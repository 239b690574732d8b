/*
 * Trust manager that hands both client and server certificate checks to the first X509 trust
 * manager held by a CipherFilteringSocketFactory. It reads the factory's list at each check.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class DelegatingTrustManager implements X509TrustManager {
    final CipherFilteringSocketFactory sslFactory;

    DelegatingTrustManager(CipherFilteringSocketFactory factory) {
        this.sslFactory = factory;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        firstTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        firstTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Advertises no accepted issuers at all, whatever the factory's trust managers would
        // accept.
        return new X509Certificate[0];
    }

    // Certificates are checked by the factory's trust managers instead of being accepted blindly.
    private X509TrustManager firstTrustManager() throws CertificateException {
        if (this.sslFactory.trustManagers.isEmpty()) {
            // An empty list fails the check with CertificateException instead of an index error.
            throw new CertificateException("No trust manager available");
        }
        return this.sslFactory.trustManagers.get(0);
    }
}
