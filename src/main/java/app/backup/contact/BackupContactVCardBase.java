/*
 * Backs up contacts into a vCard text file and restores them from one, reporting progress through
 * sendMsg. For backup, startBackup resets the counters and builds the account selection.
 * hasRawContacts then stores the matching raw contact count in recordCount, and writeVCardEntries
 * pulls entries one at a time from an f instance into a UTF-8 buffered writer until e() reports
 * done or the abort flag is set; closeBackup then releases everything. For restore,
 * restoreContacts sets supportsLunarBirthday and recordCount, importVCard sets projection and
 * attaches a VCardEntryCommitter to an i instance, and parseVCardStream drives an n instance over
 * the file. recordCount, processedCount and context are instance fields that these steps share
 * between calls.
 */
package app.backup.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupException;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Backup and restore contact using vCard format file.
 */
public abstract class BackupContactVCardBase extends ContactBackupBase {
    /**
     * Projection that selects only the id column.
     */
    public static final String[] ID_PROJECTION = new String[] { ContactsContract.RawContacts._ID };

    /**
     * Record count.
     */
    public int recordCount;

    /**
     * Context.
     */
    public Context context;

    /**
     * Processed count.
     */
    public int processedCount = 0;

    /**
     * Get record count while backup.
     *
     * @return int
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Queries raw contacts matching the selection, reading only the id column, and stores the row
     * count in recordCount as a side effect; that count becomes the total in later progress
     * messages. recordCount is left unchanged when the query returns null. Returns true only for a
     * count above zero, and the cursor is closed on every path.
     */
    public final boolean hasRawContacts(Context context, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, ID_PROJECTION,
                    selection, selectionArgs, ContactsContract.RawContacts.SORT_KEY_PRIMARY);
            if (cursor != null) {
                recordCount = cursor.getCount();
                if (recordCount > 0) {
                    return true;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the Data table column names that are keys of ContactColumns.ColumnMap.columnTypes, in
     * the provider's order. For example, columns x, y, z with only x and z mapped give [x, z].
     * importVCard stores the result in projection.
     */
    public final String[] filterSupportedKeys(Context context) {
        String[] allKeys = ArrayUtils.getColumnNames(context, ContactsContract.Data.CONTENT_URI);
        ArrayList<String> supportedKeys = new ArrayList<String>(allKeys.length);
        for (String key : allKeys) {
            if (ContactColumns.ColumnMap.columnTypes.containsKey(key)) {
                supportedKeys.add(key);
            }
        }
        return supportedKeys.toArray(new String[supportedKeys.size()]);
    }

    /**
     * Empties the target file first. Returns closeBackup's result (1 or 2) when the loop reaches
     * its end or when a(...) returns false. Returns 2 when the run is aborted or an exception is
     * caught.
     */
    public final int writeVCardEntries(File vCardFile, Handler.Callback callback, Object cookie, String selection,
            String[] selectionArgs) {
        BackupFileHelper.createEmptyFile(vCardFile);

        OutputStream os = null;
        OutputStreamWriter osw = null;
        Writer vCardWriter = null;
        c.a.a.a.a.a.b.a.f vCardComposer = null;
        // Stays false when the backup is aborted or fails.
        boolean isComplete = false;
        try {
            vCardComposer = new c.a.a.a.a.a.b.a.f(context, -1073741824, true);

            // When a(...) returns false, no stream is opened and the run counts as complete, so
            // the empty file stays and closeBackup alone decides the result.
            if (vCardComposer.a(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts._ID }, selection, selectionArgs, null, null)) {
                os = SdCardFileUtils.getSdCardFileOutputStream(vCardFile);
                osw = new OutputStreamWriter(os, "utf-8");
                vCardWriter = new BufferedWriter(osw);

                // e() is checked before each entry and the abort flag after it, so an abort stops
                // between entries and leaves isComplete false.
                while (true) {
                    if (vCardComposer.e()) {
                        isComplete = true;
                        break;
                    }
                    if (BackupObject.isAbort()) {
                        break;
                    }

                    try {
                        String vcard = vCardComposer.b();
                        // Every step advances processedCount whether or not text was written. A
                        // non-empty string sends message 0 and an empty one sends message 2, so
                        // with recordCount 3 and an empty second entry the messages are 0 (1 of
                        // 3), 2 (2 of 3), 0 (3 of 3).
                        if (!TextUtils.isEmpty(vcard)) {
                            vCardWriter.write(vcard);
                            processedCount++;
                            sendMsg(0, processedCount, recordCount, callback, cookie);
                        } else {
                            processedCount++;
                            sendMsg(2, processedCount, recordCount, callback, cookie);
                        }
                    } catch (IllegalArgumentException iae) {
                        BackupLog.logError("BackupContactVCardBase", "contacts contains Combination of contact, ",
                                iae.getMessage());
                        processedCount++;
                        sendMsg(2, processedCount, recordCount, callback, cookie);
                    }
                }
            } else {
                isComplete = true;
            }
        } catch (IllegalArgumentException iae) {
            BackupLog.logError("BackupContactVCardBase", "backupContactEntity failure");
        } catch (Exception e) {
            BackupLog.logError("BackupContactVCardBase", "backupContactEntity failure");
        } catch (Throwable t) {
            closeBackup(vCardFile, vCardWriter, os, vCardComposer, osw);
            throw t;
        }
        // On completion, the result depends only on whether every stream closed.
        if (isComplete) {
            return closeBackup(vCardFile, vCardWriter, os, vCardComposer, osw);
        }
        closeBackup(vCardFile, vCardWriter, os, vCardComposer, osw);
        return 2;
    }

    /**
     * Releases the composer and the streams, and removes the backup folder when the backup was aborted.
     *
     * @param vCardFile File
     * @param vCardWriter Writer
     * @param os OutputStream
     * @param vCardComposer composer
     * @param osw OutputStreamWriter
     * @return 1 if all streams were closed, else 2
     */
    public final int closeBackup(File vCardFile, Writer vCardWriter, OutputStream os,
            c.a.a.a.a.a.b.a.f vCardComposer, OutputStreamWriter osw) {
        // The composer is released first, even when no stream was opened.
        if (vCardComposer != null) {
            vCardComposer.f();
        }
        boolean isSuccess = closeStreams(vCardWriter, os, osw);
        int result = !isSuccess ? 2 : 1;
        // The whole parent folder is deleted only when the abort flag is set and every close
        // succeeded. If a close failed, the folder stays and 2 is returned.
        if (BackupObject.isAbort() && isSuccess) {
            BackupFileHelper.deleteRecursive(vCardFile.getParentFile());
        }
        return result;
    }

    /**
     * Closes the writer, the OutputStreamWriter and then the raw stream, each in its own try so
     * that one failure does not skip the rest. Returns false if any close threw.
     * BufferedWriter.close also closes the stream it wraps, so the later calls may act on streams
     * that are already closed.
     */
    public final boolean closeStreams(Writer vCardWriter, OutputStream os, OutputStreamWriter osw) {
        boolean isSuccess = true;
        if (vCardWriter != null) {
            try {
                vCardWriter.close();
            } catch (IOException e) {
                BackupLog.logError("BackupContactVCardBase", "IOException");
                isSuccess = false;
            }
        }
        if (osw != null) {
            try {
                osw.close();
            } catch (IOException e) {
                BackupLog.logError("BackupContactVCardBase", "IOException");
                isSuccess = false;
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                BackupLog.logError("BackupContactVCardBase", "os close exception");
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Start restore contact.
     *
     * @param context Context
     * @param vFile File
     * @param callback Callback
     * @param cookie Object
     * @return int
     */
    public int restoreContacts(Context context, File vFile, Handler.Callback callback, Object cookie) {
        // A null file returns 5 before any provider query.
        if (vFile == null) {
            return 5;
        }
        // Lunar birthday support is read before parsing because parseVCardStream hands it to the
        // builder inside its Bundle.
        supportsLunarBirthday = queryLunarBirthdaySupport(context);
        // recordCount becomes the number of lines containing BEGIN:VCARD; a file with three
        // entries gives 3, the total used in restore progress messages.
        recordCount = BackupFiles.countLinesContaining(vFile, "BEGIN:VCARD");
        int result = this.importVCard(context, vFile, callback);

        // finishRestore runs whatever importVCard returned.
        finishRestore(context);

        // A result of 0 is mapped to 4, and any other value is passed through unchanged.
        if (result == 0) {
            return 4;
        }

        return result;
    }

    /**
     * Returns 5 when the file is missing or cannot be opened or a batch of contacts failed to
     * apply, otherwise parseVCardStream's result.
     */
    public final int importVCard(Context context, File attachmentFile, Handler.Callback callback) {
        if (attachmentFile == null || !attachmentFile.exists()) {
            return 5;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = SdCardFileUtils.getSdCardFileInputStream(attachmentFile);
            // projection is set here, before the hash set is built, to the columns that
            // filterSupportedKeys accepts.
            projection = filterSupportedKeys(context);

            HashSet<Integer> shortContactIds = buildContactHashSet(context, (Uri) null);
            // The committer is attached to the i instance that the parser drives. Its batchFailed
            // flag is read only after parsing ends and turns any parse result into 5.
            c.a.a.a.a.a.b.a.i merger = new c.a.a.a.a.a.b.a.i(-1073741824);
            VCardEntryCommitter committer = new VCardEntryCommitter(context.getContentResolver());
            merger.a(committer);
            int result = this.parseVCardStream(inputStream, merger, callback, shortContactIds);
            return committer.batchFailed ? 5 : result;
        } catch (IOException e1) {
            BackupLog.logError("BackupContactVCardBase", "IOException happen");
        }
        return 5;
    }

    /**
     * Returns 3 once the loop ends, whether by end of input, by abort or after per-entry
     * exceptions. Returns 5 only on an IOException. The input stream is closed on every path.
     */
    public final int parseVCardStream(InputStream inputStream, c.a.a.a.a.a.b.a.k interpreter,
            Handler.Callback callback, HashSet<Integer> shortContactIds) {
        Bundle importConfiguration = new Bundle();
        // This Bundle key is how the lunar birthday flag set by restoreContacts reaches the
        // builder.
        importConfiguration.putBoolean("isSupportedLunarBirthday", supportsLunarBirthday);

        c.a.a.a.a.a.b.a.n builder;
        int index = 0;
        // e() is called on an i interpreter before the builder is created and bound to it.
        if (interpreter instanceof c.a.a.a.a.a.b.a.i) {
            ((c.a.a.a.a.a.b.a.i) interpreter).e();
        }
        try {
            builder = new c.a.a.a.a.a.b.a.n(-1073741824, importConfiguration, shortContactIds);
            builder.a(interpreter);

            builder.a(inputStream);
            // Each entry that b() reads sends message 3 with an increasing index. If the abort
            // flag is set after an entry, message 5 is sent instead and the loop stops. For
            // example, two entries with the flag set during the second give 3 with index 0, then 5
            // with index 1.
            while (true) {
                try {
                    if (!builder.b()) {
                        break;
                    }
                    if (BackupObject.isAbort()) {
                        sendMsg(5, index++, recordCount, callback, null);
                        break;
                    }
                    sendMsg(3, index++, recordCount, callback, null);
                } catch (c.a.a.a.a.a.b.a.a.a_2 vcardException) {
                    BackupLog.logError("BackupContactVCardBase", "VCardException");
                    sendMsg(5, index++, recordCount, callback, null);
                }
            }
            // builder.a() runs only when the loop ends without an IOException.
            builder.a();
        } catch (IOException e) {
            BackupLog.logError("BackupContactVCardBase", "IOException was emitted");
            return 5;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    BackupLog.logError("BackupContactVCardBase", "IOException");
                }
            }
        }
        return 3;
    }

    /**
     * Start backup contact.
     *
     * @param context Context
     * @param tarFile File
     * @param callback Callback
     * @param cookie Object
     * @return int
     * @throws BackupException on exception
     */
    public int startBackup(Context context, File tarFile, Handler.Callback callback, Object cookie)
            throws BackupException {
        // Both key sets and processedCount are reset, so a reused instance starts each backup from
        // zero.
        existingKeys = new HashSet<>(16);
        pendingKeys = new HashSet<>(16);
        processedCount = 0;

        Bundle backupBundle;
        if (EXECUTE_PARAMETER.containsKey("contact")) {
            backupBundle = EXECUTE_PARAMETER.getBundle("contact");
        } else {
            backupBundle = null;
        }
        // The contact Bundle from EXECUTE_PARAMETER, or null when that key is absent, is passed to
        // getOnePercentSize.
        onePercentSizeInBytes = getOnePercentSize(backupBundle);

        ArrayList<String> accounts = new ArrayList<String>(10);
        // buildAccountSelection fills accounts, which become the selection arguments for the
        // returned selection string in both the count query and the write.
        String strAccount = buildAccountSelection(context, accounts);
        String[] strArray = accounts.toArray(new String[accounts.size()]);
        // Returns 2 when no matching raw contacts exist; otherwise this call has set recordCount.
        if (!this.hasRawContacts(context, strAccount, strArray)) {
            BackupLog.logError("BackupContactVCardBase", "init backup fail!");
            return 2;
        }

        // context is stored only after the check, because writeVCardEntries builds the f instance
        // from this field rather than from a parameter.
        this.context = context;

        return this.writeVCardEntries(tarFile, callback, cookie, strAccount, strArray);
    }
}
