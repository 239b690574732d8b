/*
 * Listener that reports the end of a tar task back to its owning module. Success and failure both
 * set the module's finished flag, which ends its wait loop. The file name and the exception are
 * not passed on.
 */
package backup.soundrecorder;

import app.archive.tar.UnTarTask;
import app.log.BackupLog;

import java.io.IOException;

public class SoundRecorderCallback implements UnTarTask.UnTarListener {
    public final BackupSoundRecorderModule owner;

    public SoundRecorderCallback(BackupSoundRecorderModule syncFile) {
        this.owner = syncFile;
    }

    @Override
    public void onSuccess(String toFile) {
        BackupLog.logInfo("BackupSoundRecorderModule", "onFinish.");
        BackupSoundRecorderModule.setFinished(this.owner, true);
    }

    @Override
    public void onFailure(String filename, IOException e) {
        BackupLog.logError("BackupSoundRecorderModule", "onError.");
        BackupSoundRecorderModule.setFinished(this.owner, true);
    }
}
