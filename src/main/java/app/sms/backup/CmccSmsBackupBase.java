/*
 * Restores backed-up SMS and cell broadcast rows into the device's telephony providers, with one
 * SubkeyInfo per target table in mSubkeyInfos. The cell broadcast path clears its URI, then
 * inserts rows one at a time, setting recipient_ids from mRawRecipients by channel_id. The SMS
 * path clears its URI and first maps each row's thread_id to a local thread through
 * replaceThreadId and getOrCreateThreadId, flagging rows that fail. It then inserts the rest with
 * applyBatch in groups of 50 and retries singly any row whose result has no URI. The restore paths
 * read the three recipient maps but never write them, and every row reports progress through
 * sendMsg using subkeyCurCount and subkeyTotalNum.
 */
package app.sms.backup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import c.c.b.a.d.c.sms.CellBroadcastColumns;
import c.c.b.a.d.c.sms.SmsUris;
import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * isSupported always returns false and onBackupModulesDataItemTotal always returns null; the
 * restore logic lives in the two nested SubkeyInfo classes.
 */
public abstract class CmccSmsBackupBase extends BackupObject {
    private static final String CMCC_SMS_TAG = "CMCCBackupSms";
    /**
     * Projects only _id, so getOrCreateThreadId can read the thread id from column 0.
     */
    public static final String[] ID_PROJECTION = new String[] { "_id" };
    /**
     * Base URI for thread lookup; getOrCreateThreadId appends one recipient query parameter per
     * address.
     */
    public static final Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");
    /**
     * In the SMS path the key is a backed-up thread id and the value holds space-separated
     * recipient ids. In the cell broadcast path the key is a channel_id and the value must parse
     * as an int.
     */
    public HashMap<Long, String> mRawRecipients = new HashMap<>();
    /**
     * Maps a recipient id to an address; when non-empty, replaceThreadId resolves ids from
     * mRawRecipients instead of using mRecipientsByThread directly.
     */
    public HashMap<Long, String> mRecipientIdMap = new HashMap<>();
    /**
     * A row whose thread_id is not a key here fails thread mapping and is left out of the batch
     * insert.
     */
    public HashMap<Long, String> mRecipientsByThread = new HashMap<>();
    /**
     * Four tables are restored: one SMS table and three cell broadcast tables sharing one column
     * type map; each entry pairs a URI, table name, column map and order-by column.
     */
    public BackupObject.SubkeyInfo[] mSubkeyInfos = {
        new SmsSubkeyInfo(SmsUris.contentUri, "sms_tb", SmsUris.columnMap, "sms"),
        new CbsSubkeyInfo(CellBroadcastColumns.cbsChannelUri, "cbs_tb", CellBroadcastColumns.columnTypes, "cbs_messages_for_cbs"),
        new CbsSubkeyInfo(CellBroadcastColumns.cmasUri, "cmas_tb", CellBroadcastColumns.columnTypes, "cbs_messages_for_cmas"),
        new CbsSubkeyInfo(CellBroadcastColumns.etwsUri, "etws_tb", CellBroadcastColumns.columnTypes, "cbs_messages_for_etws")};

    /**
     * Restores a cell broadcast table row by row, with no batching and no thread remapping.
     */
    class CbsSubkeyInfo extends BackupObject.SubkeyInfo {
        public CbsSubkeyInfo(Uri inUri, String inTable, HashMap<String, Integer> inTags, String orderBy) {
            super(inUri, inTable, inTags, orderBy);
        }

