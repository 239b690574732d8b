/*
 * Wraps Aes128Cbc so that ciphertext travels as uppercase hex text, with the IV prefix included in
 * the encoded string.
 */
package app.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class AesHexCipher {
    public static String encryptToHex(byte[] buffer, int bufferLen, byte key[], int keyLen)
        throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        // A count of 0 makes HexUtils encode every byte of the IV-prefixed result.
        return HexUtils.bytesToHex(Aes128Cbc.encrypt(buffer, bufferLen, key, keyLen), 0);
    }

    public static byte[] decryptFromHex(String buffer, byte key[], int keyLen) throws BadPaddingException,
        IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Length 0 tells decrypt to use the whole decoded array.
        return Aes128Cbc.decrypt(HexUtils.hexToBytes(buffer), 0, key, keyLen);
    }
}
