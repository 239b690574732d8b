package com.huawei.android.backup.service.logic;

import android.content.Context;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupCommandHandler.BackupRequest;

/**
 * 备份逻辑代码基类 <br/>
 * 
 */
public abstract class BackupControlBase
{
    /**
     * 执行备份
     * 
     * @param request BackupRequest
     * @param bResume boolean
     */
    protected abstract void performBackup(BackupRequest request, boolean bResume);
    
    /**
     * 根据backupPath目录查询文件或者目录的大小
     * 
     * @param context Context context
     * @param backupPath String 备份目录路径
     * @param callback 回调消息方法
     */
    protected abstract void queryDirSize(Context context, String backupPath, Handler.Callback callback);
    
    /**
     * querybackupsize <br/>
     * 
     * @param request request
     */
    protected abstract void queryBackupSize(BackupRequest request);
    
    /**
     * 完成整个备份过程
     * 
     * @param request BackupRequest
     */
    protected abstract void completeBackup(BackupRequest request);
    
    /**
     * 完成整个恢复过程
     * 
     * @param request BackupRequest 请求对象
     */
    protected abstract void completeRestore(BackupCommandHandler.BackupRequest request);
    
    /**
     * 填充各个备份项的信息
     * 
     * @param request BackupRequest
     */
    protected abstract void fillModuleInfo(BackupCommandHandler.BackupRequest request);
    
    /**
     * 用于报告各个模块的备份数目
     * 
     * @param request BackupRequest
     * @param backupFileDir String
     * @param bSucc boolean
     */
    protected abstract void reportModuleInfo(BackupCommandHandler.BackupRequest request, String backupFileDir,
        boolean bSucc);
    
    /**
     * 删除备份安全文件
     * 
     * @param request BackupRequest
     */
    protected abstract void removeBackupFiles(BackupCommandHandler.BackupRequest request);
    
    /**
     * 创建备份模块
     * 
     * @param module String 模块名
     * @param callback Callback
     * @return BackupObject
     */
    protected abstract BackupObject createModuleObject(String module, Handler.Callback callback);
    
    /**
     * getmodulenames
     * 
     * @return String[]
     */
    protected abstract String[] getModuleNames();
}
