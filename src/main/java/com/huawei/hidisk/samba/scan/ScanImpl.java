/*
 * Wraps a reflectively loaded SMB client, reached through the JcifsInterface handles, to find
 * servers, log on to one, list its shares and probe a path. getInstance lazily builds one shared
 * ScanImpl. Its constructor also stores the context in a static field, which logOn later passes to
 * JcifsInterface.getInstance when it switches between short and long response timeouts. Each
 * operation uses anonymous access when user name and password are both null or empty; otherwise it
 * builds an NTLM auth object from domain, user and password. Failures thrown inside reflected
 * calls arrive as InvocationTargetException and are handed to
 * SambaException.handleInvocationTargetException.
 */
package com.huawei.hidisk.samba.scan;

import android.content.Context;

import com.huawei.hidisk.network.NetworkUtils;
import app.log.BackupLog;
import com.huawei.hidisk.samba.dynamiclink.ReflectHelper;
import com.huawei.hidisk.samba.dynamiclink.SambaException;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

/**
 * scan interface implement
 */
public final class ScanImpl {
    /**
     * Assigned only inside getInstance under the class lock.
     */
    public static ScanImpl instance = null;
    // finds the servers on the network
    public ServerFinder serverFinder = null;
    /**
     * JcifsInterface
     */
    public JcifsInterface jcifs = null;

    /**
     * Takes a context and initializes the jcifs variable to JcifsInterface
     * Takes a context and initializes the serverFinder to ServerFinder
     *
     * @param ctx - current context
     */
    public ScanImpl(Context ctx) {
        jcifs = JcifsInterface.getInstance(ctx);
        // The server finder is built after jcifs because its constructor receives these reflection
        // handles.
        serverFinder = new ServerFinder(jcifs);
        // Overwrites the static context that logOn reads. getInstance builds the object once, so
        // the context kept is the one passed on first use.
        context = ctx;
    }

    public static Context context;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @param context - Current context
     * @return the shared ScanImpl instance
     */
    public static ScanImpl getInstance(Context context) {
        // The null check and construction run under the class lock, so two first callers cannot
        // build two instances. Later calls with another context get the existing object unchanged.
        synchronized (ScanImpl.class) {
            if (instance == null) {
                BackupLog.info("BackupScanImpl", "ScanImpl getInstance");
                instance = new ScanImpl(context);
            }
        }

        return instance;
    }

    /**
     * Resolves the NetBIOS name of the host at the given IP; falls back to the IP
     * when no name is found.
     *
     * @param ip - current IP
     * @return - device name
     */
    private String resolveDeviceName(String ip) {
        String serverName = null;
        Object[] names;
        try {
            // Asks a static method (null target) for every NetBIOS name registered at the address.
            // When at least one comes back, the host name of the first entry is used.
            names = (Object[]) ReflectHelper.invoke(
                    jcifs.nbtGetAllByAddress, null, new Object[]{ip});
            if (names == null || (names != null && names.length == 0)) {
                BackupLog.info("BackupScanImpl",
                        "createSambaDevice-DetectTask run() names == null or names.length == 0");
                serverName = ip;
            } else {
                serverName = (String) ReflectHelper.invoke(
                        jcifs.nbtGetHostName, names[0], null);
            }
            BackupLog.verbose("BackupScanImpl", "createSambaDevice: ip " + ip);
        } catch (InvocationTargetException e) {
            // Errors are only logged and serverName stays null, so callers of this method can
            // receive null.
            BackupLog.error("BackupScanImpl", "createSambaDevice-InvocationTargetException:"
                    + e.getLocalizedMessage());
        } catch (Exception ex) {
            BackupLog.error("BackupScanImpl", "createSambaDevice-Exception:"
                    + ex.getLocalizedMessage());
        } finally {
            BackupLog.info("BackupScanImpl", "getSambaDeviceName finish:"
                    + NetworkUtils.getMacSecondHalf(serverName));
        }
        return serverName;
    }

