/*
 * Backs up inbox and sent MMS from the Telephony provider into numbered pdu files plus an XML
 * record list, and restores them from that list. Backup runs onBackup → initCursors →
 * prepareBackupDir → backupRecords: each cursor row goes through fetchPdu, which leaves its bytes
 * in the shared pduData field, then the bytes are written to disk, and fillEntity reads the same
 * row to add a record, before saveRecordFile writes mms_backup.xml. Restore runs onRestore →
 * initRestoreList → restoreRecords, which skips messages already on the device and persists the
 * rest through PduPersister. Backup returns 1 on success and 2 on failure. Restore returns 4 on
 * success and 5 on failure.
 */
package app.backup.mms;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;

import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import c.c.b.a.d.c.sms.MmsColumns;
import app.backup.storage.ContentProviderInvoker;
import app.log.BackupLog;
import app.log.NumberParseUtils;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;
import app.thirdparty.android.mms.backup.common.format.record.BackupRecordWriter;
import app.thirdparty.android.mms.backup.common.format.record.MmsEntity;
import app.thirdparty.android.mms.backup.common.format.record.MmsEntityParser;
import app.thirdparty.android.mms.backup.common.format.record.MmsException;
import app.thirdparty.android.mms.backup.common.format.record.pdu.MmsInboxPdu;
import app.thirdparty.android.mms.backup.common.format.record.pdu.MmsSentPdu;
import app.thirdparty.android.mms.backup.common.format.record.pdu.PduComposer;
import app.thirdparty.android.mms.backup.common.format.record.pdu.PduParser;
import app.thirdparty.android.mms.backup.common.format.record.pdu.PduPersister;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Manager class for Mms Cmcc.
 */
public class CmccMmsBackup extends MmsColumnProbe {
    /**
     * Set by onBackup and onRestore before anything else runs, because initCursors, fetchPdu and
     * restoreRecords all read it.
     */
    public Context context;

    /**
     * Uri for query.
     */
    public static final Uri[] mmsUris = new Uri[] { Telephony.Mms.Inbox.CONTENT_URI, Telephony.Mms.Sent.CONTENT_URI };

    /**
     * Target Cursor For backup.
     */
    public Cursor[] cursors = { null, null };

    /**
     * Backuped record count.
     */
    public int recordCount = 0;

    /**
     * Created and begun by initRecordWriter, fed one record per written pdu by fillEntity,
     * serialized by saveRecordFile and closed in backupRecords' finally block; when it is null,
     * fillEntity and saveRecordFile do nothing.
     */
    public BackupRecordWriter recordWriter;

    /**
     * Incremented once per restored entity, including duplicates and entities whose pdu file is
     * missing, and reported with code 3; setProgress overwrites it together with recordCount.
     */
    public int restoreCount = 0;

    /**
     * backup dir.
     */
    public String backupDir = "";

    /**
     * mmsEntity list.
     */
    public List<MmsEntity> entities;

    /**
     * data of pdu.
     */
    public byte[] pduData;

    /**
     * Index used to name the next pdu file.
     */
    public int fileIndex;

    /**
     * progress info.
     */
    public int total;

    /**
     * Subkey info.
     */
    public SubkeyInfo[] subkeys = new SubkeyInfo[] {
            new MmsSubkeyInfo(MmsUri.mmsUri, null, null, null) };

    /**
     * Sets the backup dir and creates it if it does not exist.
     *
     * @param rootPath
     *            root path of the backup
     * @param dirName
     *            name of the module dir
     */
    public void prepareBackupDir(String rootPath, String dirName) {
        // The resulting path becomes backupDir, so later writes target it even if creating the
        // directory below fails.
        File file = SdCardFileUtils.getFile(rootPath, dirName);
        backupDir = file.getPath();
        if (!file.exists()) {
            try {
                // An IOException is only logged, so backup continues and any failure shows up
                // later when pdu files are written.
                BackupFileHelper.makeDirsAndJoin(new String[] {backupDir});
            } catch (IOException e) {
                BackupLog.logError("CmccBackupMmsCmccImp", "set backup backupRecordFileDir file error.");
            }
        }
    }

    /**
     * Check if SDK support current module backup and restore.
     *
     * @param context
     *            Context (not null)
     * @return always false
     */
    @Override
    public boolean isSupported(Context context) {
        // Always false, whatever the context; the call is only logged.
        BackupLog.logError("CmccBackupMmsCmccImp", "cmcc in one isSupported.");
        return false;
    }

