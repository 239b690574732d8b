package backup.service.cloud.request;

import android.os.Handler;
import android.os.Message;

/**
 * Child thread message processing
 *
 */
public class RequestHandler extends Handler {
    public final RequestLooper owner;

    public RequestHandler(RequestLooper looper) {
        this.owner = looper;
    }

    /**
     * Runs the request carried by the message as the current request
     *
     * @param msg Message holding the request
     */
    @Override
    public void handleMessage(Message msg) {
        CloudRequest request;
        // The request is set and read under the shared lock so abortLooper cancels a consistent
        // current request.
        synchronized (CloudThread.getLock()) {
            CloudThread.setCurrentRequest((CloudRequest) msg.obj);
            request = CloudThread.getCurrentRequest();
        }
        if (request != null) {
            request.execute();
        }
        // This is cleared after execute so a later abort does not cancel a finished request.
        synchronized (CloudThread.getLock()) {
            CloudThread.setCurrentRequest(null);
        }
    }
}