    /**
     * Logs on to the server and checks whether its MAC address, name or IP changed.
     *
     * @param taskCallback callback
     * @param server       server
     * @param useIp        true to log on by IP, false to log on by name
     * @return - status as a string, or the new IP if only the IP changed
     * @throws SambaException - samba exception
     */
    public String logOn(TaskDealCallback taskCallback, SambaDevice server, boolean useIp) throws SambaException {
        // Default result, overwritten by whichever branch runs below. The name branch may replace
        // it with the server's new IP, so a value that is neither constant is an address.
        String status = "AUTH_PASS_NONE_CHANGED";
        String curMacAddress = "";
        if (server == null) {
            BackupLog.debug("BackupScanImpl", "log on return for server is null");
            // A null server gives null, the same result as an unresolvable name further down.
            return null;
        }
        BackupLog.debug("BackupScanImpl", "log on use ip:" + useIp);
        String domainName = (server.getDomain() != null) ? server.getDomain() : "";
        String userName = (server.getUserName() != null) ? server.getUserName()
                : "";
        String pwd = (server.getPwd() != null) ? server.getPwd() : "";
        // judgment the user name is empty or not
        Object authObject = null;
        // Nulls have already been mapped to "", so this selects the prebuilt anonymous auth only
        // when both user and password are missing.
        if (userName.equals("") && pwd.equals("")) {
            authObject = jcifs.anonymousAuth;
        } else {
            authObject = ReflectHelper.newInstance(
                    jcifs.ntlmAuthConstructor, new Object[]{domainName, userName, pwd});
        }
        BackupLog.debug("BackupScanImpl", "has got log on");
        if (useIp) {
            BackupLog.debug("BackupScanImpl",
                    "to reset the repsonse timeout bofore logon by ip ");
            // Logging on by IP uses the short response timeout. The normal path and both
            // InvocationTargetException handlers switch back to the long timeout.
            JcifsInterface.getInstance(context).useShortTimeout();
        }
        // execute log on behavior
        BackupLog.debug("BackupScanImpl", "has got log on :get the auth ");
        try {
            // Resolves the server address through a static method, using the IP or the server name
            // depending on useIp.
            Object serverObject = ReflectHelper.invoke(jcifs.uniGetByName,
                    jcifs.uniAddressClass, new Object[]{useIp ? server.getIp()
                            : server.getServerName()});

            // Session logon with the resolved address and auth. A rejected login surfaces as
            // InvocationTargetException and goes to the outer catch.
            BackupLog.debug("BackupScanImpl",
                    "use method: jcifs.smbSessionLogonMethod to log on");
            // Session log on,Connection
            ReflectHelper.invoke(jcifs.sessionLogonMethod,
                    jcifs.smbSessionClass, new Object[]{serverObject, authObject});
            // Anonymous logon: list the shares to verify access
            if (userName.equals("") && pwd.equals("")) {
                BackupLog.error("BackupScanImpl", "log on use empty name and pwd");
                try {
                    Object smbFileObject = ReflectHelper.newInstance(jcifs
                            .smbFileConstructor, new Object[]{"smb://"
                            + (useIp ? server.getIp() : server.getServerName())
                            + "/"});
                    ReflectHelper.invoke(jcifs.listFilesMethod,
                            smbFileObject, null);
                } catch (InvocationTargetException e) {
                    BackupLog.error("BackupScanImpl",
                            "logOn-InvocationTargetException:"
                                    + e.getLocalizedMessage());
                    JcifsInterface.getInstance(context).useLongTimeout();
                    
                    Throwable targetException = e.getTargetException();
                    String exceptionName = targetException.toString();
                    // A target exception whose text contains "timedout" becomes error code -4. Any
                    // other becomes -6; both keep the cause and its text.
                    if (exceptionName.contains("timedout")) {
                        BackupLog.info("BackupScanImpl", "logOn-timeout:");
                        throw new SambaException(-4,
                                targetException, exceptionName);
                    } else {
                        throw new SambaException(-6,
                                targetException, exceptionName);
                    }
                }
            }
            JcifsInterface.getInstance(context).useLongTimeout();
            // use IP to log on
            if (useIp) {
                BackupLog.debug("BackupScanImpl",
                        "log on use ip, so to get its name");
                String lastMac = (server.getMacAddress() != null) ? server
                        .getMacAddress() : "";
                String lastIp = server.getIp();
                // The current MAC is read for the IP used to log on, and the NetBIOS name is
                // resolved again from the stored IP.
                curMacAddress = NetworkUtils.getMacByIp(server.getIp());
                // the current device name
                String curServerName = resolveDeviceName(lastIp);
                String oldName = server.getServerName();
                // Both MAC and name must equal the stored values. A null current MAC or name, e.g.
                // after resolveDeviceName failed, reports a change.
                if ((curMacAddress != null && curMacAddress.equals(lastMac))
                        && (curServerName != null && curServerName
                                .equals(oldName))) {
                    status = "AUTH_PASS_NONE_CHANGED";
                } else {
                    status = "AUTH_NOT_PASS_FOR_MACADDRESS_CHANED";
                }
            } else {
                // use name
                BackupLog.debug("BackupScanImpl",
                        "log on use name, so to get its current ip");
                // Looks up the NetBIOS entry for the stored name with a static call, then asks
                // that entry for its InetAddress.
                InetAddress address = (InetAddress) ReflectHelper.invoke(jcifs.nbtGetInetAddress,
                        ReflectHelper.invoke(jcifs.nbtGetByName, null, new Object[]{server.getServerName()}), null);
                	String curIp = (address != null) ? address.getHostAddress()
                            : null;
                // An unresolved address ends the call with null; the long timeout has already been
                // set by this point.
                if (curIp == null) {
                    BackupLog.error("BackupScanImpl", "curIp == null");
                    return null;
                }

                String lastMac = (server.getMacAddress() != null) ? server
                        .getMacAddress() : "";
                String lastIp = server.getIp();
                curMacAddress = NetworkUtils.getMacByIp(curIp);
                BackupLog.verbose("BackupScanImpl", "lastIp:" + lastIp + " ,curIp:"
                        + curIp + " ,lastMac:" + lastMac + " ,curMacAddress:"
                        + curMacAddress);

                if (curMacAddress != null && curMacAddress.equals(lastMac)
                        && curIp.equals(lastIp)) {
                    status = "AUTH_PASS_NONE_CHANGED";
                } else if (curMacAddress != null
                        && curMacAddress.equals(lastMac)
                        && !curIp.equals(lastIp)) {
                    // IP can be determined as long as MAC matching
                    status = curIp;
                } else if (curMacAddress != null
                        && curMacAddress.equals(lastMac)) {
                    status = "AUTH_PASS_NONE_CHANGED";
                } else {
                    status = "AUTH_NOT_PASS_FOR_MACADDRESS_CHANED";
                }
            }
        } catch (InvocationTargetException e) {
            BackupLog.error("BackupScanImpl",
                    "logOn-SambaConstant.ErrCode.ERR_UNKNOWN : ScanImpl row310"
                            + e.getLocalizedMessage());
            // Restores the long timeout, then converts the wrapped cause into a SambaException. If
            // the helper returns without throwing, the current status is returned.
            JcifsInterface.getInstance(context).useLongTimeout();
            SambaException.handleInvocationTargetException(e);
        }
        return status;
    }

