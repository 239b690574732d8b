package app.sms.backup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;

import app.backup.storage.IoUtils;
import app.backup.mms.CmccMmsBackup;
import c.c.b.a.d.c.sms.MessageAccessor;
import c.c.b.a.d.c.sms.SmsUris;
import app.backup.service.core.logic.modules.sms.contact.person.ContactPersonMapper;
import app.backup.file2.BackupException;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.backup.service.core.logic.utils.CursorValueUtils;
import app.log.BackupLog;
import app.log.NumberParseUtils;
import c.c.c.b.backup.store.StoreHandler;
import app.vmessage.QuotedPrintableInputStream;
import app.vmessage.VMessage;
import app.vmessage.VMessageHelper;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.commons.compress.utils.IOUtils;

public class CmccSmsBackup extends CmccSmsBackupBase {
    private static final String TAG = "CMCCBackupSmsCMCCImp";

    private static final String READ = "read";

    private static final String DATE = "date";

    private static final String TYPE = "type";

    private static final String ADDRESS = "address";

    private static final String LOCKED = "locked";

    private static final String BODY = "body";

    private static final String PERSON = "person";

    public static final Uri[] smsUris = new Uri[] {
        Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.Sent.CONTENT_URI
    };

    public CmccMmsBackup mmsBackup;

    public int backedUpCount = 0;

    public int recordTotal;

    public int restore_count = 0;

    public String smsDir = "";

    public Context context;

    /**
     * Four slots exist but only the first two are ever filled. getCount and writeVMessages skip
     * null slots.
     */
    public Cursor[] cursors = {null, null, null, null};

    public Uri smsUri = SmsUris.contentUri;

    /**
     * Only the inbox and sent queries fill slots 0 and 1. Returns true if at least one query gave
     * a cursor. A BadParcelableException leaves that slot null.
     */
    public final boolean initCursors() {
        boolean isInit = false;
        for (int i = 0; i < smsUris.length; i++) {
            try {
                cursors[i] = context.getContentResolver().query(smsUris[i], null, null, null, null);
            } catch (BadParcelableException e) {
                BackupLog.logDebug(TAG, "initSmsCur... error");
            }
            if (cursors[i] != null) {
                cursors[i].moveToFirst();
                isInit = true;
            }
        }
        BackupLog.logDebug(TAG, "initSmsCur...");
        return isInit;
    }

    /**
     * Each column goes into a VMessage field: date, read and locked to their namesakes, type to
     * box, address to tel and body to subject. readVMessages reads
     * them back with the same pairing, so both methods must change together.
     */
    public final void fillVMessage(VMessage vmsg, int boxIndex, Cursor cursor) {
        MessageAccessor.setDate(vmsg, cursor.getString(cursor.getColumnIndex(DATE)));
        MessageAccessor.setRead(vmsg, cursor.getString(cursor.getColumnIndex(READ)));
        MessageAccessor.setBox(vmsg, cursor.getString(cursor.getColumnIndex(TYPE)));
        MessageAccessor.setLocked(vmsg, cursor.getString(cursor.getColumnIndex(LOCKED)));
        int columnIndexSubId = cursor.getColumnIndex("sub_id");
        int columnIndexPhoneId = cursor.getColumnIndex("phone_id");
        String id = "0";
        // sub_id wins over phone_id, and the value is stored plus one so that "0" keeps meaning no
        // SIM column. For example, sub_id 1 is written as "2" and restored as 1.
        if (-1 != columnIndexSubId) {
            id = String.valueOf(NumberParseUtils
                    .parseInteger(cursor.getString(columnIndexSubId), "constructVMessage:") + 1);
        } else if (-1 != columnIndexPhoneId) {
            id = String.valueOf(NumberParseUtils
                    .parseInteger(cursor.getString(columnIndexPhoneId), "constructVMessage:") + 1);
        }
        MessageAccessor.setSimId(vmsg, id);
        String address = null;
        Cursor cc = null;
        // A boxIndex of 2 takes the address from the thread's canonical address, not from this
        // row's address column.
        if (2 == boxIndex) {
            String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
            // the projection carries a whole query that looks up the recipient address of the thread
            String[] cmd = new String[] {"canonical_addresses.address from sms,threads" +
                    ",canonical_addresses where sms.thread_id=threads._id and " +
                    "threads.recipient_ids=canonical_addresses._id and sms.thread_id =" + threadId
                    + " --"};
            try {
                cc = context.getContentResolver()
                        .query(Uri.parse("content://sms"), cmd, null, null, null);
            } catch (BadParcelableException e) {
                BackupLog.logError(TAG, "query error");
            }
            if (cc != null && cc.moveToFirst()) {
                address = cc.getString(cc.getColumnIndex(ADDRESS));
            }
        } else {
            address = cursor.getString(cursor.getColumnIndex(ADDRESS));
        }
        MessageAccessor.setTel(vmsg, address);
        MessageAccessor.setSubject(vmsg, cursor.getString(cursor.getColumnIndex(BODY)));
        // cc is still null when boxIndex is not 2 or the query threw, so it is only closed when a
        // lookup actually ran.
        if (cc != null) {
            cc.close();
        }
    }

