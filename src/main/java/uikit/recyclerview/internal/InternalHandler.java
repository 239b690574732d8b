/*
 * Handler tied to one OverScrollEngine; on message code 1 it calls
 * OverScrollEngine.updateState(owner, 0).
 */
package uikit.recyclerview.internal;

import android.os.Handler;
import android.os.Message;

/**
 * InternalHandler，收到消息1时更新OverScrollEngine的状态
 *
 */
public class InternalHandler extends Handler {
    public final OverScrollEngine owner;

    /**
     * 构造器
     *
     * @param owner OverScrollEngine
     */
    public InternalHandler(OverScrollEngine owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        // Every other message code is ignored.
        if (message.what == 1) {
            OverScrollEngine.updateState(owner, 0);
        }
    }
}