    /**
     * Gets the backup item total
     *
     * @param context
     *            [in] context info
     * @return always null, there is no SDK interface
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        // Returns null for every input; the sizes passed in are ignored.
        BackupLog.logError("CmccBackupMmsCmccImp", "cmcc in one onBackupModulesDataItemTotal.");
        return null;
    }

    /**
     * Gets all key of MMS and save the list to file
     *
     * @param context
     *            Context (not null)
     * @param handler
     *            StoreHandler (not null)
     * @param callback
     *            Callback function (not null)
     * @param para
     *            Callback data
     * @return SDK return value
     */
    @Override
    public int onBackup(Context context, StoreHandler handler,
                           Handler.Callback callback, Object para) {
        this.context = context;
        // If neither provider query returned a cursor, backup stops with 2 before any directory is
        // created.
        if (!initCursors()) {
            BackupLog.logError("CmccBackupMmsCmccImp", "init backup fail");
            return 2;
        }
        this.prepareBackupDir(BackupFiles.getCurrentBackupPath(), "Mms");
        // Returns 1 on success or 2 on abort or exception; the cursors and writer are closed
        // inside it.
        int stateRet = backupRecords(callback, para);
        // free resource.
        recordWriter = null;
        // A run that visited no rows reports 2 even when backupRecords returned 1.
        if (this.recordCount == 0) {
            BackupLog.logError("CmccBackupMmsCmccImp", "No record backup success!");
            return 2;
        }
        backupFileModuleInfo.recordTotal = recordCount;
        backupFileModuleInfo.sdkSupport = 8;
        return stateRet;
    }

    /**
     * Restores all the MMS
     * @param context   context
     * @param handler   StoreHandler
     * @param callback  Callback function[not null]
     * @param para      Callback data
     */
    @Override
    public int onRestore(Context context, StoreHandler handler,
                            Handler.Callback callback, Object para) {
        this.context = context;
        // Only a parse or read exception gives 5 here; a missing mms_backup.xml yields an empty
        // list, so restore returns 4 having done nothing.
        if (!initRestoreList()) {
            return 5;
        }
        return restoreRecords(callback, para);
    }

    /**
     * Gets total count of the module
     *
     * @param context
     *            [in] context info
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, boolean isAppReinstalled) {
        // After a reinstall, only provider availability is checked, and the count reported is 0.
        if (isAppReinstalled) {
            return queryRestoreTotal(context);
        } else {
            // countItems returns -1 only when every subkey count failed; a real zero still
            // produces a bundle.
            int count = this.countItems(context);
            if (count == -1) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("mms", count);
            return bundle;
        }
    }

    /**
     * Sums the per-subkey counts and returns -1 when the number of failures reaches the subkey
     * count; with the single subkey declared above, one failed count gives error 1 ≥ 1 → -1.
     */
    public int countItems(Context context) {
        int count = 0;
        int error = 0;
        for (SubkeyInfo subkeyInfo : subkeys) {
            // Uses the same filter as initCursors, inbox rows with m_type 132 plus every sent row,
            // so the reported total matches what backupRecords visits.
            subkeyInfo.selection = "(msg_box=1 AND m_type=132) OR (msg_box=2)";
            int ret = subkeyInfo.getEachModuleNumber(context);
            if (ret >= 0) {
                count += ret;
            } else {
                error++;
            }
        }
        if (error >= subkeys.length) {
            return -1;
        }
        return count;
    }

    /**
     * Checks whether the provider of a subkey can be acquired.
     *
     * @param context
     *            [in] context info
     */
    public final Bundle queryRestoreTotal(Context context) {
        // count holds how many subkeys could not be acquired. The loop breaks at the first
        // provider returned, so with one subkey a success leaves count 0 and returns a bundle,
        // while a null or an exception makes count 1 and returns null.
        int count = 0;
        for (SubkeyInfo subkeyInfo : subkeys) {
            try {
                if (ContentProviderInvoker.on(context.getContentResolver())
                        .call("acquireProvider", new Object[] { subkeyInfo.uri }).get() != null) {
                    break;
                }
            } catch (IllegalArgumentException e) {
                BackupLog.logError("CmccBackupMmsCmccImp",
                        "get Mms backup module items error, argument exception");
            } catch (Exception e) {
                BackupLog.logError("CmccBackupMmsCmccImp",
                        "get Mms backup module items error.");
            }
            count++;
        }
        if (count >= subkeys.length) {
            BackupLog.logDebug("CmccBackupMmsCmccImp", "SystemSetting isn't exist.");
            return null;
        }
        Bundle bundle = new Bundle();
        // The value is fixed at 0; no messages are counted on this path.
        bundle.putInt("mms", 0);
        return bundle;
    }

