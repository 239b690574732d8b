/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android Keystore under a
 * caller-given alias. Callers get the shared object from getInstance and then call encryptString
 * or decryptString. Each of those first runs initKeyStore, which loads the keystore into the
 * keyStore field and calls createKeyPair to generate a pair only when the alias is absent.
 * Encryption uses the certificate's public key and returns Base64 text, and decryption reverses it
 * with the private key. Failures are logged and surface as an empty string.
 */
package com.huawei.hidisk.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.huawei.hidisk.network.NetworkUtils;
import app.log.BackupLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * 密钥保存
 *
 */
public class KeyStoreCipher {
    /**
     * The shared object, created lazily by getInstance under the class lock.
     */
    static KeyStoreCipher instance;
    /**
     * Assigned by initKeyStore only after load succeeds; read by createKeyPair, encryptString and
     * decryptString. It is volatile so other threads see the latest reference.
     */
    private volatile KeyStore keyStore;

    /**
     * The alias names the key pair, so the same string must be passed to encryptString and
     * decryptString for a value to round-trip.
     */
    public static String getDefaultAlias() {
        return "TheEncryptForTheRamdomKey";
    }

    /**
     * Runs on every encrypt and decrypt call, reloading the keystore each time. It is synchronized
     * so concurrent callers do not load or generate keys at the same moment. Errors are logged and
     * swallowed, which leaves keyStore at its previous value.
     */
    private synchronized void initKeyStore(String alias) {
        try {
            KeyStore loadedKeyStore = KeyStore.getInstance("AndroidKeyStore");
            try {
                // The Android Keystore takes no stream or password. Loading must happen before
                // containsAlias or getEntry can be used.
                loadedKeyStore.load(null);
                this.keyStore = loadedKeyStore;
                // createKeyPair reads this.keyStore, so the field is assigned before this call.
                createKeyPair(alias);
            } catch (IOException exception) {
                BackupLog.error("EncryptRandomKey", "init IOException:" + exception.getLocalizedMessage());
            }
        } catch (KeyStoreException exception) {
            BackupLog.error("EncryptRandomKey", "init Exception:" + exception.getLocalizedMessage());
        } catch (NoSuchAlgorithmException exception) {
            BackupLog.error("EncryptRandomKey", "init NoSuchAlgorithmException:" + exception.getLocalizedMessage());
        } catch (CertificateException exception) {
            BackupLog.error("EncryptRandomKey", "init CertificateException:" + exception.getLocalizedMessage());
        }
    }

    /**
     * Both the null check and the read happen inside the class lock, so at most one instance is
     * ever created.
     */
    public static KeyStoreCipher getInstance() {
        KeyStoreCipher keyStoreCipher;
        synchronized (KeyStoreCipher.class) {
            if (instance == null) {
                instance = new KeyStoreCipher();
            }
            keyStoreCipher = instance;
        }
        return keyStoreCipher;
    }