    public final int getCount() {
        int count = 0;
        for (int i = 0; i < cursors.length; i++) {
            if ((null != cursors[i]) && cursors[i].getCount() > 0) {
                count += cursors[i].getCount();
            }
        }
        return count;
    }

    /**
     * Returns smsStatus unless closing the writer or the stream throws, in which case it returns
     * 2. Closing the BufferedWriter also closes osw and os, so the later closes repeat it.
     */
    public final int closeStreams(int smsStatus, Writer writer, OutputStreamWriter osw,
            OutputStream os) {
        int result = smsStatus;
        if (null != writer) {
            try {
                writer.close();
            } catch (IOException e) {
                BackupLog.logError(TAG, "write close exception");
                result = 2;
            }
        }
        IOUtils.closeQuietly(osw);
        if (null != os) {
            try {
                os.close();
            } catch (IOException e) {
                BackupLog.logError(TAG, "os close exception");
                result = 2;
            }
        }
        return result;
    }

    /**
     * Returns 1 on success and 2 on an I/O error or abort. An abort deletes the partial Sms
     * directory and the current backup path. All cursors are closed in every case, so another run
     * needs initCursors first.
     */
    public final int writeVMessages(Handler.Callback callback, Object object) {
        // A single VMessage is reused for every row. This relies on fillVMessage setting every
        // field on each call.
        VMessage vmsg = new VMessage();
        smsDir = MessageAccessor.getCurrentBackupPath() + File.separator + "Sms";
        int smsStatus = 1;
        OutputStream os = null;
        OutputStreamWriter osw = null;
        Writer writer = null;
        try {
            if (cursors.length <= 0) {
                return 1;
            }
            os = BackupFiles.openOutputStream(smsDir, "sms.vmsg");
            osw = new OutputStreamWriter(os, "UTF-8");
            writer = new BufferedWriter(osw);
            // running number of the written message
            int index = 0;
            for (int i = 0; i < cursors.length; i++) {
                Cursor cursor = cursors[i];
                while (cursor != null && !cursor.isAfterLast()) {
                    if (BackupObject.isAbort()) {
                        BackupFileHelper.deleteFilePath(smsDir);
                        BackupFileHelper.deleteFilePath(BackupFiles.getCurrentBackupPath());
                        return 2;
                    }
                    fillVMessage(vmsg, i, cursor);
                    String msgString = VMessageHelper.format(vmsg).toString();
                    writer.write(msgString);
                    cursor.moveToNext();
                    backedUpCount++;
                    sendMsg(0, backedUpCount, recordTotal, callback, object);
                    index++;
                }
            }
            return 1;
        } catch (IOException e) {
            BackupLog.logError(TAG, "backupSmsEntity failure");
            smsStatus = 2;
            return 2;
        } finally {
            for (int i = 0; i < cursors.length; i++) {
                Cursor cursor = cursors[i];
                if (cursor != null) {
                    cursor.close();
                }
            }
            closeStreams(smsStatus, writer, osw, os);
        }
    }