    /**
     * get cursor list.
     *
     * @return whether the cursor list is not null
     */
    public final boolean initCursors() {
        final int count = mmsUris.length;
        boolean cursorListIsNotNull = false;
        int i = 0;

        for (; i < count; i++) {
            try {
                // Reference comparison works because mmsUris holds the very same constant objects.
                if (mmsUris[i] == Telephony.Mms.Inbox.CONTENT_URI) {
                    cursors[i] = context.getContentResolver().query(mmsUris[i], null, "m_type = ?",
                            new String[] { "132" }, null);
                } else {
                    cursors[i] = context.getContentResolver().query(mmsUris[i], null, null, null,
                            null);
                }
                // An empty cursor stays non-null, and after moveToFirst its isAfterLast is already
                // true, so backupRecords skips it.
                if (cursors[i] != null) {
                    cursors[i].moveToFirst();
                    // True when at least one query produced a cursor, even if that cursor is
                    // empty.
                    cursorListIsNotNull = true;
                }
            } catch (BadParcelableException e) {
                // The failing cursor slot keeps its earlier value (null on first use) and is
                // skipped by backupRecords.
                BackupLog.logError("CmccBackupMmsCmccImp", "bad parcelable");
            }
        }
        BackupLog.logDebug("CmccBackupMmsCmccImp", new Object[] { "init():", cursorListIsNotNull });
        return cursorListIsNotNull;
    }

    /**
     * set progress.
     *
     * @param totalCount
     *            int
     * @param current
     *            int
     */
    public void setProgress(int totalCount, int current) {
        // Both counters receive the same current value, so this can seed either a backup or a
        // restore run.
        this.recordCount = current;
        this.restoreCount = current;
        this.total = totalCount;
    }

