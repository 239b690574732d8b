/*
 * For each directory path in the list, unpacks the tar archives found in that directory, one
 * archive at a time. Each path is used both as the unpack target and as the directory that is
 * scanned. Per path, a task is built and handed to the retry policy, and each archive's canonical
 * path is then queued on it. The volatile finished flag is shared with SoundRecorderCallback: it
 * is cleared before each enqueue, and the loop polls until the callback sets it. Each archive is
 * deleted whatever the outcome, and the task is stopped once its directory is done.
 */
package backup.soundrecorder;

import app.archive.tar.UnTarTask;
import app.backup.file2.BackupRetryPolicy;
import app.backup.storage.FileNames;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import backup.attachment.BaseModule;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackupSoundRecorderModule extends BaseModule {
    /**
     * Set to true from the listener on both success and failure; volatile so the polling loop sees
     * a write made on another thread.
     */
    public volatile boolean finished = false;

    /**
     * Returns the value it stored, so the call can be used inline.
     */
    public static boolean setFinished(BackupSoundRecorderModule module, boolean isFinished) {
        module.finished = isFinished;
        return isFinished;
    }

    /**
     * A new task per call, bound to this module through the callback, so completions reach this
     * instance's flag.
     */
    public final UnTarTask createCopyTask(String toDir) {
        return new UnTarTask(toDir, new SoundRecorderCallback(this));
    }

    @Override
    public void copyFileList(ArrayList<String> uriCopyFileList) {
        if (uriCopyFileList == null) {
            BackupLog.logError("BackupSoundRecorderModule", "[careful]uriCopyFileList is null, will return.");
            return;
        }
        int size = uriCopyFileList.size();
        // Abort is checked only between directories; archives inside one directory keep being
        // processed.
        for (int i = 0; i < size && !BackupObject.isAbort(); i++) {
            UnTarTask unTarTask = createCopyTask(uriCopyFileList.get(i));
            BackupRetryPolicy.getInstance().execute(unTarTask);
            File sourceFile = SdCardFileUtils.getSdCardFile(uriCopyFileList.get(i));
            // listFiles yields null when the path is not a directory or cannot be read, so such a
            // path is logged and skipped.
            if (sourceFile == null || sourceFile.listFiles() == null) {
                BackupLog.logInfo("BackupSoundRecorderModule", "something is null. be careful.");
            } else {
                File[] listFiles = sourceFile.listFiles();
                for (File file : listFiles) {
                    String suffix = FileNames.getFileSuffix(file.getName());
                    if (suffix != null && suffix.contains(".tar")) {
                        try {
                            // Cleared before queueing so a completion from the previous archive
                            // cannot end this wait early.
                            this.finished = false;
                            unTarTask.enqueue(file.getCanonicalPath());
                            // Wait until the listener reports the tar task as done.
                            while (!this.finished) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    BackupLog.logErrorWithCause("BackupSoundRecorderModule", "InterruptedException = ", e);
                                }
                            }
                        } catch (IOException e2) {
                            BackupLog.logError("BackupSoundRecorderModule", "IOException happen");
                        } finally {
                            // Runs after the wait or after the path lookup failed, so each
                            // matching archive is removed either way.
                            if (!file.delete()) {
                                BackupLog.logError("BackupSoundRecorderModule", "file delete failed");
                            }
                        }
                    }
                }
                unTarTask.stop();
            }
        }
    }
}
