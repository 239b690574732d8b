/*
 * Backs up SMS messages from the Telephony provider into a vMessage text file and restores them,
 * then hands the remaining count to the MMS module so both share one progress total. Backup counts
 * SMS and MMS first, writes each inbox or sent row as a formatted VMessage while reporting
 * progress, and then lets the MMS backup continue from backupCount. Restore parses the whole file
 * into ContentValues, decoding quoted-printable bodies and mapping the stored SIM number back to a
 * subscription column. It then skips rows whose address, body and type already exist, and writes
 * the rest in batches, either by provider bulk insert or by applyBatch with a single-insert
 * fallback. loadSmsFlags must run before column maps are built or the file is read, because
 * useSubId and usePhoneId decide which subscription column is read or written.
 */
package c.c.b.a.d.c.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;

import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.backup.service.core.logic.modules.sms.contact.person.ContactPersonMapper;
import app.backup.mms.MmsColumnProbe;
import app.backup.mms.cmcc.BackupMmsCmccImp;
import app.backup.file2.BackupException;
import app.backup.file2.BackupFiles;
import app.backup.service.core.logic.utils.CursorValueUtils;
import app.backup.service.core.logic.utils.FileOperator;
import app.backup.file2.ValueAccessor;
import app.vmessage.QuotedPrintableInputStream;
import app.vmessage.VMessage;
import app.vmessage.VMessageHelper;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.compress.utils.IOUtils;

/**
 * Subscription flags come from the inherited hasSubIdColumn and hasPhoneIdColumn; the counters are
 * instance fields that are only ever incremented here, so they accumulate for the life of the
 * object.
 */
public class SmsBackupRestore extends MmsColumnProbe {
    private static final String TAG = "BackupSms";

    /**
     * Number of SMS rows written by backupSms; onBackup passes it to the MMS module as the
     * starting point of its progress.
     */
    public int backupCount = 0;
    /**
     * When true the sub_id column carries the subscription, and it takes precedence over
     * usePhoneId in both buildColumnIndexMap and readVMsgFile.
     */
    public boolean useSubId;
    public boolean usePhoneId;
    /**
     * SMS plus MMS total for the current run, used as the denominator of every progress message.
     */
    public int totalCount;
    /**
     * Incremented once per restored, skipped or failed record, so it tracks records handled rather
     * than records inserted.
     */
    public int restoreCount = 0;

