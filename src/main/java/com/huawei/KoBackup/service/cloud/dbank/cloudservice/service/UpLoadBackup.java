/*
 * Uploads every file in a local backup folder to a cloud upload host and then registers those
 * files under a remote backup folder. upLoadBackupFiles calls doUpLoadBackupAuth, which gets an
 * upload token through VFS.upauth. getUpLoadParams turns that token into the host, the secret and
 * three signed parameter maps, and initFileList scans the folder and hashes each file.
 * doUpLoadInit then walks the files one by one through up_init, up_retcon and up_blk requests, and
 * doCreateBackup sends the collected paths and signatures to mkfolderandfile. All of this state is
 * held in static fields and shared between the methods, so the steps must run in exactly this
 * order.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.jsonlib.core.JsonConverter;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.common.processor.IProgressCallback;
import com.huawei.KoBackup.service.cloud.dbank.path.BackupPathConfig;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankConfig;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.http.HttpRequestSender;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.util.CacheDirHelper;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.util.TimeUtil;
import com.huawei.KoBackup.service.utils.DigestUtil;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 创建备份-上传数据
 */
public class UpLoadBackup extends CloudServiceBase
{
    /**
     * Sent as nsp_fmt in each of the three request maps.
     */
    private static final String LOGTAG = "-----------UpLoadBackup-----------";
    /**
     * Sent as nsp_ver in each of the three request maps.
     */
    private static final String NSP_FMT = "JSON";
    private static final String NSP_VER = "1.0";
    /**
     * Value of the "type" field for each file entry that getJsonFilesInfo builds.
     */
    private static final String FILE_TYPE = "File";
    // uploadHost
    private static String uploadHost;
    /**
     * up_init parameters; until the first up_init request it also carries a "url" entry, which
     * doUpLoadInit removes before signing.
     */
    private static Map upLoadInitParamsMap;
    /**
     * up_retcon parameters, refilled for each REQTCON check; nsp_key is recomputed every time.
     */
    private static Map upLoadRetconParamMap;
    /**
     * up_blk parameters, refilled before each block request by getNextRange.
     */
    private static Map upLoadBlkParamMap;
    // nsp_secrct
    private static String nsp_t_secret;
    /**
     * Sum of the sizes of all listed files, truncated to int; passed to onProgress as the total.
     */
    private static int fullFileLength = 0;
    /**
     * Bytes counted as uploaded so far across all files, the running value passed to onProgress.
     */
    private static int currentLength = 0;
    // 当前文件已上传的大小
    private static int lastLength = 0;
    // 当前上传文件的序号
    private static int upLoadIndex;
    /**
     * FileInfo entries built by initFileList, in the order that File.listFiles returned them.
     */
    private static ArrayList fileInfoList;

    /**
     * Returns null; the upload runs entirely through the static methods below.
     */
    @Override
    protected HashMap getDataMap()
    {
        return null;
    }

    /**
     * 
     * upLoad backup data to cloud
     * @param context context
     * @param rootPath rootPath
     * @param backupPath backupPath
     * @param isBackupSys isBackupSys
     * @param callback 回调
     * @throws CloudException 云服务异常
     */
    public static void upLoadBackupFiles(final Context context,
            final String rootPath, final String backupPath,
            final boolean isBackupSys, final IProgressCallback callback)
            throws CloudException
    {
        // Rejects missing paths with code -5 before any network request is made.
        if (rootPath == null || backupPath == null)
        {
            throw new CloudException(-5,
                    "upLoadBackupFiles parameters is null.");
        }
        
        try
        {
            doUpLoadBackupAuth(context, rootPath, backupPath,isBackupSys, callback);
        }
        catch (CloudException e)
        {
            // Tags the failure with the last parsed upload host, which is null if no host has been
            // parsed yet.
            e.addExtraInfo("S-SERVERIP", uploadHost); // SERVERIP
            throw e;
        }
    }