    public void stop() {
        // Stopping delegates entirely to the server finder that runs the scan.
        serverFinder.stop();
    }

    public void getServers(TaskDealCallback callback, boolean checkWifi) {
        BackupLog.info("BackupScanImpl", "getServers-getServersByIp");
        // The scan goes by IP through the server finder, which reports found servers through the
        // callback.
        serverFinder.getServersByIp(callback);
        BackupLog.info("BackupScanImpl", "getServers-End");
    }

    public boolean getShareList(SambaDevice serverDtc)
            throws SambaException {
        boolean successed = true;
        if (serverDtc == null) {
            BackupLog.info("BackupScanImpl", "getSharelist server == null ");
            return false;
        }
        String domainName = (serverDtc.getDomain() != null) ? serverDtc
                .getDomain() : "";
        String userName = (serverDtc.getUserName() != null) ? serverDtc
                .getUserName() : "";
        String pwd = (serverDtc.getPwd() != null) ? serverDtc.getPwd() : "";
        // Selects whether the URL host is the IP or the server name, matching how the device was
        // logged on.
        boolean useIp = serverDtc.isLogOnbyIp();
        Object[] shares = null;
        try {
            // judgment user name is empty or not
            if (userName.equals("") && pwd.equals("")) {
                // Anonymous listing uses the plain URL constructor; otherwise the auth-taking
                // constructor binds NTLM credentials to the share root.
                Object smbFileObject = ReflectHelper.newInstance(jcifs.smbFileConstructor,
                        new Object[]{"smb://" + (useIp ? serverDtc.getIp() : serverDtc.getServerName()) + "/"});
                shares = (Object[]) ReflectHelper.invoke(jcifs.listFilesMethod, smbFileObject, null);
            } else {
                Object auth = ReflectHelper.newInstance(jcifs.ntlmAuthConstructor,
                        new Object[]{domainName, userName, pwd});
                Object smbFile = ReflectHelper.newInstance(jcifs.smbFileAuthConstructor,
                        new Object[]{"smb://" + (useIp ? serverDtc.getIp() : serverDtc.getServerName()) + "/", auth});
                shares = (Object[]) ReflectHelper.invoke(jcifs.listFilesMethod, smbFile, null);
            }

            // This check runs only after the remote listing. A device without a folder list
            // returns false and stores nothing.
            if ((serverDtc.getShareFolders()) == null) {
                BackupLog.info("BackupScanImpl",
                        "getSharelist-getchildren is null");
                return false;
            }
            // there is a null array
            if (shares  == null) {
                // A null listing returns true and keeps the existing folders. Otherwise the list
                // is cleared before it is refilled.
                return true;
            } else {
                (serverDtc.getShareFolders()).clear();
            }
            
            for (Object share : shares) {
                String name = (String) ReflectHelper.invoke(jcifs.getShareMethod, share, null);
                // Names ending in "$" are skipped, e.g. administrative shares such as C$ or IPC$.
                // Each kept share is tagged with the device IP.
                if ((name != null) && !name.endsWith("$")) {
                	SambaFile sambaFile = new SambaFile(name, serverDtc);
                    sambaFile.setIp(serverDtc.getIp());
                    serverDtc.getShareFolders().add(sambaFile);
                }
            }
        } catch (InvocationTargetException e) {
            BackupLog.error("BackupScanImpl", "getSharelist-ScanImpl:" + e.getLocalizedMessage());
            SambaException.handleInvocationTargetException(e);
        }
        // successed is never changed, so true is returned unless an earlier check returned false
        // or an exception propagated.
        return successed;
    }

