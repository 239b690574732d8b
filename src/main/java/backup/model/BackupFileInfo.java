/*
 * Holds the metadata of one backup on storage and fills most of it from a Bundle that describes
 * that backup. parse is the entry point. It copies the header, encryption and phone sub-bundles
 * into fields, then walks the module bundle, storing per-module item counts and deriving
 * otherCount as the number of module keys it does not recognise. The count helpers store counts
 * through the final setters and also return how many module keys they consumed, which parse
 * subtracts. Every count string passes through parseCount, so a missing or non-numeric value
 * becomes 0 instead of failing the parse.
 */
package backup.model;

import android.os.Build;
import android.os.Bundle;

import app.log.BackupLog;

import com.huawei.android.backup.service.utils.BackupConstant;

public class BackupFileInfo {

    public String autoBackupRandom;

    public String backupTimeText;

    public String backupFilePath;

    /**
     * Null until parseEncryptInfo or setPasswordCheck sets it; parseEncryptInfo writes null again
     * whenever the encryption bundle is absent.
     */
    public String passwordCheck = null;

    public long backupTime;

    public int calllogCount;
    /**
     * Taken only from the encryption bundle's flag; parseEncryptInfo resets it to false when that
     * bundle is missing.
     */
    public boolean encrypted = false;

    public int contactCount;

    public int messageCount;

    public String deviceNumber;

    public long dataSize;

    public String recordPath;

    public String fileName;

    public String passwordPrompt = null;

    /**
     * Starts true and changes only through setAvailable; parse never touches it.
     */
    public boolean available = true;

    /**
     * Stays 0 whenever the encryption bundle is absent or lacks the key, since Bundle.getInt
     * defaults to 0.
     */
    public int encryptType = 0;

    public long modifyTime;

    public String modelNumber;

    /**
     * Derived by parse as the number of module keys outside the recognised set, not an item count
     * like the other counters.
     */
    public int otherCount;

    public int photoCount;
    /**
     * The _new counters come from separate module keys and are stored independently of the plain
     * counters; a key that is absent leaves its counter unchanged.
     */
    public int photoNewCount;

    public int videoCount;
    public int videoNewCount;

    public int audioCount;
    public int audioNewCount;

    public int docCount;
    public int docNewCount;

    /**
     * Like salt, read from the encryption bundle only on API 21 and later, so it stays null on
     * older releases.
     */
    public String perBackupKey = null;

    public String bopdUuid;
    public String bopdInfo;
    public String bopdReason;
    public String bopdRunningMode;
    public String snHash;

    public int softVersion = 0;

    public String salt = null;

    /**
     * Selection state; parse never reads or writes it.
     */
    public boolean checked;
    public boolean autoBackup;
    public boolean bopdBackup;

    public int appCount;

    /**
     * Leaves every field at its declared default until parse or the setters fill it.
     */
    public BackupFileInfo() {
    }

