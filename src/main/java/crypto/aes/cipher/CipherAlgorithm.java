package crypto.aes.cipher;

import app.backup.file2.BackupException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface define backup cipher algorithm.
 */
public interface CipherAlgorithm {
    /**
     * encrypt string data.
     *
     * @param input  the target data need to encrypt.
     * @param params the encrypt algo params.
     * @return encrypted data.
     * @throws BackupException if encrypt failed throw BackupException.
     */
    String encrypt(String input, CipherParams params) throws BackupException;

    /**
     * decrypt string data.
     *
     * @param input    the target data need to decrypt.
     * @param filePath the file which you want decrypt.
     * @param params   the decrypt algo params.
     * @return decrypted data.
     * @throws BackupException if decrypt failed throw BackupException.
     */
    String decrypt(String input, String filePath, CipherParams params) throws BackupException;

    /**
     * Wrap the Output Stream with Cipher to write encrypted data.
     *
     * @param is     The InputStream you want encrypt
     * @param os     The OutputStream will use to encrypt
     * @param params The encrypt algo params
     * @throws BackupException if encrypt failed throw BackupException.
     */
    void encryptStream(InputStream is, OutputStream os, CipherParams params)
            throws BackupException;

    /**
     * Wrap the Input Stream with Cipher to read decrypted data.
     *
     * @param is     The InputStream you want decrypt
     * @param os     The OutputStream will use to decrypt
     * @param params The decrypt algo params
     * @param filePath which file you want decrypt
     * @throws BackupException if decrypt failed throw BackupException.
     */
    void decryptStream(InputStream is, OutputStream os, String filePath, CipherParams params)
            throws BackupException;

    /**
     * While encrypt the original data, we need some params. The algorithm params maybe key, iv
     * param, salt param and so on.
     */
    class CipherParams {
        public String key; // cipher key
        public String iv; // iv value
        public String salt; // salt value

        public CipherParams(String key, String salt, String iv) {
            this.key = key;
            this.salt = salt;
            this.iv = iv;
        }

        public String getKey() {
            return key;
        }

        public String getIv() {
            return iv;
        }

        public String getSalt() {
            return salt;
        }
    }
}
