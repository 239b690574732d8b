/*
 * Encrypts and decrypts strings with RSA key pairs kept in the Android keystore, returning results
 * as Base64 or plain text. encryptString and decryptString each call initKeyStore first.
 * initKeyStore loads the "AndroidKeyStore" keystore into the shared keyStore field, then calls
 * createKey to generate a key pair under the given alias if none exists yet. Encryption uses the
 * entry's certificate public key with OAEP. Decryption uses the private key with either PKCS#1 or
 * the same OAEP parameters, chosen by the caller's transformation string. Failures are logged and
 * turned into an empty string rather than thrown, and callers share one object obtained through
 * getInstance.
 */
package com.huawei.hidisk.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.huawei.hidisk.common.util.ContextHolder;
import com.huawei.hidisk.common.util.log.AppLog;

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
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

/**
 * Holds no state beyond the loaded keystore, so the single object from getInstance serves every
 * caller. Each public operation reloads the keystore before using it.
 */
public class KeyStoreCrypto
{
    /**
     * Set lazily by getInstance under the class lock; it is null until the first call.
     */
    public static KeyStoreCrypto instance;

    /**
     * Assigned by initKeyStore only after load succeeds, so a failed load keeps the earlier value,
     * which is null before any success. It is volatile so a store assigned inside the synchronized
     * initKeyStore is seen by encrypt and decrypt calls on other threads.
     */
    public volatile KeyStore keyStore;

    /**
     * Returns the same alias on every call. Keystore entries outlive the process, so text
     * encrypted under this alias can only be decrypted while the string stays unchanged.
     */
    public static String getRandomKeyAlias()
    {
        return "TheEncryptForTheRamdomKey";
    }

