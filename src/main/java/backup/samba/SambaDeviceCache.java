/*
 * Holds the state shared by share-folder scan and mount callbacks: a list of scanned devices, a
 * list of connected devices, and two flags for scanning and mounting. The constructor starts both
 * lists empty and both flags false.
 */
package backup.samba;

import com.huawei.hidisk.samba.model.SambaDevice;

import java.util.ArrayList;

public class SambaDeviceCache {
    public ArrayList<SambaDevice> scannedDevices;
    public ArrayList<SambaDevice> connectedDevices;
    public boolean scanning;
    public boolean mounting;

    public SambaDeviceCache(){
        scannedDevices = new ArrayList<>();
        connectedDevices = new ArrayList<>();
        scanning = false;
        mounting = false;
    }

    /**
     * Both getters return the live lists, so callers add to or change them in place.
     */
    public ArrayList<SambaDevice> getScannedDevices() {
        return scannedDevices;
    }

    public ArrayList<SambaDevice> getConnectedDevices() {
        return connectedDevices;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public boolean isMounting() {
        return mounting;
    }

    public void setMounting(boolean mounting) {
        this.mounting = mounting;
    }
}
