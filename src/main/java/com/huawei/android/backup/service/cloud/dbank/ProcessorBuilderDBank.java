/*
 * Supplies the cloud backup layer with processors for this storage back end: each create method
 * builds a new processor object around the arguments it receives and returns it through the
 * IProcessor interface, so no processor is shared between calls. One builder instance is
 * registered with CloudThread when the class loads, and callers reach the back end through that
 * registration. No authentication state is held here: isAuth reads it from CloudServiceBase, and
 * setUserId passes the id straight on to CloudClient.
 */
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

public class ProcessorBuilderDBank implements IProcessorBuilder {
    // Registers this builder under index 0 as soon as the class is loaded.
    static {
        CloudThread.registerBuilder(0, new ProcessorBuilderDBank());
    }

    @Override
    public IProcessor createUserAuthProc(Context context, String token, String extra) {
        return new UserAuthProc(context, token, extra);
    }

    @Override
    public IProcessor createVerifyNameProc(Context context, String backupName, boolean isEncrypted) {
        return new VerifyNameProc(context, backupName, isEncrypted);
    }

    @Override
    public IProcessor createDelBackupProc(Context context, String[] backupNames) {
        return new DelBackupProc(context, backupNames);
    }

    @Override
    public IProcessor createListBackupProc(Context context, String localPath) {
        return new ListBackupProc(context, localPath);
    }

    @Override
    public IProcessor createDownloadProc(Context context, String localPath, String backupName, String[] modules,
        boolean isEncrypted) {
        return new DownloadProc(context, localPath, backupName, modules, isEncrypted);
    }

    @Override
    public IProcessor createQueryStorageInfoProc(Context context) {
        // The context argument is not used; the storage query processor is built with no
        // arguments.
        return new QueryStorageInfoProc();
    }

    @Override
    public IProcessor createGetContactIconProc(Context context, String localPath, String backupName,
        boolean isEncrypted) {
        // The contact icon request is served by a processor that also gathers the data size.
        return new GetContactIconAndDataSizeProc(context, localPath, backupName, isEncrypted);
    }

    @Override
    public IProcessor createClearCancelFlagProc() {
        return new ClearCancelFlagProc();
    }

    @Override
    public boolean isAuth(String token) {
        // True only when the token is non-null, equals the token stored in
        // CloudServiceBase.UserInfo, and CloudServiceBase reports an authenticated session. A null
        // token returns false before either lookup, and a matching token alone is not enough.
        return token != null && token.equals(CloudServiceBase.UserInfo.getToken()) && CloudServiceBase.isAuth();
    }

    @Override
    public void setUserId(String userId) {
        // The user id is handed on as the client's app key. Nothing is kept in this builder.
        CloudClient.setAppKey(userId);
    }
}
