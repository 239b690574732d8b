/*
 * Checks whether a backup name is still free in the cloud backup directory. doRequest picks the
 * encrypted or plain backup path, makes sure it exists, and lists it. It returns false when a
 * child has exactly the given name and true otherwise, and throws a CloudException at each
 * failure.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.a.a.g;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.dbank.api.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.api.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.config.BackupPathConfig;

public class VerifyName extends CloudServiceBase {
	private String mBackName;
	private boolean isEncrypted;
	private VFS vfs;
	private g gson = new g();
	public static final String LOGTAG = "VerifyName";
	
	public VerifyName(String BackName, boolean encrypted) {
		super();
		mBackName = BackName;
		// The client keeps the session values read at construction, so later changes to them are
		// not seen by this instance.
		vfs = new VFS(new DbankClient(UserInfo.getSid(), UserInfo.getSecret()));
		isEncrypted = encrypted;
	}

	public boolean doRequest(Context context) throws CloudException {
		DBankResponse response;
		try {
			String path = isEncrypted ? BackupPathConfig.getEncryptedBackupPath():BackupPathConfig.getBackupPath();
			
			createIfDirNotExist(path);
			
			response = vfs.lsdir(path, new String[]{
					"name"
			},2);
		
		} catch (Exception e) {
		    String errorDetail = e.toString();
		    throw new CloudException(-2, errorDetail);
		}

		if (response == null) {
			throw new CloudException(-2, "response status : response is null.");
		}
		
		int status = response.getStatusCode();//code
		if (200 != status) {
			throw new CloudException(-2, "response status : " + status);
		}
		
		int responseCode = response.getResultCode();
		// Result codes 102 and 6 are thrown with code -3 and any other nonzero code with -2, so
		// callers can tell them apart.
		if (responseCode != 0) {
			if (102 == responseCode|| 6 == responseCode)
				throw new CloudException(-3, "responseCode :" + responseCode);
			throw new CloudException(-2, "responseCode :" + responseCode);
		}
			
			VFS.LsResult result;
		    result =(VFS.LsResult)gson.a(response.getContent(), VFS.LsResult.class);
			if (result == null)
				throw new CloudException(-2, "result is null");
	
			VFS.FileMap fileMaps[] = result.getChildList();
			// A missing child list is an error, while an empty one means the name is free.
			if(fileMaps == null) {
				throw new CloudException(-2,"");
			}else {
				for (VFS.FileMap fileMap: fileMaps) {
					if (mBackName.equals(fileMap.getName())) {
						return false;
					}
				}
			}
		return true;
	}		
}