        @Override
        public void doEachRestore(Context context, StoreHandler storeHandler, Handler.Callback callBack, Object obj) {
            ContentValues[] rows = this.restoreValues;
            // With no rows or no context, nothing is cleared or inserted and no progress message
            // is sent.
            if (rows == null || context == null) {
                BackupLog.logError(CmccSmsBackupBase.CMCC_SMS_TAG, this.uri + " is restore error. because values is null.");
                return;
            }
            // Existing data at this URI is cleared through the inherited clearUserData before any
            // insert.
            CmccSmsBackupBase.clearUserDataBeforeCbsRestore(CmccSmsBackupBase.this, context.getContentResolver(), new Uri[]{this.uri});
            ContentResolver resolver = context.getContentResolver();
            for (ContentValues values : rows) {
                // Checked before each row, so rows after an abort get no progress message.
                if (BackupObject.isAbort()) {
                    break;
                }
                // Incremented before the insert, so the first row reports a count of 1.
                CmccSmsBackupBase.this.subkeyCurCount++;
                try {
                    // A channel_id missing from mRawRecipients yields null, and Integer.valueOf
                    // then throws NumberFormatException; the catch below reports that row with
                    // code 5.
                    values.put("recipient_ids", Integer.valueOf((String) CmccSmsBackupBase.getRawRecipients(CmccSmsBackupBase.this).get(values.getAsLong("channel_id"))));
                    // An insert that returns a URI reports code 3, and a null result reports code
                    // 5.
                    if (resolver.insert(this.uri, values) != null) {
                        CmccSmsBackupBase.this.sendMsg(3, CmccSmsBackupBase.this.subkeyCurCount, CmccSmsBackupBase.this.subkeyTotalNum, callBack, obj);
                    } else {
                        CmccSmsBackupBase.this.sendMsg(5, CmccSmsBackupBase.this.subkeyCurCount, CmccSmsBackupBase.this.subkeyTotalNum, callBack, obj);
                    }
                } catch (Exception e) {
                    BackupLog.logErrorWithCause(CmccSmsBackupBase.CMCC_SMS_TAG, "Restore  Failed at:", e);
                    CmccSmsBackupBase.this.sendMsg(5, CmccSmsBackupBase.this.subkeyCurCount, CmccSmsBackupBase.this.subkeyTotalNum, callBack, obj);
                }
            }
        }
    }

    /**
     * Delegates to the inherited clearUserData; the SMS restore calls it before its first pass.
     */
    public static void clearUserDataBeforeRestore(CmccSmsBackupBase inState, ContentResolver cr, Uri[] uris) {
        inState.clearUserData(cr, uris);
    }

    /**
     * Same delegation, used by the cell broadcast restore.
     */
    public static void clearUserDataBeforeCbsRestore(CmccSmsBackupBase inState, ContentResolver cr, Uri[] uris) {
        inState.clearUserData(cr, uris);
    }

    class SmsSubkeyInfo extends BackupObject.SubkeyInfo {
        /**
         * Holds the errorIds map from restoreInBatches so handleResults can skip rows that were
         * never added to a batch.
         */
        private HashMap<Long, Boolean> batchErrorIds;

        public SmsSubkeyInfo(Uri inUri, String inTable, HashMap<String, Integer> inTags, String orderBy) {
            super(inUri, inTable, inTags, orderBy);
        }

        @Override
        public void doEachRestore(Context context, StoreHandler storeHandler, Handler.Callback callBack, Object obj) {
            // true in errorIds marks a row left out of the batch insert.
            Boolean flag = true;
            if (this.restoreValues == null || context == null) {
                BackupLog.logInfo(CmccSmsBackupBase.CMCC_SMS_TAG, this.uri, " is restore error. because values or context is null.");
                return;
            }
            CmccSmsBackupBase.clearUserDataBeforeRestore(CmccSmsBackupBase.this, context.getContentResolver(), new Uri[]{this.uri});
            // Scoped to one call, so each backed-up thread is resolved at most once per restore of
            // this table.
            HashMap<Long, Long> cachedThreads = new HashMap<>();
            HashMap<Long, Boolean> errorIds = new HashMap<>();
            int i = 0;
            // First pass: only thread ids are rewritten here. An abort ends the loop early, and
            // later indices get no entry in errorIds.
            while (i < this.restoreValues.length && !BackupObject.isAbort()) {
                try {
                    // Failed rows are counted and reported here, while successful rows are counted
                    // later in handleResults.
                    if (CmccSmsBackupBase.replaceThreadIdFor(CmccSmsBackupBase.this, context, this.restoreValues[i], CmccSmsBackupBase.getRecipientsByThread(CmccSmsBackupBase.this), cachedThreads)) {
                        errorIds.put((long) i, false);
                    } else {
                        CmccSmsBackupBase.this.sendMsg(5, CmccSmsBackupBase.this.subkeyCurCount++, CmccSmsBackupBase.this.subkeyTotalNum, callBack, obj);
                        errorIds.put(Long.valueOf(i), flag);
                    }
                    i++;
                } catch (Exception e) {
                    // Covers, for example, the IllegalArgumentException from getOrCreateThreadId
                    // when no thread can be found; the row is flagged and skipped.
                    errorIds.put(Long.valueOf(i), flag);
                    BackupLog.logErrorWithCause(CmccSmsBackupBase.CMCC_SMS_TAG, "doEachRestore at:", e);
                    CmccSmsBackupBase.this.sendMsg(5, CmccSmsBackupBase.this.subkeyCurCount++, CmccSmsBackupBase.this.subkeyTotalNum, callBack, obj);
                    i++;
                }
            }
            try {
                // Second pass: inserts every row flagged false during the first pass.
                restoreInBatches(context, this.restoreValues, errorIds, callBack, obj);
            } catch (Exception e2) {
                BackupLog.logErrorWithCause(CmccSmsBackupBase.CMCC_SMS_TAG, "doEachRestore at:", e2);
                CmccSmsBackupBase.this.sendMsg(5, CmccSmsBackupBase.this.subkeyCurCount, CmccSmsBackupBase.this.subkeyTotalNum, callBack, obj);
            }
        }