    /**
     * start to backup Records.
     *
     * @param para
     * @param callback
     * @return int
     */
    public final int backupRecords(Handler.Callback callback, Object para) {
        // Also resets backupDir to the current backup path plus Mms, which is where pdu files and
        // the XML go.
        this.initRecordWriter();
        PduPersister persister = PduPersister.getInstance(context);
        MmsEntity mmsEntity = new MmsEntity();
        try {
            // Index j selects both the cursor and its matching uri in mmsUris, inbox first and
            // then sent.
            for (int j = 0, length = this.cursors.length; j < length; j++) {
                while (this.cursors[j] != null && !this.cursors[j].isAfterLast()) {
                    // Abort is checked before every row and deletes both the module directory and
                    // the whole current backup path; finally still closes the cursors and writer.
                    if (BackupObject.isAbort()) {
                        deleteBackupDirs();
                        return 2;
                    }
                    int id = this.cursors[j].getInt(this.cursors[j].getColumnIndex("_id"));
                    Uri uri = ContentUris.withAppendedId(mmsUris[j], id);
                    // Stores its result in pduData rather than returning it; pduData becomes null
                    // for inbox rows whose m_type is not 132.
                    fetchPdu(persister, j, uri);
                    if (pduData != null) {
                        // Post-increment yields 0.pdu, 1.pdu and so on; fileIndex is never reset
                        // here, so a second run on the same object continues the numbering.
                        String fileName = Integer.toString(fileIndex++) + ".pdu";
                        BackupFiles.writeBytesToDir(this.pduData, fileName, this.backupDir);
                        // Must run before moveToNext, because fillEntity reads the read, msg_box,
                        // date and locked columns from the current row.
                        fillEntity(mmsEntity, j, fileName);
                    }
                    this.cursors[j].moveToNext();
                    // Counts every visited row, including those that produced no pdu.
                    recordCount++;
                    sendMsg(0, recordCount, total, callback, para);
                }
            }
            if (BackupObject.isAbort()) {
                deleteBackupDirs();
                return 2;
            }
            // The record list is written only after all rows are processed, so a mid-loop abort
            // leaves no XML.
            saveRecordFile();
        } catch (IllegalArgumentException e) {
            BackupLog.logError("CmccBackupMmsCmccImp",
                    "restore mms failure,argument exception.");
            saveRecordFile();
            return 2;
        } catch (Exception e) {
            BackupLog.logError("CmccBackupMmsCmccImp", "restore mms failure.");
            saveRecordFile();
            return 2;
        } finally {
            // Runs on every exit, including the abort returns, so cursors are released even when 2
            // is returned.
            for (Cursor cursor : cursors) {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (recordWriter != null) {
                recordWriter.close();
            }
        }
        return 1;
    }

    /**
     * start to restore records.
     *
     * @param para
     * @param callback
     * @return int
     */
    public final int restoreRecords(Handler.Callback callback, Object para) {
        ContentValues values = new ContentValues();
        /***************************** for query *****************************/
        String[] queryColumns = new String[] { "msg_box", "date" };
        // Set of existing messages, keyed by msg_box and date, used below to detect entries that
        // are already on the device.
        HashSet<Integer> messageset = BackupObject.buildCurrHashSet(
                this.context, MmsColumns.mmsUri, MmsColumns.columnTypes, null, queryColumns);
        PduPersister persister = PduPersister.getInstance(context);
        // The column probes run once per restore rather than once per entity.
        boolean existsPhoneId = hasPhoneIdColumn(this.context);
        boolean existsSubId = hasSubIdColumn(this.context);
        // entities is non-null here because onRestore reaches this loop only after initRestoreList
        // succeeded.
        for (MmsEntity mmsEntity : entities) {
            // Abort just ends the loop, so a partial restore still returns 4.
            if (BackupObject.isAbort()) {
                break;
            }
            if (mmsEntity == null) {
                continue;
            }
            // values is shared across entities and cleared at the start of each one.
            values.clear();
            boolean isRestoredMessage = false;
            values.put("msg_box",
                    NumberParseUtils.parseInt(mmsEntity.getMsgBox(), "CmccBackupMmsCmccImprestoreMmsEntity:"));
            values.put("date",
                    NumberParseUtils.parseLong(mmsEntity.getDate(), "CmccBackupMmsCmccImprestoreMmsEntity:"));

            // A msg_box and date pair already in messageset marks the entity as present, so it is
            // skipped rather than inserted again.
            if (!containsKeys(values, queryColumns, messageset)) {
                putRestoreValues(values, existsPhoneId, existsSubId, mmsEntity);
                Uri uri = getMsgBoxUri(mmsEntity);
                String fileName = mmsEntity.getFileName();
                // A missing pdu file skips the insert silently, but the entity is still counted.
                byte[] pdu = BackupFiles.readFileBytes(backupDir, fileName);
                if (pdu != null) {
                    try {
                        persistPdu(values, persister, uri, pdu);
                        values.clear();
                    } catch (MmsException e) {
                        BackupLog.logError("CmccBackupMmsCmccImp",
                                "MmsException: mms persist failure.");
                        // The first persist failure stops the whole restore with 5, so the
                        // remaining entities are not attempted.
                        return 5;
                    } catch (Exception e) {
                        BackupLog.logError("CmccBackupMmsCmccImp",
                                "Exception: mms persist failure.");
                        return 5;
                    }
                }
            } else {
                isRestoredMessage = true;
            }
            if (isRestoredMessage) {
                try {
                    // Already-present messages only pause for 1 ms before being counted.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    BackupLog.logError("CmccBackupMmsCmccImp", "interrupted exception.");
                }
            }
            restoreCount++;
            sendMsg(3, restoreCount, total, callback, para);
        }
        return 4;
    }

    /**
     * Writes the record list xml to the backup dir.
     */
    public final void saveRecordFile() {
        if (recordWriter != null) {
            // finish is called before getContent so the record list is closed before it is read.
            recordWriter.finish();
            final String xml = recordWriter.getContent();
            try {
                if (xml != null) {
                    // Encoded as UTF-8, matching the decoding in initRestoreList.
                    final byte[] bytes = xml.getBytes("UTF-8");
                    BackupFiles.writeBytesToDir(bytes, "mms_backup.xml", this.backupDir);
                }
            } catch (UnsupportedEncodingException e) {
                BackupLog.logError("CmccBackupMmsCmccImp", "encoding error.");
            }
        }
    }

    /**
     * The caller reads pduData after this returns; load failures throw MmsException, which
     * backupRecords' catch turns into return 2.
     */
    public final void fetchPdu(PduPersister persister, int cursorIndex, Uri uri) throws MmsException {
        if (mmsUris[cursorIndex] == Telephony.Mms.Inbox.CONTENT_URI) {
            // Inbox rows are composed only when m_type is 132; other inbox rows leave pduData null
            // and get no file or record.
            if (cursors[cursorIndex].getInt(cursors[cursorIndex].getColumnIndex("m_type")) == 132) {
                MmsInboxPdu inboxPdu = (MmsInboxPdu) persister.load(uri);
                pduData = new PduComposer(context, inboxPdu).compose();
            } else {
                pduData = null;
            }
        } else {
            MmsSentPdu sentPdu = (MmsSentPdu) persister.load(uri);
            pduData = new PduComposer(context, sentPdu).compose();
        }
    }

    public final void fillEntity(MmsEntity mmsEntity, int cursorIndex, String fileName) {
        // Without a writer no record is kept, even though the pdu file was already written.
        if (recordWriter == null) {
            return;
        }
        // sub_id is preferred; phone_id is used only when the cursor has no sub_id column.
        int subIdIndex = cursors[cursorIndex].getColumnIndex("sub_id");
        int phoneIdIndex = cursors[cursorIndex].getColumnIndex("phone_id");
        // sim id is stored 1-based, "0" when unknown
        String subId = "0";
        try {
            if (subIdIndex != -1) {
                // The id is stored one higher, so sub_id 0 becomes "1" and 1 becomes "2"; a null
                // or non-numeric value throws and leaves "0", meaning unknown.
                subId = String.valueOf(Integer.parseInt(cursors[cursorIndex].getString(subIdIndex)) + 1);
            } else if (phoneIdIndex != -1) {
                subId = String.valueOf(Integer.parseInt(cursors[cursorIndex].getString(phoneIdIndex)) + 1);
            }
        } catch (NumberFormatException e) {
            BackupLog.logError("CmccBackupMmsCmccImp", "parse number error");
        }

        mmsEntity.setSubId(subId);
        // file name
        mmsEntity.setFileName(fileName);
        // read
        mmsEntity.setRead(cursors[cursorIndex].getString(cursors[cursorIndex].getColumnIndex("read")));
        // message box
        mmsEntity.setMsgBox(cursors[cursorIndex].getString(cursors[cursorIndex].getColumnIndex("msg_box")));
        // date
        mmsEntity.setDate(cursors[cursorIndex].getString(cursors[cursorIndex].getColumnIndex("date")));
        // fileSize
        mmsEntity.setSize(Integer.toString(pduData.length));
        // lock
        mmsEntity.setLocked(cursors[cursorIndex].getString(cursors[cursorIndex].getColumnIndex("locked")));
        // The writer keeps the record from this call; reset then readies the single MmsEntity that
        // backupRecords reuses for the next row.
        this.recordWriter.write(mmsEntity);
        mmsEntity.reset();
    }

    public final void deleteBackupDirs() {
        // Removes the module directory and then the entire current backup path, not just this
        // module's files.
        BackupFileHelper.deleteFilePath(backupDir);
        BackupFileHelper.deleteFilePath(BackupFiles.getCurrentBackupPath());
    }

    /**
     * Creates the record writer and sets the backup dir.
     */
    public final void initRecordWriter() {
        recordWriter = new BackupRecordWriter();
        recordWriter.begin();
        backupDir = BackupFiles.getCurrentBackupPath() + File.separator
                + "Mms";
    }

    /**
     * Reads the record list of the backup.
     *
     * @return boolean
     */
    public final boolean initRestoreList() {
        boolean initFlag = false;
        try {
            backupDir = BackupFiles.getCurrentBackupPath() + File.separator
                    + "Mms";
            // A missing file is not an error: it produces an empty list and still returns true.
            byte[] data = BackupFiles.readFileBytes(backupDir, "mms_backup.xml");
            if (data != null) {
                // Decoded as UTF-8 to match saveRecordFile; parse exceptions fall into the catch
                // below and make this return false.
                entities = MmsEntityParser.parse(new String(data, "UTF-8"));
            } else {
                entities = new ArrayList<MmsEntity>();
            }
            initFlag = true;
        } catch (UnsupportedEncodingException e) {
            BackupLog.logError("CmccBackupMmsCmccImp", "encoding error.");
        } catch (Exception e) {
            BackupLog.logError("CmccBackupMmsCmccImp",
                    "initRestoreFileList failure.");
        }
        BackupLog.logDebug("CmccBackupMmsCmccImp", new Object[] { "initRestoreFileList():",
                initFlag });
        return initFlag;
    }

    public final void persistPdu(ContentValues values, PduPersister persister, Uri uri, byte[] pdu)
            throws MmsException {
        // Uses identity comparison with the constants returned by getMsgBoxUri, so the Outbox uri
        // matches neither branch, and draft, outbox or unparsable boxes are only logged, never
        // inserted.
        if (uri == Telephony.Mms.Inbox.CONTENT_URI) {
            // The parsed pdu is cast to the inbox type, so a pdu that parses to another type
            // throws ClassCastException, which restoreRecords turns into 5.
            MmsInboxPdu restoreInBoxPdu = (MmsInboxPdu) (new PduParser(pdu)).parse();
            persister.persist(restoreInBoxPdu, uri, values);
        } else if (uri == Telephony.Mms.Sent.CONTENT_URI) {
            MmsSentPdu restoreSentPdu = (MmsSentPdu) (new PduParser(pdu)).parse();
            persister.persist(restoreSentPdu, uri, values);
        } else {
            BackupLog.logInfo("CmccBackupMmsCmccImp", "it can not happen.");
        }
    }

    public final void putRestoreValues(ContentValues values, boolean existsPhoneId,
            boolean existsSubId, MmsEntity mmsEntity) {
        values.put("read",
                NumberParseUtils.parseInt(mmsEntity.getRead(), "setMmsRestoreContentValues:"));
        // lock
        values.put("locked",
                NumberParseUtils.parseInt(mmsEntity.getLocked(), "setMmsRestoreContentValues:"));

        // stored sim id is 1-based, 0 means none
        int subId = NumberParseUtils.parseInt(mmsEntity.getSubId(), "setMmsRestoreContentValues:");
        // Reverses fillEntity's offset: a stored "2" becomes sub_id 1, and 0 means none, so no sim
        // column is set.
        if (subId != 0) {
            // sub_id is preferred over phone_id, the same order fillEntity uses when reading.
            if (existsSubId) {
                values.put("sub_id", subId - 1);
            } else if (existsPhoneId) {
                values.put("phone_id", subId - 1);
            } else {
                BackupLog.logInfo("CmccBackupMmsCmccImp", "it can not happen.");
            }
        }
        // size
        if (!TextUtils.isEmpty(mmsEntity.getSize())) {
            values.put("m_size",
                    NumberParseUtils.parseLong(mmsEntity.getSize(), "setMmsRestoreContentValues:"));
        }
    }

    public final Uri getMsgBoxUri(MmsEntity mmsEntity) {
        String msgBox = mmsEntity.getMsgBox();
        try {
            // A null or non-numeric msgBox throws NumberFormatException and falls back to the
            // Outbox uri.
            switch (Integer.parseInt(msgBox)) {
                // Example: "1" gives the Inbox uri and "2" gives Sent; "4" or any other value
                // gives Outbox, which persistPdu does not insert.
                case Telephony.BaseMmsColumns.MESSAGE_BOX_INBOX:
                    return Telephony.Mms.Inbox.CONTENT_URI;
                case Telephony.BaseMmsColumns.MESSAGE_BOX_SENT:
                    return Telephony.Mms.Sent.CONTENT_URI;
                case Telephony.BaseMmsColumns.MESSAGE_BOX_DRAFTS:
                case Telephony.BaseMmsColumns.MESSAGE_BOX_OUTBOX:
                default:
                    return Telephony.Mms.Outbox.CONTENT_URI;
            }
        } catch (NumberFormatException e) {
            BackupLog.logError("CmccBackupMmsCmccImp", "getMsgBoxUri error, NumberFormatException.");
            return Telephony.Mms.Outbox.CONTENT_URI;
        }
    }

    /**
     * Class to store the subkey info of the records.
     */
    class MmsSubkeyInfo extends SubkeyInfo {
        /**
         * Adds no behaviour of its own; it passes every argument to SubkeyInfo, and the subkeys
         * field builds it with only a uri.
         */
        public MmsSubkeyInfo(Uri uri, String table,
                             HashMap<String, Integer> columnTypes, String orderBy) {
            super(uri, table, columnTypes, orderBy);
        }
    }
}
