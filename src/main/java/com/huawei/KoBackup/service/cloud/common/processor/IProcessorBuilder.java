/*
 * Factory contract that builds one IProcessor per cloud backup operation from a context and the
 * operation's arguments, such as backup names, local paths, module lists, force flags or
 * credentials. It also tracks the current user through setUserId and answers isAuth for a given
 * user id.
 */
package com.huawei.KoBackup.service.cloud.common.processor;

import android.content.Context;

public interface IProcessorBuilder {
    IProcessor createClearCancelFlagProc();
    
    IProcessor createDelBackupProc(Context context, String[] backupNames);
    
    IProcessor createDownloadProc(Context context, String backupName, String localPath, String[] modules, boolean isForce);
    
    IProcessor createGetContactIconProc(Context context, String backupName, String localPath, boolean isForce);
    
    IProcessor createListBackupProc(Context context, String deviceId);
    
    IProcessor createQueryStorageInfoProc(Context context);
    
    IProcessor createUploadProc(Context context, String backupName, String localPath, boolean isForce);
    
    IProcessor createUserAuthProc(Context context, String userName, String password);
    
    IProcessor createVerifyNameProc(Context context, String backupName, boolean isForce);
    
    boolean isAuth(String userId);
    
    void setUserId(String userId);
}