    /**
     * 
     * 上传数据
     * @param context context
     * @param rootPath rootPath
     * @param backupPath backupPath
     * @param isBackupSys isBackupSys
     * @param callback 回调
     * @throws CloudException 异常
     */
    private static void doUpLoadBackupAuth(final Context context,
            final String rootPath, final String backupPath,
            final boolean isBackupSys, final IProgressCallback callback)
            throws CloudException
    {
        LogUtil.info(LOGTAG, "doUpLoadBackupAuth");
        // Client built from the session id and secret held by UserInfo.
        DbankClient dbankClient = new DbankClient(UserInfo.getSid(),
                UserInfo.getSecret());
        VFS vfs = new VFS(dbankClient);
        DBankResponse upLoadAuthRsp = null;
        try
        {
            HashMap appInfoMap = new HashMap();
            appInfoMap.put("ret_dn_flag", "1");
            // Any exception from the auth call, including a network failure, is rethrown below as
            // code -2.
            upLoadAuthRsp = vfs.upauth(TimeUtil.getCurrentTime(), appInfoMap);
        }
        catch (Exception e)
        {
            throw new CloudException(-2,
                    e.toString());
        }
        
        // HTTP status is checked first and the service responseCode second; responseCode 102 or 6
        // becomes -3, and any other non-zero code becomes -2.
        int status = upLoadAuthRsp.getStatus();
        
        if (200 != status)
        {
            throw new CloudException(-2,
                    "response status : " + status);
        }
        int responseCode = upLoadAuthRsp.getResponseCode();
        if (0 != responseCode)
        {
            if (102 == responseCode || 6 == responseCode)
            {
                throw new CloudException(-3,
                        "responseCode :" + responseCode);
            }
            else
            {
                throw new CloudException(-2,
                        "responseCode :" + responseCode);
            }
        }
        
        // Must run before any upload step, because it sets uploadHost, nsp_t_secret and the three
        // parameter maps.
        getUpLoadParams(upLoadAuthRsp.getBody());
        
        // 重置进度统计
        fullFileLength = 0;
        currentLength = 0;
        initFileList(rootPath + File.separator + backupPath);// 获取文件信息
        // doUpLoadInit loops from this index until it reaches the size of the list.
        upLoadIndex = 0;
        doUpLoadInit(context, callback);
        // Runs only after every file has reached FIN, so each FileInfo already holds url, sig and
        // ts for the JSON list.
        doCreateBackup(context, backupPath, isBackupSys);
    }
    
    /**
     * 
     * fileinfos backup data to cloud
     * 服务器上备份数据
     * @param context context
     * @param backupFolder backupFolder
     * @param isBackupSys isBackupSys
     * @throws CloudException 云服务异常
     */
    private static void doCreateBackup(final Context context,
            final String backupFolder, final boolean isBackupSys)
            throws CloudException
    {
        
        DbankClient dbankClient = new DbankClient(UserInfo.getSid(),
                UserInfo.getSecret());
        VFS vfs = new VFS(dbankClient);
        // Remote folder is the system or normal backup root, then a separator, then the local
        // folder name.
        String backupPath = (isBackupSys ? BackupPathConfig.getSystemBackupPath()
                : BackupPathConfig.getBackupPath())
                + File.separator + backupFolder;
        DBankResponse mkFolderRsp = null;
        try
        {
            mkFolderRsp = vfs.mkfolderandfile(backupPath,
                    getJsonFilesInfo(backupPath));
        }
        catch (Exception e)
        {
            throw new CloudException(-2,
                    e.toString());
        }
        // A null response is reported as -1; a bad status or responseCode follows the same -2 and
        // -3 mapping as the auth step.
        if (mkFolderRsp == null)
        {
            throw new CloudException(-1,
                    "response status : response is null.");
        }
        
        int status = mkFolderRsp.getStatus();
        
        if (200 != status)
        {
            throw new CloudException(-2,
                    "response status : " + status);
        }
        int responseCode = mkFolderRsp.getResponseCode();
        if (0 != responseCode)
        {
            if (102 == responseCode || 6 == responseCode)
            {
                throw new CloudException(-3,
                        "responseCode :" + responseCode);
            }
            else
            {
                throw new CloudException(-2,
                        "responseCode :" + responseCode);
            }
        }
        
        VFS.Error[] errArr = null;
        
        try
        {
            // A body that parses to null leaves errArr null and counts as success; only a
            // non-empty fail list is an error.
            VFS.Result result = (VFS.Result) (new JsonConverter()).fromJson(mkFolderRsp.getBody(),
                    VFS.Result.class);
            if (result != null)
            {
                errArr = result.getFailList();
            }
        }
        catch (Exception e)
        {
            throw new CloudException(-2,
                    e.toString());
        }
        
        if (errArr != null && errArr.length > 0)
        {
            throw new CloudException(-2,
                    "error is not null");
        }
        
    }
    
