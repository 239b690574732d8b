package com.huawei.hidisk.samba.scan;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.log.BackupLog;
import com.huawei.hidisk.network.NetworkUtils;
import com.huawei.hidisk.samba.dynamiclink.ReflectHelper;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the SMB servers of the Wi-Fi network that the DHCP lease describes: first every host of
 * that network whose SMB port answers, then the servers that answer a NetBIOS broadcast on it.
 */
public class ServerFinder {
    private static final String TAG = "ServerFinder";

    /**
     * A network wider than this many host bits is swept only in the /24 around this device.
     */
    private static final int MAX_HOST_BITS = 8;

    public final JcifsInterface jcifs;

    public volatile boolean keepScanning = true;

    public BroadcastScanTask broadcastTask;

    /**
     * The library reads its broadcast address once, on its first name query, so it is set here:
     * the Wi-Fi network's, or without a lease this machine's, so that no other network is reached.
     */
    public ServerFinder(JcifsInterface jcifs) {
        this.jcifs = jcifs;
        DhcpInfo dhcpInfo = getDhcpInfo();
        String broadcast = InetAddress.getLoopbackAddress().getHostAddress();
        if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
            int[] range = hostRange(dhcpInfo);
            broadcast = toAddress(range[2]);
        }
        try {
            ReflectHelper.invoke(jcifs.setPropertyMethod, null,
                    new Object[] {"jcifs.netbios.baddr", broadcast});
        } catch (InvocationTargetException e) {
            BackupLog.error(TAG, "set broadcast address failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reports the hosts found by the sweep at once, and ends with onScanResult once the broadcast
     * scan is over. Without a Wi-Fi lease nothing is probed.
     */
    public void getServersByIp(TaskDealCallback callback) {
        keepScanning = true;
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.ipAddress == 0) {
            BackupLog.warn(TAG, "getServersByIp: no Wi-Fi address");
            callback.onScanResult(true, -1);
            return;
        }
        int[] range = hostRange(dhcpInfo);
        ArrayList<SambaDevice> devices = new ArrayList<>();
        for (int host = range[0]; host <= range[1] && keepScanning; host++) {
            String address = toAddress(host);
            if (NetworkUtils.isSmbAvailable(address)) {
                SambaDevice device = new SambaDevice(address);
                device.setDomain("");
                device.setIp(address);
                device.setMacAddress(NetworkUtils.getMacByIp(address));
                devices.add(device);
            }
        }
        BackupLog.info(TAG, "getServersByIp found " + devices.size());
        if (!devices.isEmpty()) {
            callback.onServerFound(devices, 0);
        }
        synchronized (this) {
            if (keepScanning) {
                broadcastTask = new BroadcastScanTask(callback, new BroadcastResult(devices), jcifs);
                broadcastTask.start();
                return;
            }
        }
        callback.onScanResult(false, 0);
    }

    public void stop() {
        BroadcastScanTask task;
        synchronized (this) {
            keepScanning = false;
            task = broadcastTask;
        }
        if (task != null) {
            task.stop();
        }
    }

    private static DhcpInfo getDhcpInfo() {
        Context context = NetworkUtils.getContext();
        WifiManager wifiManager = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }

    /**
     * @return the first and last host and the broadcast address of the lease's network
     */
    private static int[] hostRange(DhcpInfo dhcpInfo) {
        // DhcpInfo keeps the address bytes in network order, so the int reads byte-reversed.
        int ip = Integer.reverseBytes(dhcpInfo.ipAddress);
        int mask = Integer.reverseBytes(dhcpInfo.netmask);
        if (Integer.bitCount(~mask) > MAX_HOST_BITS) {
            mask = -1 << MAX_HOST_BITS;
        }
        int broadcast = (ip & mask) | ~mask;
        if (mask == -1) {
            return new int[] {ip, ip, ip};
        }
        return new int[] {(ip & mask) + 1, broadcast - 1, broadcast};
    }

    private static String toAddress(int address) {
        return String.format(Locale.ROOT, "%d.%d.%d.%d", address >>> 24, (address >> 16) & 0xff,
                (address >> 8) & 0xff, address & 0xff);
    }

    /**
     * Passes on the servers of the broadcast scan that the sweep has not reported already.
     */
    private static class BroadcastResult extends ScanCallback {
        private final List<SambaDevice> swept;

        BroadcastResult(List<SambaDevice> swept) {
            this.swept = swept;
        }

        @Override
        public void onStatus(boolean isDone, int errCode, TaskDealCallback callback) {
            BackupLog.info(TAG, "broadcast scan status " + errCode);
        }

        @Override
        public void onComplete(boolean isDone, int errCode, TaskDealCallback callback) {
            callback.onScanResult(isDone, errCode);
        }

        @Override
        public void onDeviceFound(SambaDevice device, TaskDealCallback callback) {
            callback.onServerFound(device, 0);
        }

        @Override
        public void onDevicesFound(ArrayList<SambaDevice> devices, TaskDealCallback callback) {
            ArrayList<SambaDevice> newDevices = new ArrayList<>();
            for (SambaDevice device : devices) {
                boolean known = false;
                for (SambaDevice sweptDevice : swept) {
                    known |= sweptDevice.getIp().equals(device.getIp());
                }
                if (!known) {
                    newDevices.add(device);
                }
            }
            if (!newDevices.isEmpty()) {
                callback.onServerFound(newDevices, 0);
            }
        }
    }
}
