/*
 * Deletes backup files through its processor and reports the result for each path. The returned
 * Bundle's "success" and "fail" string lists each yield one message per path, followed by a final
 * message 16.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.cloud.common.CloudException;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

import java.util.ArrayList;

public final class DeleteBackupRequest extends CloudRequest {
  public DeleteBackupRequest(IProcessor processor, Handler.Callback callback, int requestId) {
    super(processor, callback, requestId);
  }

  @Override
  public void execute() {
    if (processor != null && !cancelled) {
      try {
        Bundle b = processor.process();
        // A null Bundle or a missing list skips the per-path messages but still reaches message
        // 16. For success [a, b] and fail [c], the sequence is 14(a), 14(b), 15(c), 16.
        if (b != null) {
          ArrayList<String> deleted = b.getStringArrayList("success");
          if (deleted != null) {
            for (String path : deleted) {
              sendMessage(14, 0, 0, path, null);
            }
          }
          ArrayList<String> undeleted = b.getStringArrayList("fail");
          if (undeleted != null) {
            for (String path : undeleted) {
              sendMessage(15, 0, 0, path, null);
            }
          }
        }
        sendMessage(16, 0, 0, null, null);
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
      case -2:
        sendMessage(17, 0, 0, null, null);
        break;
      // An unrecognised error code ends with the same message 16 that a successful run sends.
      default:
        sendMessage(16, 0, 0, null, null);
    }
  }
}
