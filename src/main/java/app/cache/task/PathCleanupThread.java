/*
 * Runs on its own thread to delete the direct children of one directory whose canonical path
 * contains a backslash and both marker substrings. It resolves the target through SdCardFileUtils,
 * lists the children once, and logs the start, each deletion, each failed delete and the end. It
 * returns early, without the end log, when the listing is null or empty or when the thread is
 * interrupted between children.
 */
package app.cache.task;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;

public class PathCleanupThread extends Thread{

    public String targetPath;

    public PathCleanupThread(String targetPath){
        this.targetPath = targetPath ;
    }

    public void run(){
        File file = null;
        File[] childFiles = null;
        char slashChar = '\\';
        BackupLog.i("ModifySpritPathThread", "[NasHelper] ModifySpritPathThread start. toModifyPath = " + targetPath);

        file = SdCardFileUtils.getSdCardFile(this.targetPath);

        childFiles = file.listFiles();

        if(null == childFiles || (0 == childFiles.length)){
            BackupLog.e("ModifySpritPathThread", "ModifySpritPathThread err, childFiles is null or 0.");
            return;
        }
        String filePath = null;

        for (File srcFile : childFiles) {

            // Thread.interrupted also clears the flag; the check runs before each child, so an
            // interrupt stops at the next child and keeps the deletions already made.
            if (Thread.interrupted()) {
                return;
            }

            if (null == srcFile) {
                continue;
            }

            // A child whose canonical path cannot be resolved is logged and skipped rather than
            // ending the loop.
            try {
                filePath = srcFile.getCanonicalPath();

            } catch (IOException e) {
                BackupLog.fe("ModifySpritPathThread", "IOException = ", e);
                continue;
            }

            if ((filePath.contains(String.valueOf(slashChar)))
                    && (filePath.contains("ExampleVendor"))
                    && (filePath.contains("Backup"))) {

                BackupLog.i("ModifySpritPathThread", "srcFile.deleting, with filepath = " + filePath);

                // File.delete returns false for a non-empty directory as well as on other
                // failures; each failure is only logged, and the loop goes on.
                if(!srcFile.delete()){
                    BackupLog.e("ModifySpritPathThread", "srcFile.delete failed, with filepath = " + filePath);
                }
            }
        }
        BackupLog.i("ModifySpritPathThread", "[NasHelper] ModifySpritPathThread end.");
    }
}
