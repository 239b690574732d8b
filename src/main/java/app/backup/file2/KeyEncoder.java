package app.backup.file2;

import backup.crypto.Digest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Turns a text key into the 16 bytes of an AES-128 key: the first half of its SHA-256.
 */
public class KeyEncoder {
    private static final int KEY_BYTES = 16;

    private final String key;

    public KeyEncoder(String key) {
        this.key = key;
    }

    public byte[] encode() {
        byte[] hash = Digest.sha256(key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8));
        return hash == null ? new byte[KEY_BYTES] : Arrays.copyOf(hash, KEY_BYTES);
    }
}
