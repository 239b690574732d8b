/*
 * Authenticates the user through its processor and sends message 26 on success. Failures map to
 * messages by CloudException code, and -11 produces none.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Handler;

import com.huawei.android.backup.service.cloud.common.CloudException;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.backup.util.BackupLog;

public final class UserAuthRequest extends CloudRequest {
  public UserAuthRequest(IProcessor processor, Handler.Callback callback, int requestId) {
    super(processor, callback, requestId);
  }

  @Override
  public void execute() {
    if (processor != null && !cancelled) {
      try {
        processor.process();
        sendMessage(26, 0, 0, null, null);
      } catch (CloudException e) {
        handleError(e);
      }
    }
  }

  private void handleError(CloudException e) {
    if (e == null || cancelled) {
      return;
    }
    switch (e.code) {
      case -11:
        break;
      case -3:
        sendMessage(27, 0, 0, null, null);
        break;
      // Code -2 is reported separately, as message 17.
      case -2:
        sendMessage(17, 0, 0, null, null);
        break;
      // Unrecognised codes end the same way as -3, with message 27, after a warning is logged.
      default:
        BackupLog.warn("ReqAuth", "Default exception");
        sendMessage(27, 0, 0, null, null);
    }
  }
}
