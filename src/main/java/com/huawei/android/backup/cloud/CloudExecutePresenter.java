package com.huawei.android.backup.cloud;

import android.os.Message;

import app.backup.client.common.model.BackupItemInfo;
import app.backup.media.load.ExecuteOperation;
import app.backup.media.load.MessageRouter;

import com.huawei.android.backup.service.utils.BackupConstant;

/**
 * The answers of a cloud restore. Its progress messages share codes with the sign-in results, so
 * only a sign-in (26) counts as one here. The record's download answers go on under the page's
 * codes, which the page's processMessage takes before the base page's own dispatch.
 */
public class CloudExecutePresenter extends CloudPresenter {
    public CloudExecutePresenter(MessageRouter helper) {
        super(helper);
    }

    @Override
    protected boolean isLoginResult(Message msg) {
        return msg.what == 26;
    }

    @Override
    public void handleOtherMessage(Message msg) {
        toPageCode(msg);
        super.handleOtherMessage(msg);
    }

    /**
     * Gives an answer of the record's download the page's code, which the page's processMessage
     * takes; the engine's answers stay as they are.
     */
    private void toPageCode(Message msg) {
        int code = pageCode(msg);
        if (code == 0 || serviceHolder == null) {
            return;
        }
        ExecuteOperation operation = (ExecuteOperation) serviceHolder;
        String name = ((BackupConstant.MsgData) msg.obj).getMessage();
        if (code == 52) {
            // The page reads a file's total (arg1) and progress (arg2) by the file's name.
            BackupItemInfo file = new BackupItemInfo();
            file.setLabel(name);
            file.setDataSize(msg.arg1);
            file.setProgress(msg.arg2);
            operation.itemsByName.put(name, file);
        } else if (code == 50) {
            // The restore finds its modules' rows by their names, which the downloaded files share.
            operation.itemsByName.clear();
        }
        msg.what = code;
    }

    /**
     * The page's code for an answer of the download: 7 started as 49 downloading, 8 done as 50
     * restoring, 9 failed as 51 download error, 10 progress as 52, 11 as 53 download again; 0 for
     * the engine's answers. The engine's 9 and 11 name their module, the download's 9 names none
     * and its 11 carries the retry-or-cancel callback.
     */
    private static int pageCode(Message msg) {
        if (!(msg.obj instanceof BackupConstant.MsgData)) {
            return 0;
        }
        BackupConstant.MsgData data = (BackupConstant.MsgData) msg.obj;
        switch (msg.what) {
            case 7:
                return 49;
            case 8:
                return 50;
            case 9:
                return data.getMessage() == null ? 51 : 0;
            case 10:
                return 52;
            case 11:
                return data.getCallback() != null ? 53 : 0;
            default:
                return 0;
        }
    }
}