    private static void getUpLoadParams(final String res)
            throws CloudException
    {
        LogUtil.info(LOGTAG, "getUpLoadInitParams");
        Map mapParams = null;
        try
        {
            // Parses the upauth body into a Map; this needs nsp_tapp, secret, nsp_tstr and
            // nsp_host.
            mapParams = (Map) (new JsonConverter()).fromJson(res, Map.class);
        }
        catch (Exception e)
        {
            throw new CloudException(-2,
                    e.toString());
        }
        if (mapParams == null)
        {
            throw new CloudException(-2,
                    "mapParams is null");
        }
        String nsp_tapp = null;
        String nsp_tstr = null;
        String nsp_host = null;
        
        if (mapParams.containsKey("nsp_tapp"))
        {
            nsp_tapp = (String) mapParams.get("nsp_tapp");
        }
        
        // Cleared when absent so that a secret from an earlier call cannot pass the check below.
        if (mapParams.containsKey("secret"))
        {
            nsp_t_secret = (String) mapParams.get("secret");
        }
        else
        {
            nsp_t_secret = null;
        }
        
        if (mapParams.containsKey("nsp_tstr"))
        {
            // Pattern "#" prints a numeric nsp_tstr as a plain integer with no grouping or
            // fraction, e.g. 123456789.0 becomes "123456789".
            DecimalFormat decimalFormat = new DecimalFormat("#");
            nsp_tstr = decimalFormat.format(mapParams.get("nsp_tstr"));
        }
        
        if (mapParams.containsKey("nsp_host"))
        {
            nsp_host = (String) mapParams.get("nsp_host");
        }
        
        // All four values are required, and a host that is blank after trimming is rejected.
        if (nsp_tapp == null || nsp_tstr == null || nsp_t_secret == null
                || nsp_host == null || "".equals(nsp_host.trim()))
        {
            throw new CloudException(-2,
                    "nsp param is null");
        }
        uploadHost = nsp_host.trim();
        String url = null;
        StringBuffer sb = new StringBuffer();
        sb.append("https://").append(uploadHost).append("/up/up_init");
        url = sb.toString();
        
        // 上传文件到云端：UPAUTH阶段参数(up_init)
        upLoadInitParamsMap = new HashMap();
        upLoadInitParamsMap.put("nsp_app", nsp_tapp);
        upLoadInitParamsMap.put("nsp_fmt", NSP_FMT);
        upLoadInitParamsMap.put("nsp_ver", NSP_VER);
        upLoadInitParamsMap.put("nsp_tstr", nsp_tstr);
        upLoadInitParamsMap.put("url", url);
        // 上传文件到云端：UPCMD阶段参数
        // up_blk
        upLoadBlkParamMap = new HashMap();
        upLoadBlkParamMap.put("nsp_app", nsp_tapp);
        upLoadBlkParamMap.put("nsp_fmt", NSP_FMT);
        upLoadBlkParamMap.put("nsp_ver", NSP_VER);
        upLoadBlkParamMap.put("nsp_tstr", nsp_tstr);
        
        // up_retcon
        upLoadRetconParamMap = new HashMap();
        upLoadRetconParamMap.put("nsp_app", nsp_tapp);
        upLoadRetconParamMap.put("nsp_fmt", NSP_FMT);
        upLoadRetconParamMap.put("nsp_ver", NSP_VER);
        upLoadRetconParamMap.put("nsp_tstr", nsp_tstr);
    }

