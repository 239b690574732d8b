/*
 * Factory contract for cloud operations: each create method takes one operation's arguments and
 * returns an IProcessor for it. isAuth and setUserId let callers check a token and set the user
 * id.
 */
package com.huawei.android.backup.service.cloud.common.processor;

import android.content.Context;

/**
 * Creates the IProcessor for each cloud operation from its arguments.
 */
public interface IProcessorBuilder {
    IProcessor createUserAuthProc(Context context, String token, String extra);

    IProcessor createVerifyNameProc(Context context, String backupName, boolean isEncrypted);

    IProcessor createDelBackupProc(Context context, String[] backupNames);

    IProcessor createListBackupProc(Context context, String localPath);

    IProcessor createDownloadProc(Context context, String localPath, String backupName, String[] modules,
        boolean isEncrypted);

    IProcessor createQueryStorageInfoProc(Context context);

    IProcessor createGetContactIconProc(Context context, String localPath, String backupName,
        boolean isEncrypted);

    /**
     * Unlike the other factory methods, it takes no Context or arguments.
     */
    IProcessor createClearCancelFlagProc();

    boolean isAuth(String token);

    void setUserId(String userId);
}