    /** Removes line breaks and the trailing "=" of quoted-printable soft line breaks. */
    public static String joinSoftLines(String content) {
        // Null and empty input both yield an empty string.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        // CRLF and lone CR become LF before splitting, e.g. "ab=\r\ncd" splits into "ab=" and "cd"
        // and returns "abcd"; empty lines are dropped.
        String[] lines = content.replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // Only one trailing '=' is removed per line; an '=' elsewhere, as in an escape
                // like =3D, is kept for the later decode.
                if (line.endsWith("=")) {
                    line = line.substring(0, line.length() - 1);
                }
                buffer.append(line);
            }
        }
        return buffer.toString();
    }

    /**
     * Writes one VMessage per inbox or sent SMS row and returns 1 once the cursor is exhausted, or
     * 2 on abort or any exception; the finally block closes streams and cursor in every case.
     */
    public final int backupSms(Context context, StoreHandler storeHandler, Handler.Callback callback, Object targetUser) {
        VMessage message = new VMessage();
        FileOutputStream smsFileOut = null;
        OutputStreamWriter osw = null;
        BufferedWriter bufferedWriter = null;
        Cursor cursor = null;
        try {
            // The path is the store handler's secondary path plus the SMS file suffix; onRestore
            // builds the same path, so both must stay in step.
            File smsFile = SdCardFileUtils.getSdCardFile(ValueAccessor.getSecondary(storeHandler) + BackupFiles.smsFileSuffix);
            FileOperator.ensureDirectory(smsFile.getParentFile());
            FileOperator.prepareFile(smsFile);
            smsFileOut = SdCardFileUtils.getSdCardFileOutputStream(smsFile);
            // The file is written as UTF-8 and readVMsgFile decodes it as UTF-8, so the two must
            // match.
            osw = new OutputStreamWriter(smsFileOut, "UTF-8");
            bufferedWriter = new BufferedWriter(osw);
            // Types 1 and 2 are the provider's inbox and sent boxes; countSms uses the same
            // selection, so totalCount and backupCount count the same rows.
            cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "type=1 OR type=2", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indices are resolved once per cursor and reused for every row.
                HashMap<String, Integer> map = buildColumnIndexMap(cursor);
                do {
                    // Checked before each row so an abort stops within one record; the partly
                    // written file is still flushed and closed in finally.
                    if (BackupObject.isAbort()) {
                        return 2;
                    }
                    // The same VMessage is reused, and fillVMessage overwrites each field it sets
                    // on every row, including the SIM id, which becomes null when no subscription
                    // column exists.
                    fillVMessage(message, cursor, map);
                    bufferedWriter.write(VMessageHelper.format(message).toString());
                    this.backupCount++;
                    // Progress code 0 with the running count against the SMS plus MMS total.
                    sendMsg(0, this.backupCount, this.totalCount, callback, targetUser);
                } while (cursor.moveToNext());
            }
            return 1;
        } catch (RuntimeException e) {
            return 2;
        } catch (Exception e) {
            BackupLog.logErrorWithCause(TAG, "backupSmsEntity failure: ", e);
            return 2;
        } finally {
            closeStreams(smsFileOut, osw, bufferedWriter, cursor);
        }
    }

    /**
     * Returns the number of inbox and sent SMS rows, or 0 when the query returns null or throws;
     * only _id is projected since just the row count is needed.
     */
    public final int countSms(Context context) {
        String[] projections = new String[]{"_id"};
        int count = 0;
        String selection = "type=1 OR type=2";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, projections, selection, null, null);
            if (cursor != null) {
                count = 0 + cursor.getCount();
            }
        } catch (RuntimeException e) {
            BackupLog.logErrorWithCause(TAG, "RuntimeException", e);
        } catch (Exception e2) {
            BackupLog.logErrorWithCause(TAG, "", e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Must be called before buildColumnIndexMap or readVMsgFile, because both branch on these
     * flags.
     */
    public final void loadSmsFlags(Context context) {
        this.usePhoneId = hasPhoneIdColumn(context);
        this.useSubId = hasSubIdColumn(context);
    }

    /**
     * Queries the SMS provider through a call method; a null bundle or a false or missing flag
     * means restore uses applyBatch instead of bulkInsert.
     */
    public final boolean supportsBulkInsert(Context context) {
        Bundle resBundle = context.getContentResolver().call(SmsUris.contentUri, "METHOD_BULKINSERT_SUPPORT", null, null);
        if (resBundle == null || !resBundle.getBoolean("HW_KOBACKUP_BULKINSERT")) {
            return false;
        }
        return true;
    }

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object targetUser) {
        BackupMmsCmccImp backupMmsImp = new BackupMmsCmccImp();
        // The MMS count is added so progress spans both modules.
        this.totalCount = countSms(context) + backupMmsImp.countMessages(context);
        // With nothing to back up, returns 2 before any file is created.
        if (this.totalCount == 0) {
            BackupLog.logDebug(TAG, "no sms and mms exits");
            return 2;
        }
        loadSmsFlags(context);
        int ret = backupSms(context, storeHandler, callback, targetUser);
        // The MMS module runs only when SMS rows did not make up the whole total, e.g. total 30
        // with 25 SMS written leaves 5, and it receives both counts so its progress continues from
        // 25.
        if (this.totalCount - this.backupCount > 0) {
            backupMmsImp.setSubscriptionFlags(this.useSubId, this.usePhoneId);
            backupMmsImp.setTotals(this.totalCount, this.backupCount);
            backupMmsImp.onBackup(context, storeHandler, callback, targetUser);
        }
        if (this.backupFileModuleInfo != null) {
            this.backupFileModuleInfo.setRecordTotal(this.totalCount);
        }
        // The SMS backup result is returned; the MMS outcome does not change it.
        return ret;
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        int smsCount = countSms(context);
        int mmsCount = new BackupMmsCmccImp().countMessages(context);
        // A count of -1 from the MMS side is left out, e.g. 10 SMS and -1 MMS report 10.
        int msgCount = mmsCount != -1 ? smsCount + mmsCount : smsCount;
        Bundle bundle = new Bundle();
        bundle.putInt("sms", msgCount);
        return bundle;
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object targetUser) {
        File smsFile = SdCardFileUtils.getSdCardFile(ValueAccessor.getSecondary(storeHandler) + BackupFiles.smsFileSuffix);
        File mmsDir = SdCardFileUtils.getSdCardFile(ValueAccessor.getSecondary(storeHandler), "Mms");
        // The total is the number of lines containing BEGIN:VMSG plus PDU files in the Mms folder,
        // matching the SMS plus MMS split used at backup.
        this.totalCount = BackupFiles.countLinesContaining(smsFile, "BEGIN:VMSG") + BackupFiles.countPduFiles(mmsDir);
        // Returns 5 without attempting a restore when neither source yields a record.
        if (this.totalCount < 1) {
            return 5;
        }
        loadSmsFlags(context);
        int state = restoreSms(context, smsFile, callback, targetUser);
        // As in onBackup, the MMS module continues from restoreCount when records remain beyond
        // those handled by the SMS restore.
        if (this.totalCount > this.restoreCount) {
            BackupMmsCmccImp backupMmsImp = new BackupMmsCmccImp();
            backupMmsImp.setTotals(this.totalCount, this.restoreCount);
            backupMmsImp.setSubscriptionFlags(this.useSubId, this.usePhoneId);
            backupMmsImp.onRestore(context, storeHandler, callback, targetUser);
        }
        return state;
    }

    /**
     * Closes the cursor, flushes the buffered writer so pending text reaches the file, then closes
     * the writer chain outermost first; closeQuietly ignores null and swallows close errors, so
     * any argument may be null.
     */
    public final void closeStreams(OutputStream outStream, OutputStreamWriter osw, Writer bufWriter, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (bufWriter != null) {
            try {
                bufWriter.flush();
            } catch (IOException e) {
                BackupLog.logErrorWithCause(TAG, "write close exception: ", e);
            }
            IOUtils.closeQuietly(bufWriter);
        }
        IOUtils.closeQuietly(osw);
        IOUtils.closeQuietly(outStream);
    }

    /**
     * Maps field names to cursor indices, with -1 for any column absent from the cursor. The
     * sub_id entry holds the sub_id index when useSubId is set, otherwise the phone_id index when
     * usePhoneId is set, otherwise -1, which makes fillVMessage write no SIM id.
     */
    public final HashMap<String, Integer> buildColumnIndexMap(Cursor cursor) {
        int subIndex = -1;
        HashMap<String, Integer> columnMap = new HashMap<>();
        columnMap.put("date", Integer.valueOf(cursor.getColumnIndex("date")));
        columnMap.put("read", Integer.valueOf(cursor.getColumnIndex("read")));
        columnMap.put("type", Integer.valueOf(cursor.getColumnIndex("type")));
        columnMap.put("locked", Integer.valueOf(cursor.getColumnIndex("locked")));
        columnMap.put("address", Integer.valueOf(cursor.getColumnIndex("address")));
        columnMap.put("body", Integer.valueOf(cursor.getColumnIndex("body")));
        if (this.useSubId) {
            columnMap.put("sub_id", Integer.valueOf(cursor.getColumnIndex("sub_id")));
        } else {
            if (this.usePhoneId) {
                subIndex = cursor.getColumnIndex("phone_id");
            } else {
                BackupLog.logInfo(TAG, "can not happen.");
            }
            columnMap.put("sub_id", Integer.valueOf(subIndex));
        }
        return columnMap;
    }

    /**
     * Copies one cursor row into the message; the body column goes into the subject field, which
     * readVMsgFile reads back as the body.
     */
    public final void fillVMessage(VMessage message, Cursor cursor, HashMap<String, Integer> columnMap) {
        String id = null;
        MessageAccessor.setDate(message, cursor.getString(columnMap.get("date").intValue()));
        MessageAccessor.setRead(message, cursor.getString(columnMap.get("read").intValue()));
        MessageAccessor.setBox(message, cursor.getString(columnMap.get("type").intValue()));
        MessageAccessor.setLocked(message, cursor.getString(columnMap.get("locked").intValue()));
        int subIndex = columnMap.get("sub_id").intValue();
        if (subIndex != -1) {
            try {
                // The stored SIM id is the column value plus one, e.g. sub_id 0 becomes "1", which
                // leaves 0 to mean no subscription when readVMsgFile subtracts one; a null or
                // non-numeric value gives a null id.
                id = String.valueOf(Integer.valueOf(cursor.getString(subIndex)).intValue() + 1);
            } catch (NumberFormatException e) {
                BackupLog.logError(TAG, "The String is not Numeric");
                id = null;
            }
        }
        MessageAccessor.setSimId(message, id);
        MessageAccessor.setTel(message, cursor.getString(columnMap.get("address").intValue()));
        MessageAccessor.setSubject(message, cursor.getString(columnMap.get("body").intValue()));
    }

    /**
     * Parses the whole file first, then walks the records once, skipping duplicates and flushing
     * pending inserts in batches. Returns 4 on completion and also when a null record or an abort
     * ends the loop early, in which case records queued since the last batch are not written; any
     * exception returns 5.
     */
    public final int restoreSms(Context context, File smsFile, Handler.Callback callback, Object targetUser) {
        int pending = 0;
        try {
            ArrayList<ContentValues> cvList = readVMsgFile(smsFile);
            // Cache of address to person id shared by all batches of this run, so each address is
            // looked up once.
            HashMap<String, Long> personMap = new HashMap<>();
            HashMap<String, Long> personIds = null;
            // Bulk mode needs both provider support and a loaded contact person map; without the
            // map it falls back to applyBatch.
            boolean isBulk = supportsBulkInsert(context);
            if (isBulk) {
                personIds = ContactPersonMapper.loadPersonMap(context);
                if (personIds == null) {
                    isBulk = false;
                } else {
                    isBulk = true;
                }
            }
            String[] keyColumns = new String[]{"address", "body", "type"};
            // Hashes of address, body and type for every SMS already on the device, used to skip
            // records that would be duplicates.
            HashSet<Integer> existingKeys = queryExistingKeys(context, SmsUris.contentUri, SmsUris.columnMap, null, keyColumns);
            int processed = 0;
            // In non-bulk mode dbOperation and bulkInsertValues grow in step, one entry each per
            // record, so result i of applyBatch matches value i.
            ArrayList<ContentProviderOperation> dbOperation = new ArrayList<>(cvList.size());
            ArrayList<ContentValues> bulkInsertValues = new ArrayList<>(cvList.size());
            int total = cvList.size();
            Iterator<ContentValues> it = cvList.iterator();
            while (it.hasNext()) {
                ContentValues cv = it.next();
                if (cv == null || BackupObject.isAbort()) {
                    return 4;
                }
                processed++;
                // A duplicate counts toward progress with code 3 but is not queued, so pending
                // does not change.
                if (BackupObject.containsKeys(cv, keyColumns, existingKeys)) {
                    this.restoreCount++;
                    sendMsg(3, this.restoreCount, this.totalCount, callback, targetUser);
                } else {
                    addRecord(isBulk, dbOperation, bulkInsertValues, cv);
                    pending++;
                }
                // Checked after every record, duplicates included, so the last record always
                // flushes whatever is still pending.
                if (isBatchEnd(total, processed, pending)) {
                    if (isBulk) {
                        // Person ids are filled in only for bulk inserts; the applyBatch path
                        // inserts values as read from the file.
                        resolvePersons(bulkInsertValues, personIds, personMap);
                        bulkInsertValues(bulkInsertValues, context, callback, targetUser);
                        // bulkInsertValues does not clear its list, so it is cleared here; on the
                        // other path applyBatch and insertValues clear their own lists.
                        bulkInsertValues.clear();
                    } else {
                        applyOperations(context, dbOperation, bulkInsertValues, callback, targetUser);
                    }
                    pending = 0;
                }
            }
            return 4;
        } catch (RuntimeException e) {
            return 5;
        } catch (Exception e2) {
            BackupLog.logErrorWithCause(TAG, "Error! restoreSmsEntity failure, general exception is ", e2);
            return 5;
        }
    }

    /** A batch is written after the last record or when the pending count reaches the batch size. */
    public final boolean isBatchEnd(int total, int processed, int pending) {
        // pending already includes the current record, so with no duplicates a batch is written
        // when pending reaches 49, e.g. records 1 to 49 form the first batch; processed == total
        // flushes the remainder.
        return processed == total || (pending + 1) % 50 == 0;
    }

    public final void addRecord(boolean isBulk, ArrayList<ContentProviderOperation> dbOperation,
            ArrayList<ContentValues> smsValues, ContentValues cv) {
        // Only the applyBatch path needs an insert operation; the values list is filled in both
        // modes, serving as the bulk payload or as the source for single-insert retries.
        if (!isBulk) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SmsUris.contentUri);
            builder.withValues(cv);
            dbOperation.add(builder.build());
        }
        smsValues.add(cv);
    }

    public final ArrayList<ContentValues> readVMsgFile(File smsFile) throws Exception {
        ArrayList<ContentValues> cvList = new ArrayList<>();
        String fileStr = null;
        // Reads the file named sms.vmsg from the directory that holds smsFile; a null read returns
        // an empty list rather than failing.
        byte[] fileBytes = BackupFiles.readFileBytes(smsFile.getParent(), "sms.vmsg");
        if (fileBytes != null) {
            fileStr = new String(fileBytes, "UTF-8");
        }
        if (fileStr == null) {
            return cvList;
        }
        LinkedList<VMessage> vMsgList = VMessageHelper.parseAll(fileStr);
        // A null parse result is thrown as BackupException, which restoreSms turns into 5.
        if (vMsgList == null) {
            BackupLog.logError(TAG, "vMsgList is null");
            throw new BackupException("vMsgList is null");
        }
        for (VMessage message : vMsgList) {
            // On abort the records parsed so far are returned, and restoreSms then stops at its
            // own abort check without inserting.
            if (BackupObject.isAbort()) {
                return cvList;
            }
            ContentValues cv = new ContentValues();
            // Null messages are skipped, so the list may be shorter than the parsed list.
            if (message != null) {
                String body = joinSoftLines(MessageAccessor.getSubject(message));
                try {
                    // A body of only printable ASCII is treated as quoted-printable and decoded as
                    // UTF8; any other body, such as one already holding non-ASCII text, is stored
                    // as is.
                    if (isAsciiOnly(Arrays.asList(new String[]{body}))) {
                        cv.put("body", decodeQuotedPrintableToString(body, "UTF8"));
                    } else {
                        cv.put("body", body);
                    }
                } catch (UnsupportedEncodingException e) {
                    // If the charset name is rejected, the body is stored empty rather than the
                    // record being dropped.
                    cv.put("body", "");
                    BackupLog.logErrorWithCause(TAG, "UnsupportedEncodingException: ", e);
                }
                cv.put("read", MessageAccessor.getRead(message));
                cv.put("date", MessageAccessor.getDate(message));
                cv.put("type", MessageAccessor.getBox(message));
                cv.put("address", MessageAccessor.getTel(message));
                cv.put("locked", MessageAccessor.getLocked(message));
                // subId stays 0 when the SIM id is missing or not numeric, and 0 means no
                // subscription column is written.
                int subId = 0;
                try {
                    subId = Integer.parseInt(MessageAccessor.getSimId(message));
                } catch (NumberFormatException e2) {
                    BackupLog.logError(TAG, "number format error");
                }
                if (subId != 0) {
                    if (this.useSubId) {
                        // Reverses the plus one from fillVMessage, e.g. SIM id "2" restores sub_id
                        // or phone_id 1.
                        cv.put("sub_id", Integer.valueOf(subId - 1));
                    } else if (this.usePhoneId) {
                        cv.put("phone_id", Integer.valueOf(subId - 1));
                    } else {
                        BackupLog.logInfo(TAG, "can not happen.");
                    }
                }
                cvList.add(cv);
            }
        }
        return cvList;
    }

    /**
     * Adds a person id to each pending value, looking the address up in smsPersonMap through
     * ContactPersonMapper and caching the result in personMap, null results included, so unmatched
     * addresses are not looked up again. Every value also gets HW_KOBACKUP_BULKINSERT_END set to
     * false. Nothing happens when currentMessages or personMap is null.
     */
    public final void resolvePersons(ArrayList<ContentValues> currentMessages, HashMap<String, Long> smsPersonMap, HashMap<String, Long> personMap) {
        if (currentMessages != null && personMap != null) {
            Iterator<ContentValues> it = currentMessages.iterator();
            while (it.hasNext()) {
                ContentValues value = it.next();
                String addr = value.getAsString("address");
                Long personId;
                if (personMap.containsKey(addr)) {
                    personId = personMap.get(addr);
                } else {
                    personId = ContactPersonMapper.getPersonId(smsPersonMap, addr);
                    personMap.put(addr, personId);
                }
                if (personId != null) {
                    value.put("person", personId);
                }
                value.put("HW_KOBACKUP_BULKINSERT_END", Boolean.valueOf(false));
            }
        }
    }

    /**
     * Sends the batch in one bulkInsert call, then reports the first nInserted records with code 3
     * and the rest with code 5, e.g. 49 values with 47 inserted give 47 of code 3 and 2 of code 5;
     * null or empty input does nothing.
     */
    public final void bulkInsertValues(ArrayList<ContentValues> currentMessages, Context context, Handler.Callback callback, Object targetUser) {
        if (currentMessages != null && context != null && !currentMessages.isEmpty()) {
            int nInserted = context.getContentResolver().bulkInsert(SmsUris.contentUri,
                    currentMessages.toArray(new ContentValues[currentMessages.size()]));
            for (int i = 0; i < nInserted; i++) {
                this.restoreCount++;
                sendMsg(3, this.restoreCount, this.totalCount, callback, targetUser);
            }
            int nMore = currentMessages.size() - nInserted;
            for (int j = 0; j < nMore; j++) {
                this.restoreCount++;
                sendMsg(5, this.restoreCount, this.totalCount, callback, targetUser);
            }
        }
    }

    /**
     * Runs the batch, then matches its results against the parallel values list; a failed batch
     * yields null, and every value is then inserted one at a time.
     */
    public final void applyOperations(Context context, ArrayList<ContentProviderOperation> dbOperation, ArrayList<ContentValues> smsValues, Handler.Callback callback, Object targetUser) {
        insertValues(context, applyBatch(context, dbOperation), smsValues, callback, targetUser);
    }

    public final ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> dbOperation) {
        try {
            BackupLog.logInfo(TAG, "[SmsSubkeyInfo]applyBatch begin ");
            // Uses the authority "sms"; the list is cleared on success and on both failure paths
            // so the next batch starts empty, and null is returned on failure.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("sms", dbOperation);
            dbOperation.clear();
            return results;
        } catch (RuntimeException e) {
            BackupLog.logErrorWithCause(TAG, "error:", e);
            dbOperation.clear();
            return null;
        } catch (Exception e2) {
            BackupLog.logErrorWithCause(TAG, "error:", e2);
            dbOperation.clear();
            return null;
        }
    }

    /**
     * Turns batch results into progress, incrementing restoreCount once per value or result and
     * sending code 3 when an insert yielded a uri and 5 otherwise; the values list is cleared at
     * the end.
     */
    public final void insertValues(Context context, ContentProviderResult[] results, ArrayList<ContentValues> smsValues, Handler.Callback callback, Object targetUser) {
        if (smsValues != null) {
            Uri uri;
            // Without batch results each value is inserted alone; an IllegalStateException leaves
            // uri null and is reported as code 5.
            if (results == null) {
                for (ContentValues cv : smsValues) {
                    this.restoreCount++;
                    uri = null;
                    try {
                        uri = context.getContentResolver().insert(SmsUris.contentUri, cv);
                    } catch (IllegalStateException e) {
                        BackupLog.logError(TAG, "illegal state error");
                    }
                    if (uri != null) {
                        sendMsg(3, this.restoreCount, this.totalCount, callback, targetUser);
                    } else {
                        sendMsg(5, this.restoreCount, this.totalCount, callback, targetUser);
                    }
                }
            } else {
                int i = 0;
                while (i < results.length) {
                    this.restoreCount++;
                    // A batch result without a uri is retried as a single insert of the value at
                    // the same index, which relies on the two lists being built in step.
                    if (results[i].uri == null) {
                        uri = context.getContentResolver().insert(SmsUris.contentUri, smsValues.get(i));
                        if (uri == null) {
                            sendMsg(5, this.restoreCount, this.totalCount, callback, targetUser);
                        } else {
                            sendMsg(3, this.restoreCount, this.totalCount, callback, targetUser);
                        }
                    } else {
                        sendMsg(3, this.restoreCount, this.totalCount, callback, targetUser);
                    }
                    i++;
                }
            }
            smsValues.clear();
        }
    }

    /**
     * '_' is rewritten to "=20" before decoding, e.g. "a_b" becomes "a=20b"; null or empty input
     * decodes an empty string.
     */
    public static String decodeQuotedPrintableToString(String internalValue, String encoding) throws UnsupportedEncodingException {
        StringBuffer bufOrg = new StringBuffer();
        if (TextUtils.isEmpty(internalValue)) {
            return new String(decodeQuotedPrintable(bufOrg.toString()), encoding);
        }
        for (int i = 0; i < internalValue.length(); i++) {
            char c = internalValue.charAt(i);
            if (c == '_') {
                bufOrg.append("=20");
            } else {
                bufOrg.append(c);
            }
        }
        return new String(decodeQuotedPrintable(bufOrg.toString()), encoding);
    }

    /**
     * Returns the bytes read through the quoted-printable stream from the ASCII bytes of value.
     * Null gives an empty array, and on an IOException the bytes read so far are returned, because
     * the array is taken in finally.
     */
    public static byte[] decodeQuotedPrintable(String value) {
        if (value == null) {
            return new byte[0];
        }
        QuotedPrintableInputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] toByteArray;
        try {
            inputStream = new QuotedPrintableInputStream(new ByteArrayInputStream(value.getBytes("US-ASCII")));
            while (true) {
                int val = inputStream.read();
                if (val == -1) {
                    break;
                }
                outputStream.write(val);
            }
        } catch (IOException e) {
            BackupLog.logErrorWithCause(TAG, "", e);
        } finally {
            toByteArray = outputStream.toByteArray();
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }
        return toByteArray;
    }

    /**
     * True only when every non-empty string has all code points from 32 to 126; a tab, a newline
     * or any non-ASCII character gives false, while a null collection or only empty strings give
     * true.
     */
    public static boolean isAsciiOnly(Collection<String> aCollection) {
        if (aCollection == null) {
            return true;
        }
        int i;
        for (String s : aCollection) {
            if (!TextUtils.isEmpty(s)) {
                int pos;
                int len = s.length();
                // Steps by code point so a surrogate pair is checked as one character, and any
                // such character is above 126.
                for (i = 0; i < len; i = s.offsetByCodePoints(i, 1)) {
                    pos = s.codePointAt(i);
                    if (32 > pos || pos > 126) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds a set of hashes, one per provider row, from the key columns each followed by ";",
     * e.g. address "123", body "hi", type "1" gives "123;hi;1;"; a null value joins as the text
     * null, and a "date" key is first cut to whole seconds by dividing by 1000. An abort or an
     * exception ends the scan and returns the hashes collected so far.
     */
    public final HashSet<Integer> queryExistingKeys(Context context, Uri contentUri, HashMap<String, Integer> columnMap, String selection, String[] keys) {
        HashSet<Integer> hashset = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, keys, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (BackupObject.isAbort()) {
                        break;
                    }
                    ContentValues cv = CursorValueUtils.toContentValues(cursor, columnMap);
                    if (cv != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        int i = 0;
                        while (i < keys.length) {
                            String key = keys[i];
                            if (key.equals("date")) {
                                stringBuffer.append(String.valueOf(cv.getAsLong(key).longValue() / 1000) + ";");
                            } else {
                                stringBuffer.append(cv.getAsString(key) + ";");
                            }
                            i++;
                        }
                        hashset.add(CursorValueUtils.hashRecord(stringBuffer.toString()));
                    }
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            BackupLog.logErrorWithCause(TAG, "", e);
        } catch (Exception e2) {
            BackupLog.logErrorWithCause(TAG, "", e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashset;
    }
}