    private static void doUpLoadInit(final Context context,
            final IProgressCallback callback) throws CloudException
    {
        StringBuffer sbUrl = null;
        sbUrl = new StringBuffer();
        sbUrl.append("https://");
        // Both guards fail with an empty message if getUpLoadParams has not run.
        if (uploadHost == null || "".equals(uploadHost))
        {
            throw new CloudException(-2, "");
        }
        sbUrl.append(uploadHost).append("/up/up_init");
        if (upLoadInitParamsMap == null)
        {
            throw new CloudException(-2, "");
        }
        
        // For an empty list no request is sent; otherwise the loop ends only when FIN handling has
        // advanced upLoadIndex past the last file.
        while (upLoadIndex < fileInfoList.size())
        {
            // The file's MD5 identifies it to the server as nsp_fid.
            upLoadInitParamsMap.put("nsp_ts", TimeUtil.getTimestamp()); // nsp_ts
            upLoadInitParamsMap.put("nsp_fid",
                    ((FileInfo) fileInfoList.get(upLoadIndex)).md5); // identifier
            upLoadInitParamsMap.put("nsp_fsize",
                    String.valueOf(((FileInfo) fileInfoList.get(upLoadIndex)).size)); // size
            
            // up_init
            
            String url = null;
            // The stored "url" is only there on the first pass; removing it keeps it out of the
            // request and the signature. Later passes use sbUrl, which holds the same address.
            if (upLoadInitParamsMap.containsKey("url"))
            {
                url = (String) upLoadInitParamsMap.get("url");
                upLoadInitParamsMap.remove("url");
            }
            else
            {
                url = sbUrl.toString();
            }
            
            // An old key must be removed before signing, or its value would be hashed into the new
            // key.
            if (upLoadInitParamsMap.containsKey("nsp_key"))
            {
                upLoadInitParamsMap.remove("nsp_key");
            }
            
            upLoadInitParamsMap.put("nsp_key", getNspKeys(upLoadInitParamsMap)); // nsp_key
            
            HttpRequestSender httpRequestSender = new HttpRequestSender(context,
                    DBankConfig.getConfig());
            String response = httpRequestSender.sendRequest(url, upLoadInitParamsMap);
            
            // Starts the per-file RSIZE tracking from zero before any block is sent.
            lastLength = 0;
            doUpLoadBlk(context, response, callback);
        }
    }
    
    private static void doUpLoadBlk(final Context context,
            final String response, final IProgressCallback callback)
            throws CloudException
    {
        if (response == null)
        {
            throw new CloudException(-2, "");
        }
        
        String uPcmd = null;
        String range = null;
        try
        {
            // Both nsp_upcmd and nsp_range must be present, or the JSONException becomes code -2.
            JSONObject jsonResponse = new JSONObject(response);
            uPcmd = jsonResponse.get("nsp_upcmd").toString();// nsp_upcmd
            range = jsonResponse.get("nsp_range").toString();// nsp_range
        }
        catch (JSONException e)
        {
            throw new CloudException(-2,
                    e.toString());
        }

        // 服务端要求校验文件
        if ("REQTCON".equals(uPcmd))
        {
            // REQTCON: the server asks for a hash of the byte range "a-b", e.g. "0-1023" gives
            // start 0 and end 1023. The lowercased digest is sent as nsp_fcon in a signed
            // up_retcon request.
            FileInfo fileInfo = (FileInfo) fileInfoList.get(upLoadIndex);
            upLoadRetconParamMap.put("nsp_ts", TimeUtil.getTimestamp()); // nsp_ts
            upLoadRetconParamMap.put("nsp_fid", fileInfo.md5); // identifier
            upLoadRetconParamMap.put("nsp_fsize", String.valueOf(fileInfo.size)); // size
            upLoadRetconParamMap.put("nsp_range", range);// nsp_range
            // nsp_fcon
            String[] rangeTmp = range.split("-");
            String fileCon = DigestUtil.hashFileRange(fileInfo.path,
                    Integer.parseInt(rangeTmp[0]), Integer.parseInt(rangeTmp[1])).toLowerCase();
            upLoadRetconParamMap.put("nsp_fcon", fileCon);
            
            if (upLoadRetconParamMap.containsKey("nsp_key"))
            {
                upLoadRetconParamMap.remove("nsp_key");
            }
            // nsp_key
            upLoadRetconParamMap.put("nsp_key",
                    getNspKeys(upLoadRetconParamMap));
            String reqtRecton = doUpLaodRecton(context);
            parseReqtconValue(context, reqtRecton, callback);
        }
        // 服务端未要求校验文件
        else
        {
            // Otherwise blocks are sent starting at the server's range, and each reply supplies
            // the next range until getNextRange returns null.
            do
            {
                range = getNextRange(context, range, callback);
            }
            while (range != null);
        }
    }
    
