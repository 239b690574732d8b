/*
 * Handles messages for one backup logic task. A message whose what is 8 starts the work through
 * the dispatcher. Any message except 7 and 10 goes to the service's end handler, and temp files
 * are cleared when that handler returns true.
 */
package com.huawei.KoBackup.service.logic;

import android.os.Bundle;
import android.os.Message;

import com.huawei.android.backup.service.logic.LogicDispatcher;
import com.huawei.android.backup.service.utils.FileUtils;

class LogicMessageHandler extends BackupLogicService.BaseLogicTask {
    final BackupLogicService service;
    final Bundle extras;

    LogicMessageHandler(BackupLogicService backupLogicService, int taskType, String userId, String backupPath, String[] subTypes, Bundle bundle) {
        // BaseLogicTask is an inner class of the service, so its constructor needs this enclosing
        // instance.
        backupLogicService.super(taskType, userId, backupPath, subTypes);
        this.service = backupLogicService;
        this.extras = bundle;
    }

    @Override
    boolean handleMessage(Message message) {
        if (message.what == 8) {
            LogicDispatcher.dispatch(this.service, this.taskType, this.userId, this.backupPath, this.service.new TaskCallback(this.request), this.extras);
        } else if (!(message.what == 10 || message.what == 7 || !this.service.handleEndMessage(message))) {
            FileUtils.clearTempFiles();
        }
        return false;
    }
}
