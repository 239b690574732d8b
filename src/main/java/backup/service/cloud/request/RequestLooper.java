/*
 * Gives the worker thread a Looper, publishes a RequestHandler to CloudThread, then loops until
 * quit.
 */
package backup.service.cloud.request;

import android.os.Looper;

/**
 * Child worker thread
 *
 */
public final class RequestLooper implements Runnable {
    @Override
    public void run() {
        Looper.prepare();
        CloudThread.setHandler(new RequestHandler(this));
        Looper.loop();
    }
}
