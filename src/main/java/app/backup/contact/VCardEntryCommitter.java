/*
 * Receives parsed contact entries and turns each one into ContentProviderOperations collected in
 * one shared list. The list is applied to the contacts provider as a batch once it holds at least
 * 480 operations, and once more at onEnd for the remainder. Errors from applying a batch are
 * logged rather than thrown, and they set batchFailed for the caller to check afterwards.
 */
package app.backup.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteFullException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

import app.log.BackupLog;
import app.vcard.ContactEntry;
import app.vcard.EntryHandler;

public class VCardEntryCommitter implements EntryHandler {
    public final ContentResolver resolver;
    
    /**
     * Null between batches; buildOperations receives it and returns the list to keep filling.
     */
    public ArrayList<ContentProviderOperation> pendingOperations = null;

    /**
     * Set once a batch fails to apply, so that the restore can report the contacts as lost.
     */
    public boolean batchFailed = false;

    public VCardEntryCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(ContactEntry entry) {
        if (entry == null) {
            return;
        }
        // The size check runs only after a whole entry is added, so a batch can exceed 480: for
        // example, 470 queued operations plus a 15-operation entry commit 485 at once.
        pendingOperations = entry.buildOperations(resolver, pendingOperations);
        // Apply the collected operations once the batch is large enough
        if (pendingOperations != null && pendingOperations.size() >= 480) {
            commitBatch(pendingOperations);
            // Cleared so the next entry starts a fresh list instead of re-applying operations
            // already committed.
            pendingOperations = null;
        }
    }

    @Override
    public void onEnd() {
        if (pendingOperations != null) {
            commitBatch(pendingOperations);
        }
    }

    /**
     * Errors are logged and set batchFailed, which the caller reads once parsing ends.
     */
    public final void commitBatch(ArrayList<ContentProviderOperation> list) {
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, list);
        } catch (RemoteException e) {
            BackupLog.logError("RestoreVCardEntryCommitter", e.getMessage());
            batchFailed = true;
        } catch (OperationApplicationException e) {
            BackupLog.logError("RestoreVCardEntryCommitter", e.getMessage());
            batchFailed = true;
        } catch (SQLiteFullException e) {
            BackupLog.logError("RestoreVCardEntryCommitter", "SQLiteFullException happen");
            batchFailed = true;
        }
    }
}
