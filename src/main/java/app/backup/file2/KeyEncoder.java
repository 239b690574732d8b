package app.backup.file2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into the 32 bytes of a cipher key (its SHA-256).
 */
public class KeyEncoder {
    private final String password;

    public KeyEncoder(String password) {
        this.password = password;
    }

    /**
     * The key bytes; empty for a null password.
     */
    public byte[] encode() {
        if (password == null) {
            return new byte[0];
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
    }
}