    /**
     * 初始化
     * 
     * @param alias
     *            密钥别名
     */
    private synchronized void initKeyStore(String alias)
    {
        // Runs on every encrypt and decrypt call. The Android keystore is opened with load(null)
        // because it has no file or password. createKey is reached only when both getInstance and
        // load succeed, so a key is never generated against an unloaded store.
        try
        {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            keyStore = store;
            createKey(alias);
        }
        catch (KeyStoreException e)
        {
            AppLog.error("EncryptRandomKey", "init Exception:" + e.getLocalizedMessage());
        }
        catch (NoSuchAlgorithmException e)
        {
            AppLog.error("EncryptRandomKey", "init NoSuchAlgorithmException:" + e.getLocalizedMessage());
        }
        catch (CertificateException e)
        {
            AppLog.error("EncryptRandomKey", "init CertificateException:" + e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            AppLog.error("EncryptRandomKey", "init IOException:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns a fixed alias for a second key entry; the same rule applies: changing the string
     * orphans data encrypted under the old one.
     */
    public static String getOaepKeyAlias()
    {
        return "TheEncryptForTheOAEPRamdomKey";
    }

    /**
     * 创建密钥
     * 
     * @param alias
     *            密钥别名
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void createKey(String alias)
    {
        // Only the pre-M KeyPairGeneratorSpec builder needs the context, but a null context stops
        // key creation on every API level.
        if (ContextHolder.getContext() == null)
        {
            AppLog.error("EncryptRandomKey", "createNew:context is null.");
            return;
        }
        
        String strError = "";
        // An empty alias skips generation and is logged as an error. An existing key is never
        // replaced, so the first spec used for an alias decides that key for good.
        if (!"".equals(alias))
        {
            try
            {
                if (keyStore.containsAlias(alias) == false)
                {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 10);
                    AlgorithmParameterSpec spec;
                    // On API 23 and above the key is a 2048-bit RSA pair for encrypt and decrypt,
                    // limited to OAEP padding and the SHA-256 digest, and the keystore enforces
                    // these limits when the key is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        AppLog.debug("EncryptRandomKey", "Build.VERSION.SDK_INT > M .");
                        spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_ENCRYPT).setKeySize(2048)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP).setDigests(
                                KeyProperties.DIGEST_SHA256).setCertificateNotBefore(start.getTime())
                            .setCertificateNotAfter(end.getTime()).build();
                    }
                    else
                    {
                        // Older APIs use KeyPairGeneratorSpec, which sets no purposes or paddings.
                        // It only describes the self-signed certificate: subject CN=alias, a fixed
                        // serial and a ten-year validity window.
                        spec = new KeyPairGeneratorSpec.Builder(ContextHolder.getContext()).setAlias(alias)
                            .setSubject(new X500Principal("CN=" + alias)).setSerialNumber(
                                BigInteger.TEN).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                    }
                    
                    // Generating through the AndroidKeyStore provider stores the pair under the
                    // alias in the spec. The returned KeyPair is not kept, because later calls
                    // read it back with getEntry.
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
                else
                {
                    AppLog.info("EncryptRandomKey", "the key has been created");
                }
            }
            catch (KeyStoreException e)
            {
                strError = "createNew Exception:" + e.getLocalizedMessage();
            }
            catch (NoSuchProviderException e)
            {
                strError = "createNew NoSuchProviderException:" + e.getLocalizedMessage();
            }
            catch (NoSuchAlgorithmException e)
            {
                strError = "createNew NoSuchAlgorithmException:" + e.getLocalizedMessage();
            }
            catch (InvalidAlgorithmParameterException e)
            {
                strError = "createNew InvalidAlgorithmParameterException:" + e.getLocalizedMessage();
            }
        }
        else
        {
            strError = "GenerateNew - String is empty";
        }
        
        // Errors are only logged; callers notice a failed creation when getEntry later returns
        // null for the alias.
        if (!"".equals(strError))
        {
            AppLog.error("EncryptRandomKey", strError);
        }
        AppLog.debug("EncryptRandomKey", "Key pair are create");
    }
    
    public static KeyStoreCrypto getInstance()
    {
        // Locking on the class means concurrent first calls create just one object.
        synchronized (KeyStoreCrypto.class)
        {
            if (instance == null)
            {
                instance = new KeyStoreCrypto();
            }
        }
        
        return instance;
    }

    /**
     * 字符串加密存储
     * 
     * @param needEncryptWord
     *            需加密的原始字符串
     * @param alias
     *            加密密钥别名
     * @return 加密后的字符串，加密失败时返回空串
     */
    public String encryptString(String needEncryptWord, String alias)
    {
        String strError = "";
        // An empty alias or plaintext is rejected before the keystore is touched and logged as an
        // error.
        if (!"".equals(alias) && !"".equals(needEncryptWord))
        {
            String retValue = "";
            initKeyStore(alias);

            try
            {
                if (needEncryptWord.isEmpty())
                {
                    AppLog.debug("EncryptRandomKey", "needEncryptWord is empty");
                    return "";
                }
                // getEntry returns null when no key exists for this alias, for example after
                // createKey failed. The cast expects an asymmetric entry.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore
                        .getEntry(alias, null);
                if (privateKeyEntry == null)
                {
                    AppLog.error("EncryptRandomKey", "privateKeyEntry is null");
                    return "";
                }
                
                Cipher flCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
                // The main digest is SHA-256 and MGF1 uses SHA-1. decryptString builds the same
                // spec, and both sides must match or decryption fails. With a 2048-bit key this
                // padding fits one RSA block of at most 256 - 2*32 - 2 = 190 plaintext bytes.
                OAEPParameterSpec flS = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"),
                    PSource.PSpecified.DEFAULT);
                flCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey(), flS);

                ByteArrayOutputStream vals = new ByteArrayOutputStream();
                
                CipherOutputStream cipherOutputStream = new CipherOutputStream(vals, flCipher);
                // The plaintext is encoded as UTF-8, so a non-ASCII character takes more than one
                // byte of that 190-byte limit.
                cipherOutputStream.write(needEncryptWord.getBytes("UTF-8"));
                // close() runs the cipher's final step, so vals holds the ciphertext only after
                // this call. A 2048-bit key yields 256 bytes, which Base64 turns into 344
                // characters plus the line breaks that Base64.DEFAULT adds.
                cipherOutputStream.close();

                byte[] valsBytes = vals.toByteArray();
                AppLog.verbose("EncryptRandomKey", "vals:" + Base64.encodeToString(valsBytes, Base64.DEFAULT));
                retValue = Base64.encodeToString(valsBytes, Base64.DEFAULT);
                return retValue;
            }
            catch (UnrecoverableEntryException e)
            {
                strError = "encryptString UnrecoverableEntryException:" + e.getLocalizedMessage();
            }
            catch (KeyStoreException e)
            {
                strError = "encryptString Key Exception:" + e.getLocalizedMessage();
            }
            catch (NoSuchAlgorithmException e)
            {
                strError = "encryptString NoSuchAlgorithmException:" + e.getLocalizedMessage();
            }
            catch (NoSuchPaddingException e)
            {
                strError = "encryptString NoSuchPaddingException:" + e.getLocalizedMessage();
            }
            catch (InvalidKeyException e)
            {
                strError = "encryptString InvalidKeyException:" + e.getLocalizedMessage();
            }
            catch (UnsupportedEncodingException e)
            {
                strError = "encryptString UnsupportedEncodingException:" + e.getLocalizedMessage();
            }
            catch (InvalidAlgorithmParameterException e)
            {
                strError = "encryptString InvalidAlgorithmParameterException:" + e.getLocalizedMessage();
            }
            catch (IOException e)
            {
                strError = "encryptString IOException:" + e.getLocalizedMessage();
            }
        }
        else
        {
            strError = "EncryptString - String is empty";
        }

        // Reached only on failure, since every success path returns inside the try.
        AppLog.error("EncryptRandomKey", strError);
        return "";
    }

    /**
     * Expects Base64 ciphertext such as encryptString produces. It returns an empty string for
     * empty input, a missing entry or any caught exception; only the empty-input case goes
     * unlogged.
     */
    public String decryptString(String needDecryptWord, String alias, String transformation)
    {
        if (!"".equals(alias) && !"".equals(needDecryptWord))
        {
            String retValue = "";
            initKeyStore(alias);

            try
            {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore
                        .getEntry(alias, null);
                if (privateKeyEntry == null)
                {
                    AppLog.error("EncryptRandomKey", "privateKeyEntry is null");
                    return "";
                }
                Cipher flCipher = Cipher.getInstance(transformation);
                // PKCS#1 takes no parameters. Any other transformation gets the OAEP spec that
                // encryptString uses, so decrypting its output needs an OAEP transformation such
                // as RSA/ECB/OAEPPadding.
                if ("RSA/ECB/PKCS1Padding".equals(transformation))
                {
                    flCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                }
                else
                {
                    OAEPParameterSpec flsr = new OAEPParameterSpec("SHA-256", "MGF1",
                        new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);
                    flCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey(), flsr);
                }
                
                // Base64.decode accepts the line breaks that DEFAULT encoding added. Reading the
                // stream drives the cipher, and a wrong key or padding surfaces here or during the
                // reads as an IOException.
                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(
                    needDecryptWord, Base64.DEFAULT)), flCipher);
                // Bytes are collected one at a time into a growable boxed list because the
                // plaintext length is not known in advance. They are then copied into a plain
                // array for decoding.
                ArrayList<Byte> values = new ArrayList<Byte>();

                int nextByte;
                while ((nextByte = cipherInputStream.read()) != -1)
                {
                    values.add((byte)nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++)
                {
                    bytes[i] = (Byte)values.get(i);
                }

                // UTF-8 mirrors the encoding that encryptString applies before encrypting.
                String finalText = new String(bytes, 0, bytes.length, "UTF-8");
                AppLog.verbose("EncryptRandomKey", "needDecryptWord:" + needDecryptWord);
                retValue = finalText;
                return retValue;
            }
            catch (UnrecoverableEntryException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString UnrecoverableEntryException:"
                    + e.getLocalizedMessage());
            }
            catch (KeyStoreException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString Key Exception:" + e.getLocalizedMessage());
            }
            catch (NoSuchAlgorithmException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString NoSuchAlgorithmException:"
                    + e.getLocalizedMessage());
            }
            catch (NoSuchPaddingException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString NoSuchPaddingException:" + e.getLocalizedMessage());
            }
            catch (InvalidKeyException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString InvalidKeyException:" + e.getLocalizedMessage());
            }
            catch (UnsupportedEncodingException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString UnsupportedEncodingException:"
                    + e.getLocalizedMessage());
            }
            catch (InvalidAlgorithmParameterException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString InvalidAlgorithmParameterException:"
                    + e.getLocalizedMessage());
            }
            catch (IOException e)
            {
                AppLog.error("EncryptRandomKey", "decryptString IOException:" + e.getLocalizedMessage());
            }
        }
        
        // Reached for empty input and after every caught exception.
        return "";
    }

}