    public boolean checkNetwork(SambaFile parent, String newDirPath)
            throws SambaException {
        BackupLog.info("BackupScanImpl", "checkNetwork-Start");
        // Any null among parent, its device or the path returns false without a network call.
        if (parent == null || parent.getParentDevice() == null
                || newDirPath == null) {
            BackupLog.info("BackupScanImpl", "checkNetwork-null");
            return false;
        }
        BackupLog.info("BackupScanImpl",
                "checkNetwork-parent:" + parent.getParentDevice());
        String domainName = (parent.getParentDevice().getDomain() != null) ? parent
                .getParentDevice().getDomain() : "";
        String userName = (parent.getParentDevice().getUserName() != null) ? parent
                .getParentDevice().getUserName() : "";
        String pwd = (parent.getParentDevice().getPwd() != null) ? parent
                .getParentDevice().getPwd() : "";
        // full path
        StringBuilder smbUrlBuilder = new StringBuilder();
        // The URL always uses the device IP, not its name, followed by the share's file name.
        smbUrlBuilder.append("smb://").append(parent.getParentDevice().getIp())
                .append("/").append(parent.getFileName());

        if (parent.getMountedPath() != null
                && newDirPath.startsWith(parent.getMountedPath())) {
            smbUrlBuilder.append(newDirPath.substring(parent.getMountedPath().length()));
        }
        try {
            if (userName.equals("") && pwd.equals("")) {
                BackupLog.debug("BackupScanImpl", "checkNetwork-login no name");
                Object smbFileObject = ReflectHelper.newInstance(jcifs.smbFileConstructor,
                        new Object[]{smbUrlBuilder.toString()});
                // The boolean from exists is discarded. Getting an answer without
                // InvocationTargetException counts as a working network, whether or not the path
                // exists.
                ReflectHelper.invoke(jcifs.existsMethod, smbFileObject, null);
            } else {
                BackupLog.debug("BackupScanImpl", "checkNetwork-login user name");
                Object auth = ReflectHelper.newInstance(jcifs.ntlmAuthConstructor,
                        new Object[]{domainName, userName, pwd});
                Object smbFile = ReflectHelper.newInstance(jcifs.smbFileAuthConstructor,
                        new Object[]{smbUrlBuilder.toString(), auth});
                ReflectHelper.invoke(jcifs.existsMethod, smbFile, null);
            }

        } catch (InvocationTargetException e) {
            BackupLog.error("BackupScanImpl", "checkNetwork-InvocationTargetException");
            try {
                // The converted SambaException is logged with its error code and rethrown
                // unchanged.
                SambaException.handleInvocationTargetException(e);
            } catch (SambaException ya) {
                BackupLog.error("BackupScanImpl", "checkNetwork-SambaException:"
                        + ya.getErrorCode());
                throw ya;
            }
        }
        return true;
    }
}
