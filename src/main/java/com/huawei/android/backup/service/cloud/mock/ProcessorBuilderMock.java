/*
 * Supplies a cloud processor builder that does nothing: every create method returns null, isAuth
 * always reports false and setUserId ignores its argument. Loading the class registers one
 * instance with CloudThread, so this builder is only available after the class has been
 * initialized.
 */
package com.huawei.android.backup.service.cloud.mock;

import android.content.Context;

import backup.service.cloud.request.CloudThread;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.common.processor.IProcessorBuilder;

/**
 * <p><功能描述>
 *
 *      云空间的mock类，所有处理器均返回null
 */
public class ProcessorBuilderMock implements IProcessorBuilder
{
    /**
     * Registration runs once, when the class is initialized, under key -1 through
     * CloudThread.registerBuilder; creating further instances does not register them again.
     */
    static
    {
        CloudThread.registerBuilder(-1, new ProcessorBuilderMock());
    }

    @Override
    public IProcessor createUserAuthProc(Context context, String token, String extra)
    {
        return null;
    }

    @Override
    public IProcessor createVerifyNameProc(Context context, String backupName, boolean isEncrypted)
    {
        return null;
    }

    @Override
    public IProcessor createDelBackupProc(Context context, String[] backupNames)
    {
        return null;
    }

    @Override
    public IProcessor createListBackupProc(Context context, String localPath)
    {
        return null;
    }

    @Override
    public IProcessor createDownloadProc(Context context, String localPath, String backupName, String[] modules,
        boolean isEncrypted)
    {
        return null;
    }

    @Override
    public IProcessor createQueryStorageInfoProc(Context context)
    {
        return null;
    }

    @Override
    public IProcessor createGetContactIconProc(Context context, String localPath, String backupName,
        boolean isEncrypted)
    {
        return null;
    }

    @Override
    public IProcessor createClearCancelFlagProc()
    {
        return null;
    }

    @Override
    public boolean isAuth(String token)
    {
        return false;
    }

    @Override
    public void setUserId(String userId)
    {

    }
}
