/*
 * Holds one shared ThreadExecutor, built with fixed constructor arguments and reached through
 * getInstance.
 */
package app.backup.file2;

public final class BackupRetryPolicy extends ThreadExecutor {

	public static final BackupRetryPolicy instance = new BackupRetryPolicy();

	public BackupRetryPolicy() {
		super(8, 500, 20);
	}

	public static BackupRetryPolicy getInstance() {
		return instance;
	}
}
