/*
 * Backs up phone-account raw contacts as UTF-8 vCard text in Contact/contact.vcf under the backup
 * root, and restores them by parsing that file back into the contacts provider. Backup runs
 * onBackup, then init, which opens a cursor used only for counting, then implementComposeEntity,
 * which drives a ContactExporter one entry at a time through writeEntry, and closeResources at the
 * end. Restore runs onRestore, then restoreContacts, which wires an EntryConstructor to a
 * VCardEntryCommitter, then parseVCard. backupDir, cursor, processedCount and totalCount are
 * instance state shared by these steps, and on the failure paths shown the backup methods return
 * 2.
 */
package app.backup.contact.cmcc;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.vcard.ContactExporter;
import app.vcard.EntryConstructor;
import app.vcard.ParseHandler;
import app.vcard.VCardReader;
import app.vcard.VCardVersionInfo;
import app.vcard.exception.VCardParseException;

import app.backup.contact.BaseContactBackup;
import app.backup.contact.ContactColumns;
import app.backup.contact.VCardEntryCommitter;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.compress.utils.IOUtils;

public class CmccContactBackup extends BaseContactBackup {
    /**
     * Only the row id column is queried, both for counting and for the exporter's own query.
     */
    public static final String[] ID_PROJECTION = {"_id"};
    public String backupDir = null;
    public Cursor cursor = null;
    /**
     * Progress numerator sent with every message; it counts entries handled, whether they were
     * written or skipped.
     */
    public int processedCount = 0;
    public int totalCount;