    private static void parseReqtconValue(final Context context,
            final String reqtconValue, final IProgressCallback callback) throws CloudException
    {
        try
        {
            JSONObject retconObject = new JSONObject(reqtconValue);
            String uPcmd = retconObject.get("nsp_upcmd").toString();// nsp_upcmd
            // UPSTAT with FIN means the server already has the whole file: the rest of its size is
            // counted, e.g. size 5000 with lastLength 0 adds 5000 to currentLength. Its path, sig
            // and ts are then stored and upLoadIndex moves on.
            if ("UPSTAT".equals(uPcmd))
            {
                String uPstat = retconObject.get("nsp_upstat").toString();// nsp_upstat
                if ("FIN".equals(uPstat)) // nsp_upstat == FIN
                {
                    if (upLoadIndex < fileInfoList.size())
                    {
                        String url = retconObject.get("nsp_path").toString(); // nsp_path
                        String sig = retconObject.get("nsp_sig").toString();// nsp_sig
                        String ts = retconObject.get("nsp_ts").toString();// nsp_ts
                        FileInfo fileInfo = (FileInfo) fileInfoList.get(upLoadIndex);
                        int interval = 0;
                        if ((int) fileInfo.size >= lastLength)
                        {
                            interval = (int) fileInfo.size - lastLength;
                            currentLength = currentLength + interval;
                        }
                        
                        if (callback != null && interval > 0)
                        {
                            callback.onProgress(fileInfo.name, fullFileLength, currentLength);
                            
                        }
                        fileInfo.url = url;
                        fileInfo.sig = sig;
                        fileInfo.ts = ts;
                        upLoadIndex = upLoadIndex + 1;
                    }
                }
                else
                // nsp_upstat != FIN，重新开始传输数据，从range
                // 0-1023开始，处理方式同REQTBLK
                {
                    // Any other state restarts at the first block: "0-1023" for files of 1024
                    // bytes or more, otherwise "0-(size-1)", e.g. a 300-byte file gives "0-299". A
                    // zero-byte file gives -1, so no block is sent.
                    FileInfo fileInfo = (FileInfo) fileInfoList.get(upLoadIndex);
                    int fileSize = 0;
                    if (fileInfo.size >= 1024)
                    {
                        fileSize = 1023;
                    }
                    else
                    {
                        fileSize = (int) fileInfo.size - 1;
                    }
                    if (fileSize >= 0)
                    {
                        String range = "0-" + fileSize;
                        do
                        {
                            range = getNextRange(context, range, callback);
                        }
                        while (range != null);
                    }
                }
            }
            else if ("REQTBLK".equals(uPcmd)) // nsp_upcmd == "REQTBLK"
            {
                // REQTBLK: block upload starts from the range the server named.
                String range = retconObject.get("nsp_range").toString();// nsp_range
                do
                {
                    range = getNextRange(context, range, callback);
                }
                while (range != null);

            }
            else
            // nsp_upcmd错误
            {
                // Any other command is an error, reported as code -2.
                throw new CloudException(-2,
                        "[parseReqtconValue] error ack from server");
            }
        }
        catch (JSONException e)
        {
            throw new CloudException(-2,
                    e.toString());
        }
    }
    