    /**
     * Returns an empty list if the file bytes are null, and the rows read so far on abort. It
     * throws BackupException when parsing yields null. Null entries in the list are skipped.
     */
    public final ArrayList<ContentValues> readVMessages() throws Exception {
        ContentValues row;
        final ArrayList<ContentValues> items = new ArrayList<ContentValues>();
        smsDir = MessageAccessor.getCurrentBackupPath() + File.separator + "Sms";
        byte[] fileBytes = MessageAccessor.readFileBytes(smsDir, "sms.vmsg");
        if (null == fileBytes) {
            return items;
        }
        boolean hasSubId = hasSubIdColumn(context);
        boolean hasPhoneId = hasPhoneIdColumn(context);
        LinkedList<VMessage> vMsgList = VMessageHelper.parseAll(new String(fileBytes, "UTF-8"));
        if (null == vMsgList) {
            throw new BackupException("vMsgList is null");
        }
        ListIterator<VMessage> it = vMsgList.listIterator();
        while (it.hasNext()) {
            if (BackupObject.isAbort()) {
                return items;
            }
            VMessage vmsg = it.next();
            row = new ContentValues();
            if (null != vmsg) {
                try {
                    ArrayList<String> smsList = new ArrayList<String>();
                    String smsStr = joinQuotedPrintableLines(MessageAccessor.getSubject(vmsg));
                    smsList.add(smsStr);
                    // Only a body made entirely of printable ASCII is quoted-printable decoded.
                    // Any other body is stored as joined.
                    if (isAsciiPrintable(smsList)) {
                        smsStr = decodeQuotedPrintable(smsStr, "UTF8");
                        row.put(BODY, smsStr);
                    } else {
                        row.put(BODY, smsStr);
                    }
                } catch (UnsupportedEncodingException e) {
                    row.put(BODY, "");
                    BackupLog.logError(TAG, "UnsupportedEncodingException");
                }
                row.put(READ, MessageAccessor.getRead(vmsg));
                row.put(DATE, MessageAccessor.getDate(vmsg));
                row.put(TYPE, MessageAccessor.getBox(vmsg));
                row.put(ADDRESS, MessageAccessor.getTel(vmsg));
                row.put(LOCKED, MessageAccessor.getLocked(vmsg));
                int subValue = 0;
                try {
                    String subId = MessageAccessor.getSimId(vmsg);
                    subValue = Integer.parseInt(subId);
                } catch (NumberFormatException e) {
                    BackupLog.logError(TAG, "NumberFormatException");
                }
                // "0" or an unparsable id sets no SIM column. Otherwise the stored value minus one
                // goes into whichever column this device's provider has.
                if (0 != subValue) {
                    if (hasSubId) {
                        row.put("sub_id", Integer.valueOf(subValue - 1));
                    } else if (hasPhoneId) {
                        row.put("phone_id", Integer.valueOf(subValue - 1));
                    } else {
                        BackupLog.logInfo(TAG, "no default subID value..");
                    }
                }
                items.add(row);
            }
        }
        return items;
    }

