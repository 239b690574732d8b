package com.huawei.hidisk.samba.scan;

import com.huawei.hidisk.network.NetworkUtils;
import app.log.BackupLog;
import com.huawei.hidisk.samba.dynamiclink.ReflectHelper;
import com.huawei.hidisk.samba.dynamiclink.SambaException;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class BroadcastScanTask implements Runnable {
    /**
     * True from start() until run has finished scanning, so isRunning also reports true while the
     * task is still queued in the pool.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Cleared by stop(); scanServers reads it only before each root entry, not inside the per-name
     * address loop.
     */
    public AtomicBoolean keepScanning = new AtomicBoolean(true);

    /**
     * Not used by this class itself; it is passed back unchanged to each resultCallback call.
     */
    public TaskDealCallback callback;

    public ScanCallback resultCallback;

    public JcifsInterface jcifs;

    public BroadcastScanTask(TaskDealCallback callback, ScanCallback resultCallback, JcifsInterface jcifs) {
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.jcifs = jcifs;
    }

    /**
     * Returns an empty list when the root listing gives null or no entries, and when no name could
     * be resolved to an address.
     */
    private ArrayList<SambaDevice> scanServers() throws SambaException {
        String[] servers = null;
        ArrayList<SambaDevice> serverDevices = new ArrayList<>();

        try {
            // Every listing in this method uses the anonymous credentials held by JcifsInterface;
            // the bare root URL is listed first.
            Object smbFile = ReflectHelper.newInstance(
                    jcifs.smbFileAuthConstructor, new Object[] {"smb://", jcifs.anonymousAuth});

            servers = (String[]) ReflectHelper.invoke(jcifs.listMethod, smbFile, null);
        }
        catch (InvocationTargetException e) {
            BackupLog.error("BroadCastTask",
                    "getServersByBroadcast-SambaConstant.ErrCode.ERR_UNKNOWN-ScanImpl row387" + e.getLocalizedMessage());
            SambaException
                    .handleInvocationTargetException(e);
        }

        // Example: the root listing returns A and B; listing A fails with a connection timeout and
        // is skipped; B lists x, y and z, and looking up y throws UnknownHostException, so the
        // list holds two devices, x and z.
        if (servers != null) {
            for (int i = 0; i < servers.length && keepScanning.get(); i++) {

                String[] serverNames = null;
                Object smbFile = null;
                try {
                    smbFile = ReflectHelper.newInstance(
                            jcifs.smbFileAuthConstructor, new Object[] {"smb://" + servers[i] + "/", jcifs.anonymousAuth});
                    serverNames = (String[]) ReflectHelper
                            .invoke(jcifs.listMethod, smbFile, null);

                    BackupLog.info("BroadCastTask", "scan servers:" + (serverNames != null && serverNames.length > 0 ? serverNames[0] : null));
                } catch (InvocationTargetException e) {
                    BackupLog.error("BroadCastTask", "getServersByBroadcast-getservers-InvocationTargetException_e:" + e.getLocalizedMessage());
                    // Only an exception whose class is exactly the jCIFS SmbException class is
                    // examined further, because the test uses == and so excludes subclasses;
                    // anything else goes straight to handleInvocationTargetException.
                    Throwable target = e.getTargetException();

                    if (target != null && target.getClass() == SambaException.smbExceptionClass) {
                        String errMsg = target.toString();

                        Throwable rootException = null;
                        try {
                            // The root cause is fetched by reflection; if that call fails,
                            // rootException stays null and only the session-setup message test
                            // below can still skip the entry.
                            rootException = (Throwable) ReflectHelper
                                    .invoke(SambaException.getRootCauseMethod, target, null);
                        } catch (InvocationTargetException e2) {
                            BackupLog.error("BroadCastTask", "getServersByBroadcast-getservers-InvocationTargetException_e1:" + e2.getLocalizedMessage());
                        }
                        // Three failures skip just this root entry and move on: a connection
                        // timeout, an unknown host as the root cause, and a timeout during session
                        // setup; any other SmbException goes to handleInvocationTargetException.
                        if (errMsg.startsWith("Failed to connect:")
                                && rootException != null
                                && "Connection timeout".equals(rootException.getMessage())) {
                            BackupLog.warn("BroadCastTask", "getServersByBroadcast-Connection timeout");
                            continue;
                        } else if (rootException != null
                                && rootException.getClass() == UnknownHostException.class) {
                            BackupLog.warn("BroadCastTask", "getServersByBroadcast-UnknownHostException");
                            continue;
                        } else if (errMsg
                                .contains("timedout waiting for response to SmbComSessionSetupAndX")) {
                            BackupLog.warn("BroadCastTask", "getServersByBroadcast-timedout waiting for response to SmbComSessionSetupAndX");
                            continue;
                        } else {
                            BackupLog.warn("BroadCastTask", "getServersByBroadcast-SambaConstant.ErrCode.ERR_UNKNOWN-ScanImpl row440");

                            SambaException
                                    .handleInvocationTargetException(e);
                        }
                    } else {
                        BackupLog.warn("BroadCastTask", "getServersByBroadcast-SambaConstant.ErrCode.ERR_UNKNOWN-ScanImpl row440");

                        SambaException
                                .handleInvocationTargetException(e);
                    }
                }

                Object addr;
                if (serverNames != null) {
                    for (int j = 0; j < serverNames.length; j++) {
                        try {
                            // getByName is static, so it is invoked with a null target, and its
                            // NbtAddress result becomes the target of getInetAddress.
                            addr = ReflectHelper.invoke(jcifs.nbtGetInetAddress,
                                    ReflectHelper.invoke(jcifs.nbtGetByName, null, new Object[] {serverNames[j]}), null);
                        } catch (InvocationTargetException e) {
                            BackupLog.error("BroadCastTask", "getServersByBroadcast-getaddr-InvocationTargetException_e:" + e.getLocalizedMessage());
                            Throwable cause = e.getCause();
                            addr = null;
                            // For an InvocationTargetException, getCause returns the wrapped
                            // exception, so this matches an UnknownHostException from either
                            // reflected call and skips only that name.
                            if (cause != null && cause instanceof UnknownHostException) {
                                BackupLog.error("BroadCastTask", "getServersByBroadcast-getaddr-UnknownHostException");
                                continue;
                            } else {
                                BackupLog.error("BroadCastTask", "getServersByBroadcast-getaddr-SambaConstant.ErrCode.ERR_UNKNOWN-ScanImpl row460");

                                SambaException
                                        .handleInvocationTargetException(e);
                            }
                        }

                        if (null != addr) {
                            BackupLog.info("BroadCastTask", "addr != null");
                            SambaDevice device = new SambaDevice(serverNames[j]);
                            // The domain is always left empty; the IP and MAC both come from the
                            // resolved address.
                            device.setDomain("");
                            device.setIp(((InetAddress) addr).getHostAddress());
                            device.setMacAddress(
                                    NetworkUtils.getMacByIp(((InetAddress) addr).getHostAddress()));
                            serverDevices.add(device);
                        }
                    }
                }
            }
        }
        return serverDevices;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void start() {
        running.set(true);
        keepScanning.set(true);
        ScanTaskPool.execute(this);
    }

    public void stop() {
        keepScanning.set(false);
    }

    @Override
    public void run() {
        // Set again here because run can also be called directly without going through start.
        running.set(true);
        ArrayList<SambaDevice> serverDevices = null;
        try {
            BackupLog.info("BroadCastTask", "Broadcast scan start");
            serverDevices = scanServers();
        } catch (SambaException e) {
            // Errors are logged and not rethrown; when scanServers throws, serverDevices stays
            // null, so onDevicesFound is not called.
            BackupLog.error("BroadCastTask", "BroadCastTask-run-BroadCastException");
        } catch (Exception e) {
            BackupLog.error("BroadCastTask", "BroadCastTask-run-BroadCastException other:" + e.getLocalizedMessage());
        } finally {
            BackupLog.debug("BroadCastTask", "BroadCastTask-run-serverDevices:" + serverDevices);
            if (serverDevices != null && !serverDevices.isEmpty()) {
                BackupLog.warn("BroadCastTask", "BroadCastTask-run-got serverDevices");
                resultCallback.onDevicesFound(serverDevices, callback);
                BackupLog.info("BroadCastTask", "BroadCastTask-run-BroadCastException ResultsCount:" + serverDevices.size());
                int size = serverDevices.size();
                for (int i = 0; i < size; i++) {
                    BackupLog.debug("BroadCastTask", "find device: " + serverDevices.get(i).getDomain() + " ip:" + serverDevices.get(i).getIp());
                }
            }
            // running is cleared before onComplete, so a callback that checks isRunning sees
            // false; onComplete receives true and 1 whether or not the scan failed.
            running.set(false);
            resultCallback.onComplete(true, 1, callback);
        }
    }
}
