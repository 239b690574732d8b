/*
 * Base class for queued cloud requests. Subclasses implement execute, which runs the shared
 * processor and reports outcomes through sendMessage to the caller's callback. cancel may be
 * called from another thread while execute runs, so the flag is volatile and is also forwarded to
 * the processor.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.utils.FileHelper;

public abstract class CloudRequest {
  protected final IProcessor processor;
  protected volatile boolean cancelled;

  private final Handler.Callback callback;
  private final int requestId;

  public CloudRequest(IProcessor processor, Handler.Callback callback, int requestId) {
    this.processor = processor;
    this.callback = callback;
    this.requestId = requestId;
  }

  public final void cancel() {
    cancelled = true;
    if (processor != null) {
      processor.cancel();
    }
  }

  public final int getRequestId() {
    return requestId;
  }

  /**
   * Builds a pooled Message and hands it straight to the callback on the calling thread rather
   * than posting it. Nothing is delivered once the request is cancelled or when it has no
   * callback.
   */
  protected void sendMessage(int messageId, int arg1, int arg2, Object obj, Bundle data) {
    if (null == callback || cancelled) {
      return;
    }

    Message msg = Message.obtain();
    msg.what = messageId;
    msg.arg1 = arg1;
    msg.arg2 = arg2;
    if (obj != null) {
      msg.obj = obj;
    }
    if (data != null) {
      msg.setData(data);
    }
    callback.handleMessage(msg);
  }

  public abstract void execute();

  /**
   * Network error callback: 0 retries the request, 1 cancels it.
   */
  protected static class RequestCallback extends IRemoteClientCallback.Stub {
    private final CloudRequest request;

    public RequestCallback(CloudRequest r) {
      request = r;
    }

    @Override
    public void callback(int result) throws RemoteException {
      if (result == 0) {
        // Re-queues the same request object, so it runs again with its existing processor.
        RequestExecutor.enqueue(request);
      } else if (result == 1) {
        if (request != null) {
          request.cancel();
        }
        // Any result other than 0 or 1 is ignored.
        FileHelper.flushPendingDeletes();
      }
    }
  }
}