    private static String getNextRange(final Context context,
            final String range, final IProgressCallback callback) throws CloudException
    {
        if (uploadHost == null || "".equals(uploadHost))
        {
            throw new CloudException(-2,
                    "uploadHost is null");
        }
        // Sends one block of the current file for the given range and returns the next range, or
        // null to stop the caller's loop.
        FileInfo fileInfo = (FileInfo) fileInfoList.get(upLoadIndex);

        upLoadBlkParamMap.put("nsp_ts", TimeUtil.getTimestamp()); // nsp_ts
        upLoadBlkParamMap.put("nsp_fid", fileInfo.md5); // identifier
        upLoadBlkParamMap.put("nsp_fsize", String.valueOf(fileInfo.size)); // size
        upLoadBlkParamMap.put("nsp_range", range);// nsp_range
        
        if (upLoadBlkParamMap.containsKey("nsp_key"))
        {
            upLoadBlkParamMap.remove("nsp_key");
        }
        // nsp_key
        upLoadBlkParamMap.put("nsp_key", getNspKeys(upLoadBlkParamMap));
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append("https://").append(uploadHost).append("/up/up_blk");
        HttpRequestSender httpRequestSender = new HttpRequestSender(context,
                DBankConfig.getConfig());
        // The sender gets the file path and name together with the signed range.
        String reqtRecton = httpRequestSender.sendFileRequest(sbUrl.toString(),
                upLoadBlkParamMap, fileInfo.path, fileInfo.name);
        try
        {
            JSONObject upLoadBlkObject = new JSONObject(reqtRecton);
            String uPcmd = upLoadBlkObject.get("nsp_upcmd").toString();// nsp_upcmd
            
            if ("REQTBLK".equals(uPcmd)) // nsp_upcmd == REQTBLK
            {
                String uPstat = upLoadBlkObject.get("nsp_upstat").toString();// nsp_upstat
                // RECV: RSIZE inside nsp_fstat is the byte count the server holds; only growth is
                // counted, e.g. lastLength 1024 with RSIZE 2048 adds 1024.
                if ("RECV".equals(uPstat))
                {
                    String fstat = upLoadBlkObject.get("nsp_fstat").toString();// nsp_fstat
                    if (fstat != null)
                    {
                        JSONObject fstatObject = new JSONObject(fstat);
                        int rsize = Integer.parseInt(fstatObject.get("RSIZE").toString());
                        if (rsize >= lastLength)
                        {
                            currentLength = currentLength + (rsize - lastLength);
                            lastLength = rsize;
                        }
                        if (callback != null && rsize > 0)
                        {
                            callback.onProgress(fileInfo.name, fullFileLength, currentLength);
                            
                        }
                        
                    }
                }
                // Any REQTBLK reply returns its nsp_range, so the loop continues whether or not
                // RECV was reported.
                String nextRange = upLoadBlkObject.get("nsp_range").toString();// nsp_range
                return nextRange;
            }
            else if ("UPSTAT".equals(uPcmd))// nsp_upcmd == UPSTAT
            {
                String uPstat = upLoadBlkObject.get("nsp_upstat").toString();// nsp_upstat
                // FIN is handled as in parseReqtconValue and then falls through to return null,
                // ending the block loop.
                if ("FIN".equals(uPstat)) // nsp_upstat==FIN
                {
                    if (upLoadIndex < fileInfoList.size())
                    {
                        String url = upLoadBlkObject.get("nsp_path").toString(); // nsp_path
                        String sig = upLoadBlkObject.get("nsp_sig").toString();// nsp_sig
                        String ts = upLoadBlkObject.get("nsp_ts").toString();// nsp_ts
                        int interval = 0;
                        if ((int) fileInfo.size >= lastLength)
                        {
                            interval = (int) fileInfo.size - lastLength;
                            currentLength = currentLength + interval;
                        }
                        if (callback != null && interval > 0)
                        {
                            callback.onProgress(fileInfo.name, fullFileLength, currentLength);
                            
                        }
                        fileInfo.url = url;
                        fileInfo.sig = sig;
                        fileInfo.ts = ts;
                        upLoadIndex = upLoadIndex + 1;
                    }

                }
                else if ("RECV".equals(uPstat)) // nsp_upstat == RECV
                {
                    return null;
                }
                else if ("NONE".equals(uPstat)) // nsp_upstat == NONE
                {
                    return null;
                }
            }
        }
        catch (Exception e)
        {
            throw new CloudException(-2,
                    e.toString());
        }
        
        // Reached after FIN and for any unrecognised command.
        return null;
        
    }
    
    /**
     * Posts the signed up_retcon map and returns the raw reply for parseReqtconValue.
     */
    private static String doUpLaodRecton(final Context context) throws CloudException
    {
        if (uploadHost == null || "".equals(uploadHost))
        {
            throw new CloudException(-2,
                    "uploadHost is null");
        }
        HttpRequestSender httpRequestSender = new HttpRequestSender(context,
                DBankConfig.getConfig());
        StringBuffer sb = new StringBuffer();
        sb.append("https://").append(uploadHost).append("/up/up_retcon");
        return httpRequestSender.sendRequest(sb.toString(),
                upLoadRetconParamMap);
    }
    
