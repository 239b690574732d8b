package com.huawei.android.backup.service.cloud.dbank;

import android.content.Context;

import backup.service.cloud.request.CloudThread;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.common.processor.IProcessorBuilder;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.processor.ClearCancelFlagProc;
import com.huawei.android.backup.service.cloud.dbank.processor.DelBackupProc;
import com.huawei.android.backup.service.cloud.dbank.processor.DownloadProc;
import com.huawei.android.backup.service.cloud.dbank.processor.GetContactIconAndDataSizeProc;
import com.huawei.android.backup.service.cloud.dbank.processor.ListBackupProc;
import com.huawei.android.backup.service.cloud.dbank.processor.QueryStorageInfoProc;
import com.huawei.android.backup.service.cloud.dbank.processor.UserAuthProc;
import com.huawei.android.backup.service.cloud.dbank.processor.VerifyNameProc;

/**
 * Builds the processors for this backend. Every factory method returns a new processor, and the
 * builder itself keeps no state.
 */
public class ProcessorBuilderDBank implements IProcessorBuilder {
    // Registers this builder under index 0 as soon as the class is loaded.
    static {
        // This runs only when the class is initialised, so the registry has no entry under 0 until
        // something touches this class.
        CloudThread.registerBuilder(0, new ProcessorBuilderDBank());
    }

    @Override
    public IProcessor createUserAuthProc(Context context, String username, String password) {
        return new UserAuthProc(context, username, password);
    }

    @Override
    public IProcessor createVerifyNameProc(Context context, String expectBackupName, boolean isIn1Dir) {
        return new VerifyNameProc(context, expectBackupName, isIn1Dir);
    }

    @Override
    public IProcessor createDelBackupProc(Context context, String[] delBackupNames) {
        return new DelBackupProc(context, delBackupNames);
    }

    @Override
    public IProcessor createListBackupProc(Context context, String baseDir) {
        return new ListBackupProc(context, baseDir);
    }

    @Override
    public IProcessor createDownloadProc(Context context, String dbPath, String backupName, String[] iconLabel, boolean isFirst) {
        return new DownloadProc(context, dbPath, backupName, iconLabel, isFirst);
    }

    @Override
    public IProcessor createQueryStorageInfoProc(Context context) {
        // The context is accepted to match the interface but is not passed on.
        return new QueryStorageInfoProc();
    }

    @Override
    public IProcessor createGetContactIconProc(Context context, String iconType, String iconName, boolean iconDbPath) {
        return new GetContactIconAndDataSizeProc(context, iconType, iconName, iconDbPath);
    }

    @Override
    public IProcessor createClearCancelFlagProc() {
        return new ClearCancelFlagProc();
    }

    @Override
    public boolean isAuth(String authToken) {
        // A null token is refused before the comparison. The token must equal the stored one, and
        // the service must also report itself authenticated.
        return authToken != null && authToken.equals(CloudServiceBase.UserInfo.getToken()) && CloudServiceBase.isAuth();
    }

    @Override
    public void setUserId(String backupId) {
        // The backup id is handed on as the client's app key. Nothing is kept in this builder.
        CloudClient.setAppKey(backupId);
    }
}
