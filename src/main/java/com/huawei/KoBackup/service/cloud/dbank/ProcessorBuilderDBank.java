/*
 * Supplies the concrete processors for the cloud backend registered under key 0. Each create
 * method only constructs one processor from its arguments, so callers get a fresh, unstarted
 * IProcessor for each request. The authentication check and the user id go to static state in
 * CloudServiceBase and DBankConfig rather than being kept in this builder.
 */
package com.huawei.KoBackup.service.cloud.dbank;

import android.content.Context;

import com.huawei.KoBackup.service.cloud.common.processor.IProcessor;
import com.huawei.KoBackup.service.cloud.common.processor.IProcessorBuilder;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankConfig;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.KoBackup.service.cloud.dbank.processor.ClearCancelFlagProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.DelBackupProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.DownloadProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.GetContactIconProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.ListBackupProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.QueryStorageInfoProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.UploadProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.UserAuthProc;
import com.huawei.KoBackup.service.cloud.dbank.processor.VerifyNameProc;
import com.huawei.KoBackup.service.logic.ProcessorBuilderRegistry;

public class ProcessorBuilderDBank implements IProcessorBuilder {
    static {
        // Registration happens once, in the static initializer, so the builder is registered under
        // key 0 only after something loads this class.
        ProcessorBuilderRegistry.register(0, new ProcessorBuilderDBank());
    }

    @Override
    public IProcessor createUserAuthProc(Context context, String guid, String accountId) {
        return new UserAuthProc(context, guid, accountId);
    }

    @Override
    public IProcessor createVerifyNameProc(Context context, String BackupDirName, boolean isEncrypted) {
        return new VerifyNameProc(context, BackupDirName, isEncrypted);
    }

    @Override
    public IProcessor createDelBackupProc(Context context, String[] BackupDirNames) {
        return new DelBackupProc(context, BackupDirNames);
    }

    @Override
    public IProcessor createListBackupProc(Context context, String localPath) {
        return new ListBackupProc(context, localPath);
    }

    @Override
    public IProcessor createUploadProc(Context context, String localPath, String cloudPath, boolean isEncrypted) {
        return new UploadProc(context, localPath, cloudPath, isEncrypted);
    }

    @Override
    public IProcessor createDownloadProc(Context context, String localPath, String cloudPath, String[] moduleNames, boolean isEncrypted) {
        return new DownloadProc(context, localPath, cloudPath, moduleNames, isEncrypted);
    }

    @Override
    public IProcessor createQueryStorageInfoProc(Context context) {
        // The context is not passed on; QueryStorageInfoProc is built with no arguments.
        return new QueryStorageInfoProc();
    }

    @Override
    public IProcessor createGetContactIconProc(Context context, String localPath, String cloudPath, boolean isEncrypted) {
        return new GetContactIconProc(context, localPath, cloudPath, isEncrypted);
    }

    @Override
    public IProcessor createClearCancelFlagProc() {
        return new ClearCancelFlagProc();
    }

    @Override
    public boolean isAuth(String token) {
        // True only when the token is non-null, equals the token stored by
        // CloudServiceBase.UserInfo.setmToken, and the static flag set through
        // CloudServiceBase.setAuth is true; a matching token alone is not enough.
        return token != null && token.equals(CloudServiceBase.UserInfo.getmToken()) && CloudServiceBase.isAuth();
    }

    @Override
    public void setUserId(String UserId) {
        // The id is stored in DBankConfig, not in this builder.
        DBankConfig.setUserId(UserId);
    }
}