    /**
     * Sorts the keys and builds the secret followed by key+value for each key, e.g. secret S with
     * {b:2, a:1} gives "Sa1b2". The hash of that string, lowercased, is the key. Values are cast
     * to String, which is why sizes are stored through String.valueOf.
     */
    private static String getNspKeys(final Map appInfoMap)
    {
        String[] appInfoArray = (String[]) appInfoMap.keySet().toArray(
                new String[0]);
        Arrays.sort(appInfoArray);
        StringBuffer appInfoStr = new StringBuffer(nsp_t_secret);
        for (int i = 0; i < appInfoArray.length; i++)
        {
            String key = appInfoArray[i];
            appInfoStr.append(key + (String) appInfoMap.get(key));
        }
        return DigestUtil.hashString(appInfoStr.toString()).toLowerCase();
    }
    
    private static ArrayList initFileList(final String backupPath)
            throws CloudException
    {
        // Lists only the direct entries of the folder; listFiles returns null for a missing path
        // or a path that is not a directory, and that is reported as -10.
        File[] backupFileList = (new File(backupPath)).listFiles();
        if (backupFileList == null){
            throw new CloudException(-10, "");
        }
        fileInfoList = new ArrayList();
        
        for (File backupFile : backupFileList)
        {
            String backupFilePath = backupFile.getAbsolutePath();
            String md5 = CacheDirHelper.getFileMd5(backupFilePath);
            // Entries whose MD5 cannot be computed are left out of the upload and out of the
            // total.
            if (md5 != null)
            {
                FileInfo fileInfo = new FileInfo();
                fileInfo.name = backupFile.getName();
                fileInfo.path = backupFile.getAbsolutePath();
                fileInfo.size = backupFile.length();
                // All three times come from lastModified, the only timestamp File exposes.
                fileInfo.createTime = TimeUtil.formatTime(backupFile.lastModified());
                fileInfo.modifyTime = TimeUtil.formatTime(backupFile.lastModified());
                fileInfo.accessTime = TimeUtil.formatTime(backupFile.lastModified());
                fileInfo.md5 = md5.toLowerCase();
                // Size is truncated to int before it is added to the progress total.
                fullFileLength = fullFileLength + (int) fileInfo.size;
                fileInfoList.add(fileInfo);
            }
        }
        return fileInfoList;
    }
    
    /**
     * Local metadata for one file; url, sig and ts stay unset until the server answers FIN for
     * that file.
     */
    private static class FileInfo
    {
        public String name;
        
        public long size;
        
        public String url;
        
        public String sig;
        
        public String ts;
        
        public String createTime;
        
        public String modifyTime;
        
        public String accessTime;
        
        public String md5;
        
        public String path;
    }
    
    /**
     * fileinfoList 2 String
     * @return String
     */
    private static String getJsonFilesInfo(final String backupPath)
    {
        // The first element describes the remote folder; each following element describes one
        // uploaded file under the folder's full remote path.
        JSONArray fileInfoArray = new JSONArray();
        JSONObject dirObject = new JSONObject();
        try
        {
            dirObject.put("type", "Directory");
            dirObject.put("name", backupPath);
            fileInfoArray.put(dirObject);
        }
        catch (JSONException e)
        {
            // A failed entry is logged and left out rather than stopping the list.
            LogUtil.error(LOGTAG, "getJsonFilesInfo JSONException");
        }
        
        for (int i = 0; i < fileInfoList.size(); i++)
        {
            JSONObject fileObject = new JSONObject();
            try
            {
                fileObject.put("type", FILE_TYPE);
                fileObject.put("name",
                        backupPath + File.separator
                                + ((FileInfo) fileInfoList.get(i)).name);
                fileObject.put("size", ((FileInfo) fileInfoList.get(i)).size);
                fileObject.put("url", ((FileInfo) fileInfoList.get(i)).url);
                fileObject.put("sig", ((FileInfo) fileInfoList.get(i)).sig);
                fileObject.put("ts", ((FileInfo) fileInfoList.get(i)).ts);
                fileObject.put("createTime",
                        ((FileInfo) fileInfoList.get(i)).createTime);
                fileObject.put("modifyTime",
                        ((FileInfo) fileInfoList.get(i)).modifyTime);
                fileObject.put("accessTime",
                        ((FileInfo) fileInfoList.get(i)).accessTime);
                fileObject.put("md5",
                        ((FileInfo) fileInfoList.get(i)).md5.toLowerCase());
                fileInfoArray.put(fileObject);
            }
            catch (JSONException e)
            {
                LogUtil.error(LOGTAG, "getJsonFilesInfo JSONException");
            }
            
        }
        
        return fileInfoArray.toString();
    }
    
}