    /**
     * Entry for a file found on storage. It starts unchecked until setChecked(true) is called.
     */
    public BackupFileInfo(String name, long time, long modify, String filePath) {
        fileName = name;
        backupTime = time;
        modifyTime = modify;
        backupFilePath = filePath;
        checked = false;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPasswordCheck() {
        return passwordCheck;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public String getSalt() {
        return salt;
    }

    public String getPasswordPrompt() {
        return passwordPrompt;
    }

    public String getPerBackupKey() {
        return perBackupKey;
    }

    public long getBackupTime() {
        return backupTime;
    }

    public String getBackupFilePath() {
        return backupFilePath;
    }

    public String getSnHash() {
        return snHash;
    }

    public String getBackupTimeText() {
        return backupTimeText;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public String getAutoBackupRandom() {
        return autoBackupRandom;
    }

    public void setAutoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }

    public void setBopdBackup(boolean bopdBackup) {
        this.bopdBackup = bopdBackup;
    }

    public boolean isBopdBackup() {
        return bopdBackup;
    }

    public void setBopdInfo(String bopdInfo) {
        this.bopdInfo = bopdInfo;
    }

    public String getBopdInfo() {
        return bopdInfo;
    }

    public void setBopdReason(String bopdReason) {
        this.bopdReason = bopdReason;
    }

    public String getBopdReason() {
        return bopdReason;
    }

    public String getBopdRunningMode() {
        return bopdRunningMode;
    }

    public void setBopdRunningMode(String bopdRunningMode) {
        this.bopdRunningMode = bopdRunningMode;
    }

    public void setBopdUuid(String bopdUuid) {
        this.bopdUuid = bopdUuid;
    }

    public String getBopdUuid() {
        return bopdUuid;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setSnHash(String snHash) {
        this.snHash = snHash;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPasswordCheck(String passwordCheck) {
        this.passwordCheck = passwordCheck;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setPasswordPrompt(String passwordPrompt) {
        this.passwordPrompt = passwordPrompt;
    }

    public void setPerBackupKey(String perBackupKey) {
        this.perBackupKey = perBackupKey;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setBackupTimeText(String backupTimeText) {
        this.backupTimeText = backupTimeText;
    }

    public void setBackupFilePath(String backupFilePath) {
        this.backupFilePath = backupFilePath;
    }

    public void setSoftVersion(int softVersion) {
        this.softVersion = softVersion;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Returns false, leaving the object as it was, when info is null or its module sub-bundle is
     * missing or empty. A missing header sub-bundle is allowed and only zeroes backupTime.
     * Otherwise it fills the fields and returns true, unless an App backup reports zero apps.
     */
    public boolean parse(Bundle info, Object msgData) {
        if (info == null) {
            return false;
        }
        Bundle header = info.getBundle("BackupFileHeaderInfo");
        Bundle module = info.getBundle("BackupFileModuleInfo");
        if (module == null || module.isEmpty()) {
            return false;
        }
        // These three run before the module check that can still reject the backup, so a rejected
        // App backup keeps the header, encryption and phone values just written.
        parseFileHeader(header);
        parseEncryptInfo(info);
        parsePhoneInfo(info);
        int count;
        String fileName;
        int mediaCount;
        int docCount;
        int contactCount;
        int weChatCount;
        try {
            // count starts as the total number of module keys, and each recognised key is
            // subtracted, so what remains is the number of unrecognised modules.
            count = module.size();

            if (module.containsKey("app")) {
                count--;
                String app = module.getString("app");
                // The file name is resolved only when an app module is present, and only to test
                // for the App backup; the fileName field itself is not changed.
                fileName = resolveFileName(msgData, header);
                if (app != null) {
                    // An "App" backup that holds no apps is rejected
                    if ("App".equals(fileName) && "0".equals(app)) {
                        return false;
                    }
                    // The test above compares raw text, so only exactly "0" rejects; "00" passes,
                    // and parseCount then stores 0.
                    setAppCount(parseCount(app));
                }
            }
            if (module.containsKey("sms")) {
                count--;
            }

            if (module.containsKey("rcs")) {
                count--;
            }
            // calllog is subtracted only from this copy; count itself is not used again.
            int otherCount = count;
            if (module.containsKey("calllog")) {
                otherCount--;
            }
            countCalllog(module);
            countMessages(module);
            mediaCount = countMedia(module);
            docCount = countDocs(module);
            contactCount = countContacts(module);
            weChatCount = countWechatRecords(module);
            // Example: keys app, sms, calllog, photo, contact and one unknown key give size 6.
            // Removing app and sms leaves 4, and calllog leaves 3. One media key and one contact
            // key then leave otherCount 1.
            setOtherCount(otherCount - mediaCount - contactCount - docCount - weChatCount);
            return true;
        } catch (NumberFormatException e) {
            BackupLog.logError("BackupFilesInfo", "NumberFormatException happen");
            return false;
        }
    }

    /**
     * Chooses the name in priority order: a MsgData's message, then the header's backFileName,
     * then the current fileName field. With a non-null header the field is never consulted, even
     * if backFileName is absent and getString returns null.
     */
    public final String resolveFileName(Object msgData, Bundle header) {
        return msgData instanceof BackupConstant.MsgData ? ((BackupConstant.MsgData) msgData).getMessage() : header != null ? header.getString("backFileName") : getFileName();
    }

    /**
     * Sums sms and rcs into messageCount and always writes it, so a module with neither key resets
     * it to 0. Example: sms "12" and rcs "3" give 15.
     */
    public final void countMessages(Bundle module) throws NumberFormatException {
        int msgCount = 0;
        if (module.containsKey("sms")) {
            msgCount = parseCount(module.getString("sms"));
        }
        if (module.containsKey("rcs")) {
            msgCount += parseCount(module.getString("rcs"));
        }
        setMessageCount(msgCount);
    }

    /**
     * Unlike countMessages, writes calllogCount only when the key exists, so an earlier value
     * survives a module without call logs.
     */
    public final void countCalllog(Bundle module) throws NumberFormatException {
        if (module.containsKey("calllog")) {
            setCalllogCount(parseCount(module.getString("calllog")));
        }
    }

    /**
     * Returns how many contact-type keys exist, 0 to 2, for the otherCount arithmetic. Only the
     * contact key's value is stored; contact_net is counted but its value is not read.
     */
    public final int countContacts(Bundle module) throws NumberFormatException {
        int contCount = 0;
        if (module.containsKey("contact")) {
            String contactString = module.getString("contact");
            contCount = 1;
            setContactCount(parseCount(contactString));
        }
        if (module.containsKey("contact_net")) {
            contCount++;
        }
        return contCount;
    }

    /**
     * Counts the key as one module without reading its value.
     */
    public final int countWechatRecords(Bundle module) {
        return module.containsKey("wechat_record") ? 1 : 0;
    }

    /**
     * Returns how many of doc and doc_new are present, 0 to 2, and stores each present value. The
     * local docCount is the key tally, not the field of the same name.
     */
    public final int countDocs(Bundle module) throws NumberFormatException {
        int docCount = 0;
        if (module.containsKey("doc")) {
            String countString = module.getString("doc");
            docCount = 1;
            setDocCount(parseCount(countString));
        }
        if (module.containsKey("doc_new")) {
            String countString = module.getString("doc_new");
            docCount++;
            setDocNewCount(parseCount(countString));
        }
        return docCount;
    }

    /**
     * Returns how many of the six photo, audio and video keys, plain and _new, are present, 0 to
     * 6, and stores each present value through its setter.
     */
    public final int countMedia(Bundle module) throws NumberFormatException {
        int numCount = 0;
        if (module.containsKey("photo")) {
            String photoCount = module.getString("photo");
            numCount = 1;
            setPhotoCount(parseCount(photoCount));
        }
        if (module.containsKey("photo_new")) {
            String photoCount = module.getString("photo_new");
            numCount++;
            setPhotoNewCount(parseCount(photoCount));
        }
        if (module.containsKey("audio")) {
            String audioCount = module.getString("audio");
            numCount++;
            setAudioCount(parseCount(audioCount));
        }
        if (module.containsKey("audio_new")) {
            String audioCount = module.getString("audio_new");
            numCount++;
            setAudioNewCount(parseCount(audioCount));
        }
        if (module.containsKey("video")) {
            String videoCount = module.getString("video");
            numCount++;
            setVideoCount(parseCount(videoCount));
        }
        if (module.containsKey("video_new")) {
            String videoCount = module.getString("video_new");
            numCount++;
            setVideoNewCount(parseCount(videoCount));
        }
        return numCount;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text like "12a", so
     * both log and yield 0. Signed text such as "-3" is accepted and returns -3.
     */
    public final int parseCount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            BackupLog.logError("BackupFilesInfo", "string format error");
            return 0;
        }
    }

    public final void setAppCount(int count) {
        appCount = count;
    }

    public final void setCalllogCount(int count) {
        calllogCount = count;
    }

    public final void setContactCount(int count) {
        contactCount = count;
    }

    public final void setMessageCount(int count) {
        messageCount = count;
    }

    public final void setOtherCount(int count) {
        otherCount = count;
    }

    public final void setPhotoCount(int count) {
        photoCount = count;
    }

    public final void setPhotoNewCount(int count) {
        photoNewCount = count;
    }

    public final void setVideoCount(int count) {
        videoCount = count;
    }

    public final void setVideoNewCount(int count) {
        videoNewCount = count;
    }

    public final void setAudioCount(int count) {
        audioCount = count;
    }

    public final void setAudioNewCount(int count) {
        audioNewCount = count;
    }

    public final void setDocCount(int count) {
        docCount = count;
    }

    public final void setDocNewCount(int count) {
        docNewCount = count;
    }

    /**
     * Always rewrites all seven encryption fields. With no BackupFileEncryptInfo bundle they
     * become false, null or 0, so values from an earlier backup cannot remain.
     */
    public final void parseEncryptInfo(Bundle info) {
        String salt = null;
        Bundle encryptInfo = null;
        if (info != null && info.containsKey("BackupFileEncryptInfo")) {
            encryptInfo = info.getBundle("BackupFileEncryptInfo");
        }
        boolean isEncrypt = false;
        String passwdCheckString = null;
        String wordPrompt = null;
        String perBackupKey = null;
        int encryptType = 0;
        int softVersion = 0;
        if (encryptInfo != null) {
            isEncrypt = encryptInfo.getBoolean("key_is_encrypt");
            passwdCheckString = encryptInfo.getString("key_passwdCheckString");
            wordPrompt = encryptInfo.getString("key_word_prompt");
            encryptType = encryptInfo.getInt("key_encryptType");
            softVersion = encryptInfo.getInt("key_softVersion");
            // salt and perBackupKey are read only on API 21 and later; on older releases they are
            // stored as null even when the bundle carries them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                salt = encryptInfo.getString("key_perbackupkey_salt");
                perBackupKey = encryptInfo.getString("key_perbackupkey");
            }
        }
        setEncrypted(isEncrypt);
        setPasswordCheck(passwdCheckString);
        setPasswordPrompt(wordPrompt);
        setEncryptType(encryptType);
        setSoftVersion(softVersion);
        setSalt(salt);
        setPerBackupKey(perBackupKey);
    }

    public final void parseFileHeader(Bundle header) {
        // backupTime falls back to 0 without a header, while dataSize, the two flags and
        // autoBackupRandom keep their previous values in that case.
        backupTime = header != null ? header.getLong("backupFileCreateTime") : 0;
        if (header != null) {
            dataSize = header.getLong("backupFileDataSize");
            autoBackup = header.getBoolean("backupFileAuto");
            bopdBackup = header.getBoolean("key_backup_isbackup_bopd");
            autoBackupRandom = header.getString("autoBackupRandom");
        }
    }

    public final void parsePhoneInfo(Bundle info) {
        Bundle phoneInfo = null;
        if (info != null && info.containsKey("BackupFilePhoneInfo")) {
            phoneInfo = info.getBundle("BackupFilePhoneInfo");
        }
        // The empty-string defaults apply only when the phone bundle is absent. When it exists,
        // any missing key yields null from getString, so these fields may be "" or null.
        String modelNumber = "";
        String deviceNumber = "";
        String bopdReason = "";
        String bopdInfo = "";
        String snHash = "";
        String bopdUuid = "";
        String bopdRunningMode = "";
        if (phoneInfo != null) {
            modelNumber = phoneInfo.getString("backupFilePhoneInfoModelNumber");
            deviceNumber = phoneInfo.getString("backupFilePhoneInfoDeviceNumber");
            snHash = phoneInfo.getString("backupFilePhoneInfoSnHash");
            bopdReason = phoneInfo.getString("backupFilePhoneInfoBopdReason");
            bopdRunningMode = phoneInfo.getString("backupFilePhoneInfoBopdRunningMode");
            bopdInfo = phoneInfo.getString("backupFilePhoneInfoBopdInfo");
            bopdUuid = phoneInfo.getString("backupFilePhoneInfoBopdUuid");
        }
        this.modelNumber = modelNumber;
        this.deviceNumber = deviceNumber;
        this.snHash = snHash;
        this.bopdUuid = bopdUuid;
        this.bopdInfo = bopdInfo;
        this.bopdReason = bopdReason;
        this.bopdRunningMode = bopdRunningMode;
    }
}