    /**
     * Returns without generating anything when no context is available or the alias is empty. An
     * alias that already exists is left untouched, so the stored pair survives repeated calls.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void createKeyPair(String alias) {
        if (NetworkUtils.getContext() == null) {
            BackupLog.error("EncryptRandomKey", "createNew:context is null.");
            return;
        }
        KeyPairGenerator keyPairGenerator;
        if (!"".equals(alias)) {
            try {
                if (!this.keyStore.containsAlias(alias)) {
                    Calendar startDate = Calendar.getInstance();
                    Calendar endDate = Calendar.getInstance();
                    // The certificate is valid from now until the same moment ten years later.
                    endDate.add(Calendar.YEAR, 10);
                    AlgorithmParameterSpec algorithmParameterSpec;
                    // On API 23 and later, the spec grants encrypt and decrypt purposes with PKCS1
                    // encryption padding, matching the "RSA/ECB/PKCS1Padding" cipher used below.
                    // Older releases use KeyPairGeneratorSpec, which needs a context, a
                    // self-signed subject and a serial number.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        BackupLog.debug("EncryptRandomKey", "Build.VERSION.SDK_INT > M .");
                        algorithmParameterSpec = new KeyGenParameterSpec.Builder(alias,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).
                                setEncryptionPaddings("PKCS1Padding").
                                setDigests("SHA-256").
                                setSignaturePaddings("PKCS1").
                                setCertificateNotBefore(startDate.getTime()).
                                setCertificateNotAfter(endDate.getTime()).
                                build();
                    } else {
                        algorithmParameterSpec = new KeyPairGeneratorSpec.Builder(NetworkUtils.getContext()).
                                setAlias(alias).
                                setSubject(new X500Principal("CN=" + alias)).
                                setSerialNumber(BigInteger.TEN).
                                setStartDate(startDate.getTime()).
                                setEndDate(endDate.getTime()).
                                build();
                    }
                    // Using the "AndroidKeyStore" provider stores the generated pair under the
                    // alias. The returned KeyPair is discarded because later calls fetch it
                    // through getEntry.
                    keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    keyPairGenerator.initialize(algorithmParameterSpec);
                    keyPairGenerator.generateKeyPair();
                } else {
                    BackupLog.info("EncryptRandomKey", "the key has been created");
                }
            } catch (KeyStoreException exception) {
                BackupLog.error("EncryptRandomKey", "createNew Exception:" + exception.getLocalizedMessage());
            } catch (NoSuchProviderException exception) {
                BackupLog.error("EncryptRandomKey", "createNew NoSuchProviderException:" + exception.getLocalizedMessage());
            } catch (NoSuchAlgorithmException exception) {
                BackupLog.error("EncryptRandomKey", "createNew NoSuchAlgorithmException:" + exception.getLocalizedMessage());
            } catch (InvalidAlgorithmParameterException exception) {
                BackupLog.error("EncryptRandomKey", "createNew InvalidAlgorithmParameterException:" + exception.getLocalizedMessage());
            }
        } else {
            BackupLog.error("EncryptRandomKey", "GenerateNew - String is empty");
        }
        BackupLog.debug("EncryptRandomKey", "Key pair are create");
    }

    /**
     * An empty alias or plaintext returns "" before the keystore is touched. Otherwise
     * initKeyStore ensures the pair exists before encryption.
     */
    public String encryptString(String needEncryptWord, String alias) {
        if ("".equals(alias) || "".equals(needEncryptWord)) {
            BackupLog.error("EncryptRandomKey", "EncryptString - String is empty");
            return "";
        }
        // 初始化密钥库 keyStore
        initKeyStore(alias);
        try {
            if (needEncryptWord.isEmpty()) {
                BackupLog.debug("EncryptRandomKey", "needEncryptWord is empty");
                return "";
            }
            // Returns null when the alias has no entry, for example when key generation failed.
            // The cast expects a private key entry.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) this.keyStore.getEntry(alias, null);
            if (privateKeyEntry == null) {
                BackupLog.error("EncryptRandomKey", "privateKeyEntry is null");
                return "";
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Encrypting with the certificate's public key means only the private key held under
            // the alias can decrypt the result.
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
            // Under PKCS#1 v1.5 padding, an RSA key of k bytes accepts at most k minus 11 bytes of
            // input, so longer UTF-8 text cannot be encrypted this way. close() must run before
            // toByteArray, because the cipher's final block is written on close.
            cipherOutputStream.write(needEncryptWord.getBytes("UTF-8"));
            cipherOutputStream.close();
            // 加密信息
            byte[] vals = byteArrayOutputStream.toByteArray();
            BackupLog.verbose("EncryptRandomKey", "encryptString success");
            // With Base64.DEFAULT the output contains line breaks and a trailing newline.
            // decryptString decodes with the same flag.
            return Base64.encodeToString(vals, Base64.DEFAULT);
        } catch (UnrecoverableEntryException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString UnrecoverableEntryException:" + exception.getLocalizedMessage());
        } catch (KeyStoreException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString Key Exception:" + exception.getLocalizedMessage());
        } catch (NoSuchAlgorithmException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString NoSuchAlgorithmException:" + exception.getLocalizedMessage());
        } catch (NoSuchPaddingException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString NoSuchPaddingException:" + exception.getLocalizedMessage());
        } catch (InvalidKeyException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString InvalidKeyException:" + exception.getLocalizedMessage());
        } catch (UnsupportedEncodingException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString UnsupportedEncodingException:" + exception.getLocalizedMessage());
        } catch (IOException exception) {
            BackupLog.error("EncryptRandomKey", "encryptString IOException:" + exception.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Expects Base64 text produced by encryptString with the same alias. Empty inputs return ""
     * without logging.
     */
    public String decryptString(String needDecryptWord, String alias) {
        if ("".equals(alias) || "".equals(needDecryptWord)) {
            return "";
        }
        initKeyStore(alias);
        try {
            // 获取密钥保存对象
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) this.keyStore.getEntry(alias, null);
            if (privateKeyEntry == null) {
                BackupLog.error("EncryptRandomKey", "privateKeyEntry is null");
                return "";
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Decryption needs the private key from the entry, the counterpart of the
            // certificate's public key used for encryption.
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(needDecryptWord,
                    Base64.DEFAULT)), cipher);
            ArrayList byteList = new ArrayList();
            // Reads the decrypted bytes one at a time until end of stream, because the plaintext
            // length is not known in advance.
            while (true) {
                int read = cipherInputStream.read();
                if (read == -1) {
                    break;
                }
                byteList.add(Byte.valueOf((byte) read));
            }
            // Copies the boxed bytes into a primitive array for the String constructor.
            byte[] decrypted = new byte[byteList.size()];
            for (int i = 0; i < decrypted.length; i++) {
                decrypted[i] = ((Byte) byteList.get(i)).byteValue();
            }
            // Decoded as UTF-8 to match the encoding used in encryptString.
            String decryptStr = new String(decrypted, 0, decrypted.length, "UTF-8");
            BackupLog.verbose("EncryptRandomKey", "decryptString success");
            return decryptStr;
        } catch (UnrecoverableEntryException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString UnrecoverableEntryException:" + exception.getLocalizedMessage());
        } catch (KeyStoreException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString Key Exception:" + exception.getLocalizedMessage());
        } catch (NoSuchAlgorithmException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString NoSuchAlgorithmException:" + exception.getLocalizedMessage());
        } catch (NoSuchPaddingException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString NoSuchPaddingException:" + exception.getLocalizedMessage());
        } catch (InvalidKeyException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString InvalidKeyException:" + exception.getLocalizedMessage());
        } catch (UnsupportedEncodingException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString UnsupportedEncodingException:" + exception.getLocalizedMessage());
        } catch (IOException exception) {
            BackupLog.error("EncryptRandomKey", "decryptString IOException:" + exception.getLocalizedMessage());
        }
        // Reached after any logged exception, so callers cannot tell a failure from an empty
        // plaintext.
        return "";
    }
}