    /**
     * Consumes exactly one entry per call and raises processedCount in all three branches. It
     * sends message 0 when text was written, and 2 when the entry was empty or rejected; for
     * example, an empty third entry of 10 sends sendMsg(2, 3, 10, ...). An IOException from write
     * is not caught here and ends the loop in the caller.
     */
    public final void writeEntry(Handler.Callback callback, Object object, Writer writer, ContactExporter entry) throws IOException {
        try {
            String entry2 = entry.composeNextEntry();

            if (!TextUtils.isEmpty(entry2)) {
                writer.write(entry2);
                processedCount++;
                sendMsg(0, processedCount, totalCount, callback, object);
            } else {
                processedCount++;
                sendMsg(2, processedCount, totalCount, callback, object);
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError("CMCCBackupContact", "contacts contains Combination of contact");
            processedCount++;
            sendMsg(2, processedCount, totalCount, callback, object);
        }
    }

    /**
     * Keeps the Data table columns that are also keys of ContactColumns.columnMap, in the
     * provider's column order. The result is an empty array when none match.
     */
    public final String[] getSupportedColumns(Context context) {
        String[] contactsColumns = ArrayUtils.getColumnNames(context, ContactsContract.Data.CONTENT_URI);
        ArrayList<String> availableColumns = new ArrayList<>(contactsColumns.length);

        for (String column : contactsColumns) {

            if (ContactColumns.columnMap.columns.containsKey(column)) {
                availableColumns.add(column);
            }
        }

        return availableColumns.toArray(new String[availableColumns.size()]);
    }

    /**
     * Returns 0 when init left no cursor.
     */
    public final int getCount() {
        int count = cursor != null ? cursor.getCount() : 0;

        BackupLog.logDebug("CMCCBackupContact", new Object[]{"getCount():", Integer.valueOf(count)});
        return count;
    }

    /**
     * result starts at 1 and becomes 2 on abort, on failure to create the output stream, or on any
     * Exception. A failed close also forces 2, even after a full write.
     */
    public final int implementComposeEntity(Context context, Handler.Callback callback, Object tag) {
        boolean isFirstEntry;
        OutputStream outputStream = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufferedWriter = null;
        ContactExporter vCardBuilder = null;

        int result = 1;
        int closeResult = 1;

        try {
            backupDir = BackupFiles.getBackupRoot() + File.separator + "Contact";
            // Same flags constant that the restore side passes to EntryConstructor and
            // VCardReader.
            vCardBuilder = new ContactExporter(context, -1073741824, true);
            isFirstEntry = true;

            // This selection filters by account_id through a subquery, unlike the cursor in init.
            // If init fails, the loop never runs, no file is created and result stays 1.
            if (vCardBuilder.init(ContactsContract.RawContacts.CONTENT_URI, ID_PROJECTION, " deleted=0 AND account_id in (select _id from accounts where account_type is null or account_type in ('com.huawei.hwid', 'com.android.huawei.phone'))", null, null, null)) {

                // Iterate all entries
                while (!vCardBuilder.isDone()) {
                    // Checked before each entry; an abort deletes the Contact directory and then
                    // the backup root itself.
                    if (BackupObject.isAbort()) {
                        BackupFileHelper.delete(backupDir);
                        BackupFileHelper.delete(BackupFiles.getBackupRoot());

                        result = 2;
                        break;
                    }

                    // The file is opened lazily, so an exporter that is done at once leaves no
                    // contact.vcf behind. continue skips the second writeEntry after the first
                    // entry.
                    if (isFirstEntry) {
                        outputStream = BackupFiles.createOutputStream(backupDir, "contact.vcf");
                        if (outputStream != null) {
                            writer = new OutputStreamWriter(outputStream, "utf-8");
                            bufferedWriter = new BufferedWriter(writer);
                            isFirstEntry = false;
                            writeEntry(callback, tag, bufferedWriter, vCardBuilder);
                            continue;
                        }

                        // A null stream from createOutputStream ends the backup with 2.
                        BackupLog.logError("CMCCBackupContact", "FileHelperCMCC.createOutputStream failed.");
                        result = 2;
                        break;
                    }

                    writeEntry(callback, tag, bufferedWriter, vCardBuilder);
                }
            }
        } catch (UnsupportedEncodingException e) {
            BackupLog.logError("CMCCBackupContact", "UnsupportedEncodingException failure: ", e.getMessage());
            result = 2;
        } catch (IOException e) {
            BackupLog.logError("CMCCBackupContact", "IOException failure");
            result = 2;
        } catch (Exception e) {
            BackupLog.logError("CMCCBackupContact", "backupContactEntity failure");
            result = 2;
        } finally {
            // Runs on every exit path, including abort and exceptions, and whichever resources
            // were created before the failure get closed.
            closeResult = closeResources(bufferedWriter, outputStream, vCardBuilder, writer);
        }
        // A close failure overrides a successful compose result.
        if (2 == closeResult) {
            return 2;
        }
        return result;
    }

    /**
     * Returns true only when the query yields a cursor. A corrupt database is logged and returns
     * false, leaving cursor unchanged.
     */
    public final boolean init(Context context) {
        boolean ret = false;

        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, ID_PROJECTION, " deleted = 0 AND (account_type is null or account_type in ('com.android.huawei.phone', 'com.huawei.hwid'))", null, "sort_key");
            if (cursor != null) {
                cursor.moveToFirst();
                ret = true;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            BackupLog.logError("CMCCBackupContact", "init FAIL ");
        }

        return ret;
    }

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object object) {
        // An empty contact set closes the cursor and reports 2 without creating any file.
        if (init(context)) {
            totalCount = getCount();
            if (totalCount == 0) {
                cursor.close();
                return 2;
            }

            int result = implementComposeEntity(context, callback, object);
            cursor.close();
            // The recorded total comes from the init cursor, not from the number of entries the
            // exporter produced.
            backupFileModuleInfo.recordTotal = totalCount;
            return result;
        }

        BackupLog.logError("CMCCBackupContact", "init backup fail!");
        return 2;
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object object) {
        // restoreContacts later calls setProjection again, with the result of getSupportedColumns.
        setProjection(BaseContactBackup.queryLunarBirthdaySupport(context));
        int ret = restoreContacts(context, callback, object);

        // A successful restore (0) is reported as 4, and 5 passes through unchanged.
        return ret == 0 ? 4 : ret;
    }

    /**
     * writer is the BufferedWriter and writer2 the OutputStreamWriter wrapped by it, matching the
     * call in implementComposeEntity. The exporter is terminated first, then the BufferedWriter is
     * closed so buffered text reaches the stream, then the remaining layers. Null arguments are
     * skipped, and only a failing BufferedWriter or stream close returns 2.
     */
    public final int closeResources(Writer writer, OutputStream outputStream, ContactExporter vCardBuilder, OutputStreamWriter writer2) {
        int ret = 1;

        if (vCardBuilder != null) {
            vCardBuilder.terminate();
        }

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e2) {
                BackupLog.logError("CMCCBackupContact", "implementComposeEntity failed");
                ret = 2;
            }
        }

        IOUtils.closeQuietly(writer2);

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                BackupLog.logError("CMCCBackupContact", "outputStream close exception");
                ret = 2;
            }
        }

        return ret;
    }

    /**
     * Returns 5 when contact.vcf is missing, cannot be opened or fails to parse, or a batch of
     * contacts fails to apply, otherwise 0. The input stream is closed inside parseVCard.
     */
    public final int restoreContacts(Context context, Handler.Callback callback, Object callbackTag) {
        // Same location that implementComposeEntity writes to.
        backupDir = BackupFiles.getBackupRoot() + File.separator + "Contact";
        File file = SdCardFileUtils.getSdCardFile(backupDir, "contact.vcf");
        int ret = 5;

        if (file.exists()) {
            try {
                InputStream inputStream = SdCardFileUtils.getSdCardFileInputStream(file);

                // Keeps only available columns
                setProjection(getSupportedColumns(context));

                // Passed to parseVCard as its columns argument and from there into
                // VCardReader.parse.
                HashSet<Integer> contactsHashSet = buildContactHashSet(context);

                // Restored contacts go to the same phone account type that the backup selection
                // includes.
                Account phoneAccount = new Account("Phone", "com.android.huawei.phone");

                String versionStr = new VCardVersionInfo().getVersion();
                EntryConstructor parser = new EntryConstructor(-1073741824, phoneAccount, versionStr);
                VCardEntryCommitter committer = new VCardEntryCommitter(context.getContentResolver());
                parser.addEntryHandler(committer);

                // Success needs both a clean parse (3) and no failed apply batch reported by the
                // committer.
                if (parseVCard(inputStream, parser, callback, contactsHashSet) == 3
                        && !committer.batchFailed) {
                    ret = 0;
                }
            } catch (IOException e) {
                BackupLog.logError("CMCCBackupContact", "implementComposeOneEntity failed");
            }
        }

        return ret;
    }

    /**
     * Returns 3 after a complete parse and 5 on IOException or VCardParseException. Other runtime
     * exceptions propagate, but the finally block still closes inputStream. The Bundle carries the
     * lunar birthday support flag to the reader.
     */
    public final int parseVCard(InputStream inputStream, ParseHandler builder, Handler.Callback callback, HashSet<Integer> columns) {
        int ret;

        Bundle extrasBundle = new Bundle();
        extrasBundle.putBoolean("isSupportedLunarBirthday", getSupportsLunarBirthday());

        try {
            // Resets the constructor's state before it receives entries from this parse.
            if (builder instanceof EntryConstructor) {
                ((EntryConstructor) builder).reset();
            }

            VCardReader parser = new VCardReader(-1073741824);
            parser.parse(inputStream, builder, callback, columns, extrasBundle);
            ret = 3;
        } catch (IOException e) {
            BackupLog.logError("CMCCBackupContact", "IOException was emitted");
            ret = 5;

        } catch (VCardParseException e) {
            BackupLog.logError("CMCCBackupContact", "VCardException");
            ret = 5;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BackupLog.logError("CMCCBackupContact", "IOException");
                }
            }
        }

        return ret;
    }
}