        // Inserts the values without errors in batches of 50, then the remainder.
        public final void restoreInBatches(Context context, ContentValues[] allValues, HashMap<Long, Boolean> errorIds, Handler.Callback callBack, Object lparam) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            this.batchErrorIds = errorIds;
            // Example: 120 rows give totalBatches 2 (indices 0-49 and 50-99) and residue 20
            // (indices 100-119).
            int residue = allValues.length % 50;
            int totalBatches = allValues.length / 50;
            for (int batch = 0; batch < totalBatches; batch++) {
                // Each full batch is filled, then applied; a false from either step ends the whole
                // restore.
                if (!fillBatch(errorIds, 50, 50, batch, operationList)) {
                    BackupLog.logInfo(CmccSmsBackupBase.CMCC_SMS_TAG, "processOneBatch failed.");
                    return;
                } else if (!applyAndHandle(context, operationList, batch * 50, callBack, lparam)) {
                    return;
                }
            }
            // The remainder starts at index totalBatches * 50. With residue 0 the list stays
            // empty, but it is still applied.
            if (!fillBatch(errorIds, residue, 50, totalBatches, operationList)) {
                BackupLog.logInfo(CmccSmsBackupBase.CMCC_SMS_TAG, "processOneBatch failed. residue =" + residue);
                return;
            }
            int processedAmountBeforeResidueHandle = totalBatches * 50;
            if (!applyAndHandle(context, operationList, processedAmountBeforeResidueHandle, callBack, lparam)) {
                BackupLog.logInfo(CmccSmsBackupBase.CMCC_SMS_TAG, "applyAndHandle failed. processedAmount =" + processedAmountBeforeResidueHandle);
            }
        }

