/*
 * Lists the backups for one phone name and sends message 12, carrying that name as the message
 * object and the processor's Bundle as data, which pairs each result with the name it was
 * requested for.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.cloud.common.CloudException;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

public final class ListBackupRequest extends CloudRequest {
  private final String path;

  public ListBackupRequest(IProcessor processor, Handler.Callback callback, int requestId, String path) {
    super(processor, callback, requestId);
    this.path = path;
  }

  @Override
  public void execute() {
    if (processor != null && !cancelled) {
      try {
        Bundle bundleList = processor.process();
        sendMessage(12, 0, 0, path, bundleList);
      } catch (CloudException e) {
        handleError(e);
      }
    }
  }

  private void handleError(CloudException e) {
    if (e == null || cancelled) {
      return;
    }
    // Code -11 is silent, -3 maps to 27, -2 maps to 17, and any other code maps to 13.
    switch (e.code) {
      case -11:
        break;
      case -3:
        sendMessage(27, 0, 0, null, null);
        break;
      case -2:
        sendMessage(17, 0, 0, null, null);
        break;
      default:
        sendMessage(13, 0, 0, null, null);
    }
  }
}
