/*
 * Implements every OperationCallback method as a no-op. It can be passed wherever a callback is
 * required but no reaction to operation events is wanted, and a subclass can override only the
 * events it needs.
 */
package com.huawei.android.backup.base.restore;

import android.os.Message;

import com.huawei.android.callback.OperationCallback;

public class EmptyOperationCallback implements OperationCallback {

    @Override
    public void onStateChanged(boolean state) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onItemResult(Message msg, boolean result) {
    }

    @Override
    public void onStopped() {
        
    }

    @Override
    public void onMessage(Message msg) {
        
    }

    @Override
    public void onItemStarted(Message msg) {
        
    }

    @Override
    public void onCompleted() {
        
    }

    @Override
    public void onPaused() {
        
    }

    @Override
    public void onResumed() {
        
    }

    @Override
    public void onAborted() {
        
    }

    /**
     * The boolean passed to onFinished is ignored, as are the Message arguments of the item,
     * progress and message events.
     */
    @Override
    public void onFinished(boolean b) {
        
    }

    @Override
    public void onItemProgress(Message msg) {
        
    }
}