    /**
     * recordTotal counts SMS and MMS before either is written. The MMS backup runs first, then the
     * SMS file is written. The result returned is the SMS write result.
     */
    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback,
            Object object) {
        this.context = context;
        if (!initCursors()) {
            BackupLog.logError(TAG, "init backup fail");
            return 2;
        }
        mmsBackup = new CmccMmsBackup();
        recordTotal = getCount() + mmsBackup.countItems(context);
        if (0 == this.recordTotal) {
            BackupLog.logError(TAG, "no sms and mms exits");
            return 2;
        }
        if (backedUpCount == 0) {
            BackupLog.logError(TAG, "No sms record backuped!");
        }
        if ((recordTotal - backedUpCount) > 0) {
            mmsBackup.setProgress(recordTotal, backedUpCount);
            mmsBackup.onBackup(context, storeHandler, callback, object);
        }
        BackupFileModuleInfo backupFileModuleInfo = this.backupFileModuleInfo;
        if (null != backupFileModuleInfo) {
            backupFileModuleInfo.setRecordTotal(recordTotal);
        }
        return writeVMessages(callback, object);
    }

    /**
     * A recordTotal of zero or less means nothing to restore and gives 5. MMS restore runs only
     * when SMS rows did not account for the whole total, and its progress continues from
     * restore_count.
     */
    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback,
            Object object) {
        this.context = context;
        recordTotal = MessageAccessor.getBackupState();
        if (0 >= recordTotal) {
            return 5;
        }
        int result = restoreSmsEntity(callback, object);
        if (recordTotal > restore_count) {
            mmsBackup = new CmccMmsBackup();
            mmsBackup.setProgress(recordTotal, restore_count);
            mmsBackup.onRestore(context, storeHandler, callback, object);
        }
        return result;
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, boolean isCancelable) {
        int recordTotal = 0;
        BackupObject.SubkeyInfo[] subInfoList = getSubkeyInfos();
        int failCount = 0;
        for (BackupObject.SubkeyInfo subInfo : subInfoList) {
            // Types 1 and 2 are the provider's inbox and sent types, which match the two boxes
            // backed up.
            subInfo.selection = "type=1 OR type=2";
            int eachModuleNumber = subInfo.getEachModuleNumber(context);
            if (eachModuleNumber >= 0) {
                recordTotal += eachModuleNumber;
            } else {
                failCount++;
            }
        }
        // null is returned only when every subkey count failed with a negative value. An MMS count
        // of -1 is left out of the total.
        if (failCount >= getSubkeyInfos().length) {
            return null;
        }
        mmsBackup = new CmccMmsBackup();
        final int mmsCount = mmsBackup.countItems(context);
        if (mmsCount != -1) {
            recordTotal = recordTotal + mmsCount;
        }
        Bundle data = new Bundle();
        data.putInt("sms", recordTotal);
        return data;
    }

    /**
     * Returns 4 when the loop finishes, and also on abort or a null row. Any exception gives 5.
     * restore_count counts every row, duplicates included, and onRestore uses it as the starting
     * progress for MMS.
     */
    public final int restoreSmsEntity(Handler.Callback callback, Object object) {
        int INSERT_LENGTH = 50;
        try {
            ArrayList<ContentValues> items = readVMessages();
            HashMap<String, Long> cacheAddressOfPerson = new HashMap<String, Long>();
            boolean isSupportBulkInsert = supportsBulkInsert(context);
            HashMap<String, Long> ids = null;
            // Bulk insert is used only if the provider reports support and the contact map could
            // be built. Otherwise each row goes through applyBatch.
            if (isSupportBulkInsert) {
                ids = ContactPersonMapper.loadPersonMap(context);
                isSupportBulkInsert = ids != null;
            }
            String[] projection = new String[] {
                ADDRESS, BODY, TYPE
            };
            HashSet<Integer> repeatedHashSet = buildExistingSmsHashes(context, SmsUris.contentUri,
                    SmsUris.columnMap, null, projection);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentValues> batch = new ArrayList<ContentValues>();
            int totalSize = items.size();
            int index = 0;
            int pending = 0;
            for (ContentValues values : items) {
                if (values == null || BackupObject.isAbort()) {
                    return 4;
                }
                index++;
                restore_count++;
                // Rows that containsKeys finds among the existing address/body/type hashes are
                // reported as done with code 3 and never inserted.
                if (BackupObject.containsKeys(values, projection, repeatedHashSet)) {
                    sendMsg(3, restore_count, recordTotal, callback, object);
                } else {
                    addInsertOperation(isSupportBulkInsert, values, ops, batch);
                    pending++;
                }
                // write out on the last message or once the batch of new messages is full
                if (index == totalSize || (pending + 1) % INSERT_LENGTH == 0) {
                    if (isSupportBulkInsert) {
                        attachPersonIds(batch, ids, cacheAddressOfPerson);
                        bulkInsertSms(batch, context, callback, object);
                        batch.clear();
                    } else {
                        applyBatchAndReport(context, ops, batch, callback, object);
                    }
                    pending = 0;
                }
            }
            return 4;
        } catch (Exception ex) {
            BackupLog.logError(TAG, "Error! restoreSmsEntity failure");
            return 5;
        }
    }

    /**
     * Returns false when the provider's call returns no Bundle.
     */
    public final boolean supportsBulkInsert(Context context) {
        boolean ret = false;
        Bundle extras = null;
        extras = context.getContentResolver().call(smsUri, "METHOD_BULKINSERT_SUPPORT",
                null, null);
        if (extras != null) {
            ret = extras.getBoolean("HW_KOBACKUP_BULKINSERT");
        }
        return ret;
    }

    /**
     * values always goes into items, which also serves the single-insert path in
     * reportInsertResults. An operation is built only when bulk insert is off.
     */
    public final void addInsertOperation(boolean isSupportBulkInsert, ContentValues values,
            ArrayList<ContentProviderOperation> ops, ArrayList<ContentValues> items) {
        if (!isSupportBulkInsert) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(smsUri);
            builder.withValues(values);
            ops.add(builder.build());
        }
        items.add(values);
    }

    /**
     * The lookup result per address is cached, including null, so containsKey is checked rather
     * than get(). Each distinct address is therefore looked up once per restore. person is set
     * only when an id is found, and every row gets the END flag as false.
     */
    public final void attachPersonIds(ArrayList<ContentValues> items, HashMap<String, Long> ids,
            HashMap<String, Long> cacheAddressOfPerson) {
        if ((items == null) || (cacheAddressOfPerson == null)) {
            return;
        }
        String address = null;
        for (ContentValues value : items) {
            Long id = 0L;
            address = value.getAsString(ADDRESS);
            if (cacheAddressOfPerson.containsKey(address)) {
                id = cacheAddressOfPerson.get(address);
            } else {
                id = ContactPersonMapper.getPersonId(ids, address);
                cacheAddressOfPerson.put(address, id);
            }
            if (id != null) {
                value.put(PERSON, Long.valueOf(id));
            }
            value.put("HW_KOBACKUP_BULKINSERT_END", Boolean.valueOf(false));
        }
    }

    /**
     * bulkInsert returns how many rows went in. If 50 rows are sent and 47 succeed, 47 code-3 and
     * 3 code-5 messages are sent. items is not cleared here.
     */
    public final void bulkInsertSms(ArrayList<ContentValues> items, Context context,
            Handler.Callback callback, Object object) {
        if ((items == null) || (context == null) || items.isEmpty()) {
            return;
        }
        int success_count = context.getContentResolver().bulkInsert(smsUri,
                        items.toArray(new ContentValues[items.size()]));
        for (int i = 0; i < success_count; i++) {
            sendMsg(3, restore_count, recordTotal, callback, object);
        }
        int fail_count = items.size() - success_count;
        for (int k = 0; k < fail_count; k++) {
            sendMsg(5, restore_count, recordTotal, callback, object);
        }
    }

    public final void applyBatchAndReport(Context context, ArrayList<ContentProviderOperation> ops,
            ArrayList<ContentValues> items, Handler.Callback callback, Object object) {
        ContentProviderResult[] result = applyBatch(context, ops);
        reportInsertResults(context, result, items, callback, object);
    }

    /**
     * On any exception this returns an empty array and leaves ops untouched. ops is cleared only
     * after applyBatch succeeds.
     */
    public final ContentProviderResult[] applyBatch(Context context,
            ArrayList<ContentProviderOperation> ops) {
        ContentProviderResult[] results = new ContentProviderResult[0];
        try {
            BackupLog.logInfo(TAG, "[SmsSubkeyInfo]applyBatch begin ");
            results = context.getContentResolver().applyBatch("sms", ops);
            ops.clear();
        } catch (Exception ex) {
            BackupLog.logError(TAG, "applyBatchAndListClear error");
        }
        return results;
    }

    /**
     * When results is non-null, results[i] is taken to belong to items.get(i). Rows whose result
     * has no uri are retried with a single insert, and code 3 or 5 is reported from that retry.
     * items is always cleared, so the caller may reuse the list.
     */
    public final void reportInsertResults(Context context, ContentProviderResult[] results,
            ArrayList<ContentValues> items, Handler.Callback callback, Object object) {
        if (items == null) {
            return;
        }
        if (results == null) {
            for (int i = 0; i < items.size(); i++) {
                Uri uri = context.getContentResolver().insert(smsUri, items.get(i));
                if (uri != null) {
                    sendMsg(3, restore_count, recordTotal, callback, object);
                } else {
                    sendMsg(5, restore_count, recordTotal, callback, object);
                }
            }
        } else {
            int index = 0;
            for (ContentProviderResult result : results) {
                Uri uri = null;
                if (result.uri == null) {
                    try {
                        uri = context.getContentResolver().insert(smsUri, items.get(index));
                    } catch (IllegalStateException e) {
                        BackupLog.logError(TAG, "illegal state error");
                    }
                    if (uri == null) {
                        sendMsg(5, restore_count, recordTotal, callback, object);
                    } else {
                        sendMsg(3, restore_count, recordTotal, callback, object);
                    }
                } else {
                    sendMsg(3, restore_count, recordTotal, callback, object);
                }
                index++;
            }
        }
        items.clear();
    }

    /**
     * CRLF and lone CR become LF and empty lines are dropped. A trailing '=' soft break is
     * removed, so "Hel=\r\nlo" becomes "Hello". Lines without '=' are also joined with no
     * separator, so "a\nb" becomes "ab".
     */
    public static String joinQuotedPrintableLines(String quotedPrintable) {
        if (TextUtils.isEmpty(quotedPrintable)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        quotedPrintable = quotedPrintable.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
        String line[] = quotedPrintable.split("\n");
        for (String v : line) {
            if (!TextUtils.isEmpty(v)) {
                if (v.endsWith("=")) {
                    buffer.append(v.substring(0, v.length() - 1));
                } else {
                    buffer.append(v);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * '_' is turned into "=20" before decoding, so "a_b" decodes to "a b". A null input or charset
     * gives "". An unknown charset throws.
     */
    public static String decodeQuotedPrintable(String decodeString, String charsetName)
            throws UnsupportedEncodingException {
        if (decodeString == null || charsetName == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < decodeString.length(); i++) {
            char c = decodeString.charAt(i);
            if (c == '_') {
                buffer.append("=20");
            } else {
                buffer.append(c);
            }
        }
        byte[] baseByte = decodeQuotedPrintableBytes(buffer.toString());
        return new String(baseByte, charsetName);
    }

    /**
     * The input is encoded as US-ASCII. The caller has already checked it is printable ASCII. On
     * an IOException, the bytes decoded up to that point are returned.
     */
    public static byte[] decodeQuotedPrintableBytes(String smsStr) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        QuotedPrintableInputStream in = null;
        byte[] toBytes = null;
        try {
            in = new QuotedPrintableInputStream(new ByteArrayInputStream(smsStr.getBytes(
                    "US-ASCII")));
            while (true) {
                int i;
                if ((i = in.read()) == -1) {
                    break;
                }
                os.write(i);
            }
        } catch (IOException e) {
            BackupLog.logError(TAG, "decodeBaseQuotedPrintable IOException");
        } finally {
            toBytes = os.toByteArray();
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(in);
        }
        return toBytes;
    }

    /**
     * A null collection counts as printable and empty strings are skipped. Any code point outside
     * 0x20 to 0x7E, such as a tab, a newline or non-ASCII text, returns false.
     */
    public static boolean isAsciiPrintable(Collection<String> smsArray) {
        if (smsArray == null) {
            return true;
        }
        for (String str : smsArray) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            int len = str.length();
            for (int i = 0; i < len; i = str.offsetByCodePoints(i, 1)) {
                int cp = str.codePointAt(i);
                if ((0x20 > cp) || (cp > 0x7e)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The key for each row joins the projection columns in order, each followed by ';'. An example
     * is "+100;hi;1;". A date column is cut to whole seconds, so 1700000123456 gives 1700000123.
     * Null rows are skipped. On abort or an exception, the hashes gathered so far are returned.
     */
    public static HashSet<Integer> buildExistingSmsHashes(Context context, Uri uri,
            HashMap<String, Integer> fieldMap, String selection, String[] projection) {
        HashSet<Integer> sumHash = new HashSet<Integer>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (BackupObject.isAbort()) {
                        break;
                    }
                    ContentValues currVals = CursorValueUtils.toContentValues(cursor, fieldMap);
                    if (currVals != null) {
                        StringBuffer buffer = new StringBuffer();
                        for (String column : projection) {
                            if (column.equals(DATE)) {
                                buffer.append((currVals.getAsLong(column) / 1000) + ";");
                            } else {
                                buffer.append(currVals.getAsString(column) + ";");
                            }
                        }
                        final Integer itemHash = CursorValueUtils.hashRecord(buffer.toString());
                        sumHash.add(itemHash);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            BackupLog.logError(TAG, "buildSmsCurrHashSet fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sumHash;
    }
}
