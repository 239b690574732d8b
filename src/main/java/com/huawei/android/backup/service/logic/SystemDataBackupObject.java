/*
 * Gives every system-data backup module type 1 and a BackupSystemDataModuleInfo as its file-module
 * info, built either plainly or from the given module class.
 */
package com.huawei.android.backup.service.logic;

import com.huawei.android.backup.service.model.BackupFileModuleInfo;

/**
 * <p><功能描述>
 *      系统数据模块对外接口
 *
 */
public abstract class SystemDataBackupObject extends BackupObject
{
    @Override
    protected int getModuleType()
    {
        return 1;
    }

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo()
    {
        return (new BackupSystemDataModuleInfo());
    }

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> moduleClass)
    {
        return (new BackupSystemDataModuleInfo(moduleClass));
    }
}
