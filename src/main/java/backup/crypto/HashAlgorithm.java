package backup.crypto;

/**
 * Salts, password hashes and file checks of a backup's security scheme.
 */
public interface HashAlgorithm {
    String generateShortSalt();

    String extractSalt(String hashSalt);

    String generateSalt();

    String extractHash(String hashSalt);

    String hashPassword(String password);

    boolean verifyPassword(String password, String hashSalt);

    boolean verifyFile(String checkPwd, String checkInfo, String filePath, boolean isEncrypted);

    String hashFile(String key, String filePath, boolean isEncrypted);

    String deriveKey();
}
