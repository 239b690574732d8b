/*
 * Runs its processor without checking the cancelled flag, logs and swallows any CloudException,
 * and then reports message 18 whether or not processing succeeded.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Handler;

import com.huawei.android.backup.service.cloud.common.CloudException;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.backup.util.BackupLog;

public final class ClearCancelFlagRequest extends CloudRequest {
  public ClearCancelFlagRequest(IProcessor processor, Handler.Callback callback, int requestId) {
    super(processor, callback, requestId);
  }

  @Override
  public void execute() {
    if (processor != null) {
      try {
        processor.process();
      } catch (CloudException e) {
        BackupLog.warn("ReqClearCancelFlag", "NetDiskException");
      }
    }
    // Sent in every case, so the caller gets exactly one completion message even when the
    // processor failed.
    sendMessage(18, 0, 0, null, null);
  }
}
