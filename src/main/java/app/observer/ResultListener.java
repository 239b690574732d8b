/*
 * Callbacks receiving a start flag, an Android Message or a result Bundle.
 */
package app.observer;

import android.os.Bundle;
import android.os.Message;

public interface ResultListener {
    void onFlagChanged(boolean bStart);
    void onMessage(Message msg);
    void onResult(Bundle bundle);
}
