/*
 * Produces TLS sockets for the Apache HTTP client whose handshakes run through a private
 * SSLContext rather than the parent class's setup. The constructor collects the X509 trust
 * managers that a default-algorithm TrustManagerFactory builds from the given key store. It then
 * installs a MySSLTrustManager that reads that list back from this factory. Both createSocket
 * overloads cut down the socket's enabled cipher suites with filterCipherSuites before returning
 * it.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import app.log.BackupLog;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CipherFilteringSocketFactory extends SSLSocketFactory {
    public static final X509HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new AllowAllHostnameVerifier();
    SSLContext sslContext = null;
    /**
     * The trust manager wrappers in this package read this list directly. The constructor fills it
     * once and keeps only X509 managers.
     */
    protected ArrayList<X509TrustManager> trustManagers = new ArrayList();

    public CipherFilteringSocketFactory(KeyStore keystore) throws Exception {
        // The parent constructor also receives the key store, but the sockets below come from
        // sslContext.
        super(keystore);
        this.sslContext = SSLContext.getInstance("TLS");
        try {
            TrustManagerFactory tlgFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tlgFactory.init(keystore);
            TrustManager[] factoryManagers = tlgFactory.getTrustManagers();
            for (int i = 0; i < factoryManagers.length; i++) {
                if (factoryManagers[i] instanceof X509TrustManager) {
                    this.trustManagers.add((X509TrustManager) factoryManagers[i]);
                }
            }
            // Key managers are null, so no client certificate is offered; the only trust manager
            // is the wrapper over this factory's list.
            this.sslContext.init(null, new TrustManager[]{new MySSLTrustManager(this)}, new SecureRandom());
        } catch (Exception ex) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("MySSLSocketFactory", "SSLContext init exception");
            }
            // Errors are logged and then rethrown, so a failed setup yields no factory.
            throw ex;
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        filterCipherSuites(sslSocket);
        // Uses whatever hostname verifier has been set on this factory; a mismatch throws out of
        // this call as an IOException.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket();
        filterCipherSuites(sslSocket);
        return sslSocket;
    }

    // Keeps only cipher suites without RC4, DES, MD5, anonymous or null components.
    public static void filterCipherSuites(SSLSocket sslsocket) {
        List<String> enabledCipherSuites = new ArrayList();
        for (String suite : sslsocket.getEnabledCipherSuites()) {
            // Matching is by upper-cased substring. For example, TLS_RSA_WITH_3DES_EDE_CBC_SHA is
            // dropped because it contains DES, while TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 is
            // kept. If nothing survives, the socket is left with an empty list.
            if (!(suite.toUpperCase().contains("RC4") || suite.toUpperCase().contains("DES") || suite.toUpperCase().contains("MD5") || suite.toUpperCase().contains("ANON") || suite.toUpperCase().contains("NULL"))) {
                enabledCipherSuites.add(suite);
            }
        }
        sslsocket.setEnabledCipherSuites(enabledCipherSuites.toArray(new String[enabledCipherSuites.size()]));
    }
}
