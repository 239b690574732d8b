/*
 * Turns the integer codes posted by SambaTaskCallback into calls on the ScanResultListener held in
 * ShareFolderUtil. It runs on the looper of the thread that first loaded ShareFolderUtil. 273 is
 * the only success, 514 continues a log-on by mounting the remembered share folder, and any code
 * without a branch is only logged.
 */
package app.sharefolder;

import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;

import com.huawei.hidisk.samba.model.SambaFile;

import java.util.ArrayList;

public final class ScanHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        int msgType = msg.what;
        BackupLog.logInfo("ShareFolderUtil", "Util scanHandler receive --> " + msgType);
        if (273 == msgType) {
            // The listener is not null-checked here, so it must be set through autoLogin,
            // deviceLogin or setListener before any of these codes arrive.
            ShareFolderUtil.getListener().onResult(true, 273);
        } else if (274 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 274);
        } else if (514 == msgType) {
            // Mounts every share whose name equals the saved mount folder. If none matches, the
            // folder name is empty or the device has no share list, nothing is mounted and the
            // listener gets no result.
            if (ShareFolderUtil.getMountFolder() != null && ShareFolderUtil.getMountFolder().length() > 0 && ShareFolderUtil.getCurrentDevice() != null && ShareFolderUtil.getCurrentDevice().getShareFolders() != null) {
                ArrayList<SambaFile> shareItems = ShareFolderUtil.getCurrentDevice().getShareFolders();
                int i = 0;
                while (i < shareItems.size()) {
                    if (ShareFolderUtil.getMountFolder().equals(shareItems.get(i).getFileName())) {
                        ShareFolderUtil.getCmdTask().doMount(ShareFolderUtil.getCallback(), shareItems.get(i));
                    }
                    i++;
                }
            }
        } else if (515 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 515);
        } else if (517 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 517);
        } else if (518 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 518);
        } else if (516 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 516);
        } else if (519 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 519);
        } else if (520 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 520);
        } else if (277 == msgType) {
            ShareFolderUtil.getListener().onResult(false, 277);
        } else if (521 == msgType) {
            BackupLog.logInfo("ShareFolderUtil", "LOG_ON_WITH_KEY_BUT_NOT_FOUND_IN_SQLITE");
            ShareFolderUtil.getListener().onResult(false, 521);
        }
    }
}
