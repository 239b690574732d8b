/*
 * Turns failures from the jcifs SMB library, which is reached only through reflection, into a
 * SambaException that carries an integer error code for the app. The jcifs exception classes and
 * their status and root-cause methods are resolved once, when this class loads, and all the static
 * handlers share them. handleInvocationTargetException is the entry point: it unwraps the
 * reflective wrapper, fetches the root cause, and routes SmbException and SmbAuthException to
 * their own handlers by exact class. If neither handler throws, it throws a general code itself.
 * Each handler tests conditions in a fixed order and throws on the first match, so earlier checks
 * take priority.
 */
package com.huawei.hidisk.samba.dynamiclink;

import app.log.BackupLog;
import com.huawei.hidisk.network.NetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;

public class SambaException extends Exception  {
    
    private static final String TAG = "SambaException";

    //jcifs异常类名
    private static final String SMB_EXCEPTION_CLASSNAME = "jcifs.smb.SmbException";

    //原生jcifs提供的方法获取jcifs.smb.SmbException的ntStatus
    private static final String NT_STATUS_METHOD_NAME = "getNtStatus";

    //原生jcifs提供的方法获取jcifs.smb.SmbException的rootCause
    private static final String ROOT_CAUSE_METHOD_NAME = "getRootCause";
    
    //SmbAuthException异常类名
    private static final String SMB_AUTH_EXCEPTION_CLASSNAME = "jcifs.smb.SmbAuthException";
    
    //从SmbAuthException中获取errorCode
    private static final String ERROR_CODE_METHOD_NAME = "getNtStatus";
    
    /**
     * Resolved in static initialisers, so every handler compares against the same Class and Method
     * references.
     */
    public static final Class<?> smbExceptionClass = ReflectHelper.loadClass(SMB_EXCEPTION_CLASSNAME);
    
    public static final Method getNtStatusMethod = ReflectHelper.getMethod(smbExceptionClass, NT_STATUS_METHOD_NAME, null);
    
    public static final Method getRootCauseMethod = ReflectHelper.getMethod(smbExceptionClass, ROOT_CAUSE_METHOD_NAME, null);
    
    public static final Class<?> smbAuthExceptionClass = ReflectHelper.loadClass(SMB_AUTH_EXCEPTION_CLASSNAME);
    
    public static final Method authNtStatusMethod = ReflectHelper.getMethod(smbAuthExceptionClass, ERROR_CODE_METHOD_NAME, null);
    
    //返回给应用程序的errorCode
    public int errorCode;
    
    public SambaException(int errorCode,Throwable rootException, String message) {
        super(message,rootException);
        this.errorCode = errorCode;
    }
    
    /**
     * 处理SmbAuthException异常
     * @param targetException
     * @throws SambaException
     */
    public static void handleSmbAuthException(Throwable targetException) throws SambaException {
        
        int errorCode;
        // If reading the status through reflection fails for any reason, a fixed fallback status
        // is used instead. That status matches neither branch below, so the method then returns
        // without throwing.
        try {
            errorCode = (Integer)ReflectHelper.invoke(authNtStatusMethod,targetException,null);
        } catch (Exception e) {
            BackupLog.error(TAG, "handleSmbAuthException-handleSmbAuthException" + e.getLocalizedMessage());
            errorCode = -1073741427;
        }
        
        String errMsg = targetException.toString();
        
        // Only the status logged as logon failure (-8) and the one logged as access denied (-6)
        // throw here. Any other status is just logged and the method returns, leaving the caller
        // to pick a code.
        if (errorCode == -1073741715) {
            BackupLog.info(TAG, "handleSmbAuthException-NT_STATUS_LOGON_FAILURE");
            throw new SambaException(-8, targetException, errMsg);
        }else if (errorCode == -1073741790) {
            BackupLog.info(TAG, "handleSmbAuthException-NT_STATUS_ACCESS_DENIED");
            throw new SambaException(-6, targetException, errMsg);
        }else{
            BackupLog.info(TAG, "handleSmbAuthException-errorCode:"+errorCode);
        }
    }
    