        /**
         * Adds inserts for indices batchSize * batch to batchSize * batch + amount - 1, skipping
         * flagged rows. Each index in that range needs an entry in errorIds, or unboxing the null
         * lookup throws.
         */
        public final boolean fillBatch(HashMap<Long, Boolean> errorIds, int amount, int batchSize, int batch, ArrayList<ContentProviderOperation> operationList) {
            for (int i = 0; i < amount; i++) {
                int finalSn = (batchSize * batch) + i;
                if (!errorIds.get((long) finalSn).booleanValue() && !addInsertOperation(operationList, finalSn)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns false only when applyBatchOperations gives null, which makes restoreInBatches
         * stop.
         */
        public final boolean applyAndHandle(Context context, ArrayList<ContentProviderOperation> operationList, int processedAmountBeforeHere, Handler.Callback callBack, Object lparam) {
            ContentProviderResult[] results = applyBatchOperations(context, operationList);
            if (results == null) {
                return false;
            }
            handleResults(context, results, processedAmountBeforeHere, callBack, lparam);
            return true;
        }

        /**
         * Applies the queued inserts under the "sms" authority.
         */
        public final ContentProviderResult[] applyBatchOperations(Context context, ArrayList<ContentProviderOperation> operationList) {
            ContentProviderResult[] results;
            try {
                results = context.getContentResolver().applyBatch("sms", operationList);
                // The list is cleared after each apply, so it can be reused for the next batch.
                operationList.clear();
            } catch (Exception e) {
                BackupLog.logErrorWithCause(CmccSmsBackupBase.CMCC_SMS_TAG, "error:", e);
                // A failed apply gives one result without a URI per operation, so each row is
                // retried on its own. applyAndHandle then still returns true and the batch loop
                // carries on.
                results = new ContentProviderResult[operationList.size()];
                Arrays.fill(results, new ContentProviderResult(0));
                operationList.clear();
            }
            return results;
        }

        // Retries a failed batch insert one by one and reports each result.
        public final void handleResults(Context context, ContentProviderResult[] results, int processedAmountBeforeHere, Handler.Callback callBack, Object lparam) {
            // Without rows, a placeholder array of results.length is used so the per-row lookup
            // below has an array to read.
            if (this.restoreValues == null) {
                this.restoreValues = new ContentValues[results.length];
            }
            // Starts at the first row index of this batch.
            int sn = processedAmountBeforeHere;
            for (int index = 0; index < results.length; index++) {
                // Moves sn past flagged rows so each result lines up with its row. Example: if row
                // 2 of batch 0 is flagged, results[2] maps to sn 3.
                while (this.batchErrorIds != null && Boolean.TRUE.equals(this.batchErrorIds.get((long) sn))) {
                    sn++;
                }
                // A result without a URI means the row was not inserted, so it is retried on its
                // own. A retry that succeeds is reported as a success.
                if (results[index].uri == null) {
                    Uri uri = null;
                    try {
                        uri = context.getContentResolver().insert(this.uri, this.restoreValues[sn]);
                    } catch (IllegalStateException e) {
                        BackupLog.logError(CmccSmsBackupBase.CMCC_SMS_TAG, "illegal state error");
                    }
                    if (uri == null) {
                        CmccSmsBackupBase.this.sendMsg(5, CmccSmsBackupBase.this.subkeyCurCount++, CmccSmsBackupBase.this.subkeyTotalNum, callBack, lparam);
                    } else {
                        CmccSmsBackupBase.this.sendMsg(3, CmccSmsBackupBase.this.subkeyCurCount++, CmccSmsBackupBase.this.subkeyTotalNum, callBack, lparam);
                    }
                    sn++;
                } else {
                    // The batch result had a URI, so the row is counted as restored with code 3.
                    sn++;
                    CmccSmsBackupBase.this.sendMsg(3, CmccSmsBackupBase.this.subkeyCurCount++, CmccSmsBackupBase.this.subkeyTotalNum, callBack, lparam);
                }
            }
        }

        /**
         * Returns false only on abort, which stops fillBatch and then restoreInBatches.
         */
        public final boolean addInsertOperation(ArrayList<ContentProviderOperation> operationList, int sn) {
            if (BackupObject.isAbort()) {
                return false;
            }
            if (this.restoreValues == null) {
                this.restoreValues = new ContentValues[sn + 1];
                BackupLog.logError(CmccSmsBackupBase.CMCC_SMS_TAG, "createOneElementInOperationList restoreValues NULL");
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(this.uri);
            builder.withValues(this.restoreValues[sn]);
            operationList.add(builder.build());
            return true;
        }
    }

    /**
     * Always reports the module as unsupported.
     */
    @Override
    public boolean isSupported(Context context) {
        BackupLog.logError(CMCC_SMS_TAG, "cmcc in one isSupported");
        return false;
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        BackupLog.logError(CMCC_SMS_TAG, "cmcc in one onBackupModulesDataItemTotal");
        return null;
    }

    /**
     * Returns the instance's own map, not a copy, for use from the nested classes.
     */
    public static HashMap getRecipientsByThread(CmccSmsBackupBase inState) {
        return inState.mRecipientsByThread;
    }

    /**
     * Same as above for mRawRecipients.
     */
    public static HashMap getRawRecipients(CmccSmsBackupBase inState) {
        return inState.mRawRecipients;
    }

    /**
     * Static bridge to replaceThreadId.
     */
    public static boolean replaceThreadIdFor(CmccSmsBackupBase inState, Context context, ContentValues pdu, HashMap<Long, String> iccRecipientsByThread, HashMap<Long, Long> cachedThreads) {
        return inState.replaceThreadId(context, pdu, iccRecipientsByThread, cachedThreads);
    }

    /**
     * Checks whether the SMS provider has a sub_id column.
     */
    public static boolean hasSubIdColumn(Context context) {
        return hasColumns(context, new String[]{"sub_id"});
    }

    /**
     * The array is cloned, but the SubkeyInfo objects in it are shared.
     */
    public BackupObject.SubkeyInfo[] getSubkeyInfos() {
        return this.mSubkeyInfos.clone();
    }

    // Maps the backed-up thread id to a thread id on this device, created from the thread's recipients.
    public final boolean replaceThreadId(Context context, ContentValues pdu, HashMap<Long, String> iccRecipientsByThread, HashMap<Long, Long> cachedThreads) {
        long threadId;
        // The row must carry thread_id; if it is absent, unboxing throws, and the caller catches
        // that as a failed row.
        long key = pdu.getAsLong("thread_id").longValue();
        // Fails when no thread recipients are loaded or this thread is unknown.
        if (iccRecipientsByThread.size() <= 0 || !iccRecipientsByThread.containsKey(key)) {
            return false;
        }
        // Reuses a thread id already resolved for this backed-up thread in this restore.
        if (cachedThreads.containsKey(key)) {
            threadId = cachedThreads.get(key).longValue();
        } else {
            Set<String> hash = new HashSet<>();
            // Id mode example: mRawRecipients 5 -> "3 7" with mRecipientIdMap {3:"A", 7:"B"} gives
            // {A, B}; ids missing from the map are dropped.
            if (this.mRecipientIdMap.size() > 0) {
                String[] recs = this.mRawRecipients.get(key).split(" ");
                for (String recipientId : recs) {
                    addRecipientId(hash, recipientId);
                }
            } else {
                // Address mode uses the space-separated addresses as they are; the set removes
                // duplicates.
                hash.addAll(Arrays.asList(iccRecipientsByThread.get(key).split(" ")));
            }
            threadId = getOrCreateThreadId(context, hash);
            cachedThreads.put(key, Long.valueOf(threadId));
        }
        // Overwrites the backed-up thread id in place, so the later insert uses the local thread.
        pdu.put("thread_id", Long.valueOf(threadId));
        return true;
    }

    /**
     * Adds the address for a numeric recipient id. Non-numeric or unknown ids add nothing, and
     * non-numeric ids are also logged.
     */
    public final void addRecipientId(Set<String> inRecipients, String name) {
        try {
            Long recipientId = Long.valueOf(name);
            if (this.mRecipientIdMap.containsKey(recipientId)) {
                inRecipients.add(this.mRecipientIdMap.get(recipientId));
            }
        } catch (NumberFormatException e) {
            BackupLog.logError(CMCC_SMS_TAG, "number format error");
        }
    }

    /**
     * Builds one recipient parameter per address and takes _id from the first row the mms-sms
     * threadID query returns. Throws IllegalArgumentException if the cursor is null or empty, or
     * if the query raises SQLiteException.
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
        Iterator<String> iterator = recipients.iterator();
        while (iterator.hasNext()) {
            uriBuilder.appendQueryParameter("recipient", iterator.next());
        }
        Uri uri = uriBuilder.build();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, ID_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
                // No rows falls through to the exception below.
                BackupLog.logError(CMCC_SMS_TAG, "getOrCreateThreadId returned no rows!");
            }
        } catch (SQLiteException e) {
            BackupLog.logError(CMCC_SMS_TAG, "getOrCreateThreadId found SQLiteException!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BackupLog.logError(CMCC_SMS_TAG, "getOrCreateThreadId failed with uri " + uri.toString());
        throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
    }

    /**
     * Checks whether the SMS provider has a phone_id column.
     */
    public static boolean hasPhoneIdColumn(Context context) {
        return hasColumns(context, new String[]{"phone_id"});
    }

    /**
     * Runs a projection-only query on the SMS URI. Only a SQLiteException counts as a missing
     * column; a null cursor still returns true, and the log names just the first column.
     */
    public static boolean hasColumns(Context context, String[] columns) {
        try {
            Cursor cursor = context.getContentResolver().query(SmsUris.contentUri, columns, null, null, null);
            if (cursor == null) {
                return true;
            }
            cursor.close();
            return true;
        } catch (SQLiteException e) {
            BackupLog.logError(CMCC_SMS_TAG, "It does not contain column " + columns[0]);
            return false;
        }
    }
}
