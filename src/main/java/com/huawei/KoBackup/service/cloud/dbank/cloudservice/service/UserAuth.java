/*
 * Signs the user in to the cloud service and records the session it returns. doRequest makes sure
 * a client id and secret exist, creating them when either is missing, then posts the auth form to
 * the auth URL. From the reply it reads sid and sessionsecret out of the nested params text, uses
 * them to list the root directory and set the backup directory names and files path, and then
 * saves them through UserInfo.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.a.a.g;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.dbank.api.ClientCreateRequest;
import com.huawei.KoBackup.service.cloud.dbank.api.DBankConfig;
import com.huawei.KoBackup.service.cloud.dbank.api.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.api.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.http.HttpRequestSender;
import com.huawei.KoBackup.service.cloud.dbank.config.BackupPathConfig;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserAuth extends CloudServiceBase {
	
	public static final String LOGTAG = "UserAuth";

	/**
	 * Stores the auth info and secret key that doRequest's later steps read back; the constructor
	 * sends nothing itself.
	 */
	public UserAuth(Context context, String accessToken, String tdsSecret) {
		UserInfo.setAuthInfo(context, accessToken, tdsSecret);
		DBankConfig.setSecretKey(tdsSecret);
		setAuth(true);
	}
	public void doRequest(Context context) throws CloudException {
			String auth_result = "";
			int result;
			String description;
			String params;
			String sid;
			String sessionSecret;
			Map auth_map;
			Map params_map;
			// Without a client id and secret the auth form would lack its ClientID and Secret
			// fields, so the request stops here with code -2.
			if (!getOrCreateClient())
				throw new CloudException(-2, "create client failed");
			auth_result = doAuth(context); //进行云空间连接操作   
			// Every failure in this block, including the CloudExceptions thrown inside it, is
			// rethrown as code -4 carrying the caught exception's toString.
			try
			{
				g gson = new g();
				auth_map = (Map)gson.a(auth_result, Map.class);
				
				if (auth_map == null){
					throw new CloudException(-4, "resultMap is null");
				}
				
				// Only a result of 1 counts as success; a missing or non-numeric result fails the
				// parse and lands in the catch below.
				result = Integer.valueOf((String)auth_map.get("result")).intValue();
				description = String.valueOf(auth_map.get("description"));
				params = String.valueOf(auth_map.get("params"));
				if (result != 1) {
					throw new CloudException(-4, description);
				}	
					
				// The params field is a second JSON document, parsed on its own to reach the
				// session values.
				params_map = (Map)gson.a(params, Map.class);
				if (params_map == null) {
					throw new CloudException(-4, "paramsMap is null");
				}
				
				sid = String.valueOf(params_map.get("sid"));
				sessionSecret = String.valueOf(params_map.get("sessionsecret"));
				// The listing runs before the session is saved, and setOnliePath handles its own
				// errors, so a failed listing does not stop the save.
				setOnliePath(sid, sessionSecret);
				UserInfo.saveServerData(sid, sessionSecret);
			}catch(Exception e)
			{
				throw new CloudException(-4, e.toString());
			}
	
	}
	
	@Override
	protected HashMap getDataMap() {
		// Url is the entry that doAuth removes and uses as the request target.
		HashMap datamap = new HashMap();
		datamap.put("Url", BackupPathConfig.getAuthUrl());
		datamap.put("Token", UserInfo.getmToken());
		datamap.put("ClientID", UserInfo.getClientId());
		datamap.put("Secret", UserInfo.getDBankSecret());
		return datamap;
	}	
	
	private boolean getOrCreateClient() {
		// A new client is requested only when either stored value is missing; otherwise the stored
		// pair is reused.
		if(UserInfo.getClientId() == null || UserInfo.getDBankSecret() == null){
			try	{
				DBankResponse response = new ClientCreateRequest().create("1");
				if (response.getStatusCode() == 200 && response.getResultCode() == 0) {
					g gson = new g();
					Map map = (Map)gson.a(response.getContent(), Map.class);
					if (map == null) {						
						return false;
					}	
					String clientId = (String)map.get("client");
					String secret = (String)map.get("secret");
					UserInfo.setClientId(clientId);
					UserInfo.setDBankSecret(secret);
				   return true;
				 }else {
					return false;
				 }
			
			}catch(Exception e)	{
				LogUtil.error(LOGTAG, "getOrCreateClient Exception");
				return false;
			}
		}else{

		   return true;
		}
	
	}

	private void setOnliePath(String sid, String sessionSecret) {
		try	{
			DBankResponse response;
			g gson = new g();
			VFS vfs = new VFS(new DbankClient(sid, sessionSecret));
			response = vfs.lsdir(File.separator,new String[]{
			        "name"
			    },2);
			if (response != null && response.getStatusCode() == 200 && response.getResultCode() == 0) {
				VFS.LsResult result;
				result = (VFS.LsResult) gson.a(response.getContent(), VFS.LsResult.class);
				if (result != null) {
					VFS.FileMap fileMaps[] = result.getChildList();
					// The first two children, in the order returned, become the first and second
					// directory names; with fewer than two, neither these names nor the files path
					// change.
					if (fileMaps != null && fileMaps.length >= 2) {
						BackupPathConfig.setFirstDirName(fileMaps[0].getFileName());
						BackupPathConfig.setSecondDirName(fileMaps[1].getFileName());
						
						// Appends the segment to the current files path only once; a path that
						// already ends with it is kept.
						String suffix = File.separator + "backupFiles1";
						String path = BackupPathConfig.getFilesPath();
						if (path == null || !path.endsWith(suffix)) {
							BackupPathConfig.setFilesPath(path + suffix);
						}
					}
					return ;
				}	
			}
		}catch(Exception e)
		{
			LogUtil.error(LOGTAG, "setOnliePath Exception");
			return ;
		}
	}

	private String doAuth(Context context) {
		String result = null;
		HashMap map = getMap();
		if(map != null){
			String requestUrl = null;
			if(!map.isEmpty()){
				requestUrl = (String)map.get("Url");
				// Url is removed so it is not sent as a form field; every other entry is.
				map.remove("Url");
			}else {
				LogUtil.error(LOGTAG, "Request hashmap is empty");
			}
			HttpRequestSender requestSender = new HttpRequestSender(context, DBankConfig.getRequestConfig());
			result = requestSender.sendRequest("application/x-www-form-urlencoded", requestUrl, null,null,null,map);
		}
		return result;
	}	
}
