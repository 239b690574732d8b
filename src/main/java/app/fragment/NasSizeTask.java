/*
 * Background runnable that measures the available share-folder space and sends it to the
 * fragment's NAS handler as message 11, stored as a long under the key nas_availble_size.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Message;

import app.log.BackupLog;
import app.sharefolder.ShareFolderUtil;

import com.huawei.android.common.fragment.AbsGridSelectFragment;

public class NasSizeTask implements Runnable {
    public final AbsGridSelectFragment fragment;
    public NasSizeTask(AbsGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        long nasSize;
        BackupLog.logInfo("AbsGridSelectFragment", "initNasAvailableSize start.");
        // This flag is cleared before the measurement, and this task never sets it back to true.
        this.fragment.isNasSizeDone = false;
        nasSize = ShareFolderUtil.getAvailableSpace();
        Message nasMsg = AbsGridSelectFragment.getNasHandler(this.fragment).obtainMessage();
        nasMsg.what = 11;
        Bundle bundle = new Bundle();
        bundle.putLong("nas_availble_size", nasSize);
        nasMsg.setData(bundle);
        nasMsg.sendToTarget();
    }
}
