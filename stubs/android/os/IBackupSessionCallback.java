/*
 * Stand-in for the platform's hidden package manager backup session callback interface, which the
 * host's android-all jar does not hold.
 */
package android.os;

/**
 * Receives the status of a package manager backup task.
 */
public interface IBackupSessionCallback extends IInterface {
    void onTaskStatusChanged(int sessionId, int taskId, int statusCode, String appendData)
            throws RemoteException;

    /**
     * Local implementation base.
     */
    abstract class Stub extends Binder implements IBackupSessionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
