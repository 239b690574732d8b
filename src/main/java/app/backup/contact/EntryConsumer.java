/*
 * Single-method callback that is handed an EntryBatch.
 */
package app.backup.contact;

public interface EntryConsumer {
    void accept(EntryBatch entryBatch);
}
