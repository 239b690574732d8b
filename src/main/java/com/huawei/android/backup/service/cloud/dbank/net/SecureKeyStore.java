/*
 * Builds, once per process, an in-memory key store holding the two root certificates shipped in
 * the app assets, for use as the trust store of HTTPS connections. The store is cached in a static
 * field guarded by a ReentrantLock. Any failure while loading is logged and returned as null
 * instead of an exception. createTrustManagerFactory separately turns a given key store into a
 * default-algorithm TrustManagerFactory.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import android.content.Context;
import android.content.res.AssetManager;

import app.log.BackupLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.TrustManagerFactory;

public class SecureKeyStore {
    private static KeyStore keyStore = null;
    private static ReentrantLock keyStoreLock = new ReentrantLock();

    // Lazily builds a key store from the bundled root certificates; returns null if loading fails.
    public static KeyStore loadKeyStore(Context context) {
        KeyStore store;
        keyStoreLock.lock();
        try {
            // First check: the cached reference is read under the lock, then the lock is dropped,
            // so the common path holds it only briefly.
            store = keyStore;
        } finally {
            keyStoreLock.unlock();
        }
        if (store == null) {
            keyStoreLock.lock();
            InputStream hicloudRootIns = null;
            InputStream dbankGlobalIns = null;
            try {
                // Second check under the lock: another thread may have built the store between the
                // two lock acquisitions, and returning it here avoids loading again. The finally
                // block still unlocks.
                if (keyStore != null) {
                    return keyStore;
                }
                AssetManager assets = context.getAssets();
                hicloudRootIns = assets.open("hicloud-rootssl.cer");
                dbankGlobalIns = assets.open("dbanksslglobal.cer");
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                Certificate hicloudRoot = certificateFactory.generateCertificate(hicloudRootIns);
                Certificate dbankGlobal = certificateFactory.generateCertificate(dbankGlobalIns);
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream and a null password creates an empty store that holds
                // only the certificate entries added next.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("hicloudroot", hicloudRoot);
                keyStore.setCertificateEntry("dbankglobal", dbankGlobal);
                store = keyStore;
            } catch (Exception e) {
                if (BackupLog.isErrorEnabled()) {
                    BackupLog.logError("SecureKeyStore", "getKeystore Exception");
                }
                // Failures in asset reading, certificate parsing or key store setup all end here
                // with a null result.
                return null;
            } finally {
                // The lock is released before the streams are closed, so closing them does not
                // hold other callers back.
                keyStoreLock.unlock();
                if (hicloudRootIns != null) {
                    try {
                        hicloudRootIns.close();
                    } catch (IOException e) {
                        if (BackupLog.isErrorEnabled()) {
                            BackupLog.logError("SecureKeyStore", "getKeystore hicloudrootIns.close IOException");
                        }
                    }
                }
                if (dbankGlobalIns != null) {
                    try {
                        dbankGlobalIns.close();
                    } catch (IOException e) {
                        if (BackupLog.isErrorEnabled()) {
                            BackupLog.logError("SecureKeyStore", "getKeystore dbankglobalIns.close IOException");
                        }
                    }
                }
            }
        }
        return store;
    }

    /**
     * Unlike loadKeyStore, this caches nothing: each call builds a new factory.
     */
    public static TrustManagerFactory createTrustManagerFactory(KeyStore mKeyStore) throws KeyStoreException, NoSuchAlgorithmException {
        if (mKeyStore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        TrustManagerFactory tlgFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tlgFactory.init(mKeyStore);
        return tlgFactory;
    }
}
