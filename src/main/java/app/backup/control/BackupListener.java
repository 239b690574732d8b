/*
 * Declares an empty interface; implementers gain no methods from it.
 */
package app.backup.control;

public interface BackupListener {
}
