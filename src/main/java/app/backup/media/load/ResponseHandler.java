/*
 * Forwards each message to its ResponseService's dispatchMessage, dropping the message if the
 * owner is disabled when it is delivered.
 */
package app.backup.media.load;

import android.os.Handler;
import android.os.Message;

public class ResponseHandler extends Handler {
    public final ResponseService owner;

    public ResponseHandler(ResponseService owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!ResponseService.isEnabled(owner)) {
            return;
        }

        owner.dispatchMessage(msg);
    }
}
