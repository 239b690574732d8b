/*
 * Holds a backup's encryption settings as a plain bean: setters store values unchecked. The
 * getters for the key, salt, password check, prompt and type first pass the field to
 * ArrayUtils.checkNotNull, and only getRecordCount returns without that call.
 */
package backup.info;

import app.backup.file2.ArrayUtils;

/**
 * Holds the encryption row of a backup. wordPrompt, passwordCheck and perBackupKeySalt start
 * null and recordCount starts at zero until their setters run.
 */
public class EncryptInfo {
    /**
     * Has no initializer, so like the other strings it is null until setPerBackupKey runs.
     */
    public String perBackupKey;
    public String wordPrompt = null;
    public String passwordCheck = null;
    public String perBackupKeySalt = null;
    public int recordCount = 0;
    /**
     * Defaults to 0 until setEncryptType runs.
     */
    public int encryptType;

    public EncryptInfo() {}

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public int getEncryptType() {
        // The int is boxed to a non-null Integer, so this check never sees null.
        ArrayUtils.checkNotNull((Object) this.encryptType);
        return this.encryptType;
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public String getPasswordCheck() {
        // Reading before setPasswordCheck runs passes null to the check.
        ArrayUtils.checkNotNull(this.passwordCheck);
        return this.passwordCheck;
    }

    public String getPerBackupKeySalt() {
        ArrayUtils.checkNotNull(this.perBackupKeySalt);
        return this.perBackupKeySalt;
    }

    public String getPerBackupKey() {
        ArrayUtils.checkNotNull(this.perBackupKey);
        return this.perBackupKey;
    }

    public String getWordPrompt() {
        ArrayUtils.checkNotNull(this.wordPrompt);
        return this.wordPrompt;
    }

    public void setPasswordCheck(String passwordCheck) {
        this.passwordCheck = passwordCheck;
    }

    public void setPerBackupKeySalt(String perBackupKeySalt) {
        this.perBackupKeySalt = perBackupKeySalt;
    }

    public void setPerBackupKey(String perBackupKey) {
        this.perBackupKey = perBackupKey;
    }

    public void setWordPrompt(String wordPrompt) {
        this.wordPrompt = wordPrompt;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
