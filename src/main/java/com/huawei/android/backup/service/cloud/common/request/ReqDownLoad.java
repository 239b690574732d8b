/*
 * Downloads backup files through its processor, bracketing the run with messages 7 and 8. When the
 * processor accepts a progress callback, per-file progress is relayed as message 10. Errors are
 * mapped to messages, and code -2 additionally hands the client a callback object bound to this
 * request.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Handler;

import backup.service.cloud.exception.CloudException;
import backup.service.cloud.request.CloudRequest;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.common.processor.IProgressCallback;
import com.huawei.android.backup.service.cloud.common.processor.ISetProgressInfoCallback;
import com.huawei.android.backup.service.utils.BackupConstant;

public final class ReqDownLoad extends CloudRequest {
  private class DownloadProgressCallback implements IProgressCallback {
    @Override
    public void onProgress(String name, int progress, int total) {
      if (cancelled) {
        return;
      }
      String filename = name;
      // Drops a trailing ".db" from the reported name, so "contacts.db" is sent as "contacts";
      // other names pass through unchanged.
      if (name.endsWith(".db")) {
        filename = name.substring(0, name.length() - 3);
      }
      // arg1 carries the total and arg2 the current progress.
      sendMessage(10, total, progress, filename, null);
    }
  }

  public ReqDownLoad(IProcessor processor, Handler.Callback callback, int userId) {
    super(processor, callback, userId);
  }

  @Override
  public void execute() {
    if (processor != null && !cancelled) {
      // Installed before process runs, so progress is reported for the whole download.
      if (processor instanceof ISetProgressInfoCallback) {
        ((ISetProgressInfoCallback) processor).setProgressCallback(new DownloadProgressCallback());
      }

      try {
        sendMessage(7, 0, 0, null, null);
        processor.process();
        sendMessage(8, 0, 0, null, null);
      } catch (CloudException e) {
        handleError(e);
      }
    }
  }

  private void handleError(CloudException e) {
    if (e == null || cancelled) {
      return;
    }
    switch (e.errorCode) {
      case -11:
        break;
      case -3:
        sendMessage(27, 0, 0, null, null);
        break;
      case -2:
        // lets the client retry or cancel the download
        CloudRequest.RemoteCallback callback = new CloudRequest.RemoteCallback(this);
        BackupConstant.MsgData data = new BackupConstant.MsgData(null, callback);
        // The exception itself goes out first as message 133, and then message 11 carries the
        // MsgData that wraps the callback.
        sendMessage(133, 0, 0, e, null);
        sendMessage(11, 0, 0, data, null);
        break;
      default:
        sendMessage(9, 0, 0, null, null);
    }
  }

}