    /**
     * 处理SmbException异常
     * @param targetException
     * @param rootCause
     * @throws SambaException
     */
    public static void handleSmbException(Throwable targetException,Throwable rootCause) throws SambaException {

        String errMsg = "";
        String causeErrMsg = "";
        if(targetException!=null){
            errMsg = targetException.toString();
        }
        if(rootCause!=null){
            causeErrMsg = rootCause.toString();
        }
        
        // Wi-Fi is checked before any message is inspected, so with Wi-Fi down every SMB error,
        // even a timeout, is reported as -1.
        if (!NetworkUtils.isWifiConnected(null)) {
            BackupLog.info(TAG, "no network handleSmbException-ErrCode.ERR_BAD_NETWORK");
            throw new SambaException(-1, targetException, errMsg);
        }
        
        //处理连接失败异常
        if (errMsg.contains("Failed to connect") && causeErrMsg.contains("EHOSTUNREACH")) {
            // This check needs both texts. "Failed to connect" with a cause mentioning
            // EHOSTUNREACH gives -10; without that cause text, the same message falls through to
            // the timeout and final checks.
            BackupLog.info(TAG, "handleSmbException-ErrCode.ERR_NO_CONNECT_TO_SERVER");
            throw new SambaException(-10, targetException, errMsg);
        }
        
        //处理路径不存在异常
        if (errMsg.contains("The network name cannot be found")) {
            BackupLog.info(TAG, "handleSmbException-The network name cannot be found");
            throw new SambaException(-11, targetException, errMsg);
        }
        
        //处理域名解析失败异常
        boolean isUnknownhostException = errMsg.contains("UnknownHostException") ||
                (causeErrMsg.contains("UnknownHostException") || errMsg.contains("UnknownHostException"));
        if (isUnknownhostException) {
            BackupLog.info(TAG, "handleSmbException-UnknownHostException");
            throw new SambaException(-7, targetException, errMsg);
        }
        
        // Tests the cause's type rather than its text, and gives the same -7 as the text check
        // above.
        if (rootCause != null && rootCause instanceof UnknownHostException) {
            BackupLog.info(TAG, "handleSmbException-ErrCode.ERR_UNKNOWN_HOST");
            throw new SambaException(-7, targetException, errMsg);
        }

        //处理服务器拒绝异常
        isUnknownhostException = causeErrMsg.contains("EHOSTUNREACH (No route to host)") || causeErrMsg.contains("EHOSTUNREACH (Connection refused)");
        if (isUnknownhostException) {
            BackupLog.info(TAG, "handleSmbException-ErrCode.ERR_NO_CONNECT_TO_SERVER by server");
            throw new SambaException(-10, targetException, errMsg);
        }

        //处理请求超时异常
        boolean isConnectionTimeOutException = errMsg.contains("timeout") || 
                (errMsg.contains("Failed to connect") && rootCause != null
                        && "Connection timeout".equals(rootCause.getMessage())) ||
                errMsg.contains("timedout waiting for response to SmbComSessionSetupAndX");
        // Example: the message "Failed to connect: ..." with a root cause whose message is exactly
        // "Connection timeout" misses every check above and lands here as -4.
        if (isConnectionTimeOutException) {
            BackupLog.info(TAG, "handleSmbException-ErrCode.ERR_NETWORK_TIMEOUT");
            throw new SambaException(-4, targetException, errMsg);
        }
        
        //处理连接拒绝异常
        if (errMsg.contains("Failed to connect") || causeErrMsg.contains("ENETUNREACH")
                || errMsg.contains("Failed to connect")) {
            // This is the last check: any remaining "Failed to connect" message, or an ENETUNREACH
            // cause, maps to -1. If nothing matched, the method returns normally and the caller
            // picks the code.
            BackupLog.info(TAG, "handleSmbException-ErrCode.ERR_BAD_NETWORK");
            throw new SambaException(-1, targetException, errMsg);
        }
    }
    
    /**
     * InvocationTargetException异常处理方法
     * @param e
     * @throws SambaException
     */
    public static void handleInvocationTargetException(InvocationTargetException e) throws SambaException{
        
        // A null wrapper or a null target is the only way this method returns without throwing;
        // every other path ends in a SambaException.
        if(e==null){
            return;
        }
        
        Throwable targetException = e.getTargetException();
        if(targetException==null){
            return;
        }
        
        Throwable rootCause = null;
        BackupLog.info(TAG, "handleInvocationTargetException-e:"+e.getLocalizedMessage());
        
        String errMsg = targetException.toString();
        
        try {
            // If the reflective call fails, rootCause stays null, which turns off every
            // cause-based check in handleSmbException and below.
            rootCause = (Throwable)ReflectHelper.invoke(getRootCauseMethod,targetException, null);
        } catch (Exception ex) {
            BackupLog.info(TAG,
                    "handleInvocationTargetException-handleInvocationTarget:" + ex.getLocalizedMessage());
        }
        
        //处理smbException
        if(targetException.getClass()==smbExceptionClass){
            handleSmbException(targetException, rootCause);
        }else if(targetException.getClass()==smbAuthExceptionClass){
            handleSmbAuthException(targetException);
        }
                
        // Reached only when no handler threw. An UnknownHostException root cause still gives -7,
        // and anything else ends as -5.
        if (rootCause != null && rootCause instanceof UnknownHostException) {
            BackupLog.info(TAG, "handleInvocationTargetException-UnknownHostException:");
            throw new SambaException(-7,targetException,errMsg);
        }
        
        BackupLog.info(TAG, "handleInvocationTargetException-SambaConstant.ErrCode.ERR_UNKNOWN-SambaException row113");
        throw new SambaException(-5,targetException,errMsg);
    }
    
    
    public int getErrorCode() {
        return errorCode;
    }
    
    

}
