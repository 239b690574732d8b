/*
 * Describes one SMB server found on the local network: its name, address, MAC, login options,
 * connection state and the share folders opened on it. The login user name and password are never
 * held as plain strings. Each is encrypted with CfbCipher under its own random key, which is
 * created on the first set and reused afterwards, and is decrypted only when its getter is called.
 * A server key is derived from the device's fields on first request and then cached. The fields
 * are public, so the getters and setters add behaviour only for the MAC, the server key and the
 * credentials.
 */
package com.huawei.hidisk.samba.model;

import com.huawei.hidisk.crypto.CfbCipher;
import com.huawei.hidisk.crypto.CryptoUtil;
import com.huawei.hidisk.network.NetworkUtils;
import app.log.BackupLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 抽象出SMB服务器设备的结构及相应操作。
 * <p>
 * 每个SambaDevice记录一个本地网络中已搜索到对端SMB服务器信息的对象。
 * </p>
 *
 */
public class SambaDevice{

    public String serverName = null; //服务器设备机器名
    public String domain = null; //账号验证时使用的域名

    /**
     * Ciphertext of the UTF-8 user name under userNameKey. It is null until setUserName succeeds,
     * and it is cleared while a new value is being written.
     */
    public byte[] encryptedUserName = null;

    public byte[] encryptedPwd = null;

    public String ip = null;       // ip地址
    public String macAddress = null;    //  MAC 地址
    public boolean logOnbyIp = false;
    public boolean connected;

    public boolean rememberPwd;

    //用于计算serverKey，防止重复计算的缓存
    public String serverKey = null;
    
    //用户名加密使用的密钥
    public byte[] userNameKey = null;
    //登录密码加密使用的密钥
    public byte[] pwdKey = null;

    /**
     * 服务器设备下已连接的共享文件夹列表
     */
    public transient ArrayList<SambaFile> shareFolders = new ArrayList<SambaFile>();

    /**
     * 空的构造函数。
     */
    public SambaDevice() {
    }

    /**
     * 给定一个名称，构造一个SMB的服务器设备
     * @param serverName 服务器设备名称
     */
    public SambaDevice(String serverName) {
        this.serverName = serverName;
        this.shareFolders = new ArrayList<SambaFile>();
    }

    /**
     * Stores the SHA-256 hex digest of the two strings joined together. When either string is
     * null, serverKey is left unchanged.
     */
    private void computeServerKey(String ip, String mac){
        if(ip != null && mac != null){
            this.serverKey = CryptoUtil.sha256Hex(ip + mac);
        }
    }

    /**
     * 设置服务器的主机名称
     * @param serverName 服务器的主机名称
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 设置服务器的IP地址
     * @param ip
     */
    public void setIp(String ip){
        this.ip = ip;
    }

    /**
     * @return 获取服务器IP
     */
    public String getIp(){
        return this.ip;
    }

    /**
     * 设置服务器MAC地址
     * @param macAddress
     */
    public void setMacAddress(String macAddress){
        // Upper-casing makes MAC strings that differ only in letter case identical. Locale.US
        // avoids locale-specific case rules, such as the Turkish dotted i, so the text fed into
        // the server key stays stable.
        this.macAddress = macAddress == null ? null : macAddress.toUpperCase(Locale.US);
    }

    /**
     * 获取服务器MAC地址
     * @return
     */
    public String getMacAddress(){
        return this.macAddress;
    }
    
    /**
     * @return 服务器的serverKey
     */
    public String getServerKey() {
        // The key is computed on first demand from the server name and MAC, then reused, so later
        // changes to either field do not alter it. While either field is null, nothing is cached
        // and each call returns null and tries again.
        String sKey = serverKey;
        if(sKey == null){
	    computeServerKey(this.serverName, this.macAddress);
	    sKey = serverKey;
        }
        return sKey;
    }

    /**
     * 获取服务器的主机名称
     * @return 服务器的主机名称
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * 获取用于账号验证时的Domain名
     * @return Domain名
     */
    public String getDomain(){
        return this.domain;
    }


    /**
     * 设置用于账号验证时的Domain名
     * @param domain Domain名
     */
    public void setDomain(String domain){
        this.domain = domain;
    }

    /**
     * 获取用于登录的账号名
     * <P>本方法只从在用于登陆时才应该使用，其他操作不应该去获取</P>
     * @return 登录用的用户名
     */
    public String getUserName() {
        String userName = null;
        // No key means setUserName was never called, so there is nothing to decrypt and null is
        // returned.
        if(userNameKey == null){
            return userName;
        }

        String errorFlag = "UnsupportedEncodingException";

        try {
            byte[] decoded = CfbCipher.decryptDerived(this.encryptedUserName, userNameKey);
            userName = new String(decoded,"UTF-8");
            return userName;
        } catch (CfbCipher.CipherException e) {
            errorFlag = "EncryptCfbFailException";
        } catch (UnsupportedEncodingException e) {
            errorFlag = "UnsupportedEncodingException";
        }
        // Both failure paths log only a fixed tag, not the name itself, and return null.
        BackupLog.error("SambaDevice", errorFlag);
        return null;
    }

