package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.os.Handler;

/**
 * <p><功能描述>
 *     备份恢复接口类
 */
public abstract class BackupOperationBase
{
    /**
     * <p><功能描述>
     * 备份实现
     * </p>
     * @param taskPar 备份任务参数
     * @param newPath 备份路径标志
     */
    protected abstract void backupModuleData(BackupAbortFlag.BackupTaskParams taskPar, boolean newPath);

    /**
     * <p><功能描述>
     * 恢复实现
     *
     * </p>
     * @param par 恢复任务参数
     */
    protected abstract void restoreModuleData(BackupAbortFlag.BackupTaskParams par);


    /**
     * <p><功能描述>
     * 查询备份目录信息
     * </p>
     * @param context 上下文
     * @param backupPath 直接查找的备份目录
     * @param key 返回的key
     */
    protected abstract void queryBackupDirInfo(Context context, String backupPath, Handler.Callback key);

    /**
     * <p><功能描述>
     *  发送备份数据文件夹中各类数据的个数
     * </p>
     * @param taskPar 备份任务信息
     */
    protected abstract void sendModuleInfo(BackupAbortFlag.BackupTaskParams taskPar);

    /**
     * <p><功能描述>
     * 回调出各个模块的个数
     * </p>
     * @param taskPar 备份任务信息
     * @param path 路径
     * @param txtType txt数据类型
     */
    protected abstract void sendModuleInfoForPath(BackupAbortFlag.BackupTaskParams taskPar, String path,
            boolean txtType);

    /**
     * <p><功能描述>
     *      发送备份目录的修改时间和大小
     * </p>
     * @param taskPar 备份任务信息
     */
    protected abstract void sendDataSizeInfo(BackupAbortFlag.BackupTaskParams taskPar);

    /**
     * 取消备份任务
     *
     * @param taskPar 备份任务信息
     */
    protected abstract void cancelBackupTask(BackupAbortFlag.BackupTaskParams taskPar);

    /**
     * <p><功能描述>
     *     取消恢复
     * </p>
     * @param taskPar 备份任务信息
     */
    protected abstract void cancelRestoreTask(BackupAbortFlag.BackupTaskParams taskPar);

    /**
     * <p><功能描述>获取支持的模块名</p>
     *
     */
    protected abstract String[] getSupportedModuleNames();

    /**
     * 获取备份模块的新实例
     *
     * @param modName 备份模块名
     * @param key 回调key
     * @return 模块实例
     */
    protected abstract BackupObject createBackupObject(String modName, Handler.Callback key);
}
