/*
 * Fetches a contact icon through its processor and sends message 24 with the returned Bundle as
 * message data; each CloudException code is mapped to its own message.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.cloud.common.CloudException;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

public final class ContactIconRequest extends CloudRequest {
  public ContactIconRequest(IProcessor processor, Handler.Callback callback, int requestId) {
    super(processor, callback, requestId);
  }

  @Override
  public void execute() {
    if (processor != null && !cancelled) {
      try {
        Bundle b = processor.process();
        sendMessage(24, 0, 0, null, b);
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
      // Code -11 produces no message. Codes -4 and -3 both map to 27, -2 maps to 17, and any other
      // code maps to 25.
      case -11:
        break;
      case -4:
      case -3:
        sendMessage(27, 0, 0, null, null);
        break;
      case -2:
        sendMessage(17, 0, 0, null, null);
        break;
      default:
        sendMessage(25, 0, 0, null, null);
    }
  }
}