    /**
     * 设置登录设备时输入的账号
     * @param userName
     */
    public void setUserName(String userName) {
        // The key is created once and kept, so every later user name is encrypted under the same
        // key.
        if(userNameKey == null){
            userNameKey = CfbCipher.generateSalt();
        }
        // A null name is stored as the encryption of an empty string.
        if(userName == null){
            userName = "";
        }

        // The old ciphertext is overwritten with zeros before the reference is dropped, so the
        // previous bytes do not stay in that array.
        if(encryptedUserName != null){
            //清空
            int len = encryptedUserName.length;
            for(int i=0;i<len;i++){
                encryptedUserName[i] = 0;
            }
            encryptedUserName = null;
        }

        String errorTag = "UnsupportedEncodingException";
        try {
            byte[] raw = userName.getBytes("UTF-8");
            // If encryption throws, encryptedUserName stays null, because the old value was
            // already cleared, so the device then holds no stored user name.
            encryptedUserName = CfbCipher.encryptDerived(raw,userNameKey);
            return;
        } catch (CfbCipher.CipherException e) {
            errorTag = "EncryptCfbFailException";
        } catch (UnsupportedEncodingException e) {
            errorTag = "UnsupportedEncodingException";
        }
        
        BackupLog.error("SambaDevice", errorTag);
    }

    /**
     * 获取访问设备的密码，应该仅仅在登录时使用。
     * <p>本方法只从在用于登陆时才应该使用，其他操作不应该去获取</p>
     * @return 登录用的密码
     */
    public String getPwd() {
        String pwd = null;

        // Mirrors getUserName using pwdKey and encryptedPwd. It returns null before any setPwd
        // call, the decrypted UTF-8 text otherwise, and null with a logged tag on failure.
        if(this.pwdKey == null){
            return pwd;
        }

        String errorFlag = "UnsupportedEncodingException";

        try {
            byte[] decoded = CfbCipher.decryptDerived(this.encryptedPwd, this.pwdKey);
            pwd = new String(decoded,"UTF-8");
            return pwd;
        } catch (CfbCipher.CipherException e) {
            errorFlag = "EncryptCfbFailException";
        } catch (UnsupportedEncodingException e) {
            errorFlag = "UnsupportedEncodingException";
        }
        BackupLog.error("SambaDevice", errorFlag);
        return null;
    }

    /**
     * Follows the same steps as setUserName on the password fields: create pwdKey once, treat null
     * as empty, zero the old ciphertext, then encrypt. If encryption fails, encryptedPwd is left
     * null.
     */
    public void setPwd(String password) {

        if(this.pwdKey == null){
            this.pwdKey = CfbCipher.generateSalt();
        }

        if(password == null){
            password = "";
        }
        
        if(encryptedPwd != null){
            //清空
            int len = encryptedPwd.length;
            for(int i=0;i<len;i++){
                encryptedPwd[i] = 0;
            }
            encryptedPwd = null;
        }

        String errorFlag = "UnsupportedEncodingException";
        try {
            byte[] raw = password.getBytes("UTF-8");
            encryptedPwd = CfbCipher.encryptDerived(raw,this.pwdKey);
            return;
        } catch (CfbCipher.CipherException e) {
            errorFlag = "EncryptCfbFailException";
        } catch (UnsupportedEncodingException e) {
            errorFlag = "UnsupportedEncodingException";
        }
        
        BackupLog.error("SambaDevice", errorFlag);
    }

    public boolean isLogOnbyIp() {
        return logOnbyIp;
    }

    public void setLogOnbyIp(boolean logOnbyIp) {
        this.logOnbyIp = logOnbyIp;
    }
    
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setRememberPWD(boolean isRememberPwd) {
        this.rememberPwd = isRememberPwd;
    }

    public boolean isRememberPWD() {
        return this.rememberPwd;
    }

    /**
     * 设置服务器设备下已连接的所有共享文件夹列表
     * @param shareFolders 共享的文件夹列表
     */
    public void setShareFolders(ArrayList<SambaFile> shareFolders) {
        // Accepts null, which is why clearShareFolder and toString check for it.
        this.shareFolders = shareFolders;
    }

    /**
     * 获取服务器下的共享文件夹列表
     * @return shareFolders 共享的文件夹列表
     */
    public ArrayList<SambaFile> getShareFolders() {
        return this.shareFolders;
    }

    /**
     * 清缓存目录第一层的列表
     */
    public void clearShareFolder(){
        if(this.shareFolders != null){
            this.shareFolders.clear();
        }
    }


    @Override
    public String toString() {
        StringBuilder shareFolderInfoBuilder = new StringBuilder();
        if (this.getShareFolders() != null) {
            int size = this.getShareFolders().size();
            for (int i = 0; i < size; i++) {
                shareFolderInfoBuilder.append(this.getShareFolders().get(i).toString())
                        .append("  ");
            }
        }
        // Only the server name, passed through NetworkUtils.getMacSecondHalf, and the log-on-by-IP
        // flag appear in the text; no credentials are included.
        return new StringBuilder().append("SambaDevice {").append("serverName=").append('\'')
                .append(NetworkUtils.getMacSecondHalf(serverName)).append('\'')
                .append(", Log=").append(isLogOnbyIp()).append('\'')
                .append('}').toString();
    }
    
}
