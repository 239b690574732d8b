/*
 * Holds scan state shared between the Samba task callbacks and whatever reads their results. It
 * keeps two device lists, created empty, and two flags that start false.
 */
package com.huawei.android.backup.base.samba;

import com.huawei.hidisk.samba.model.SambaDevice;

import java.util.ArrayList;

/**
 * Samba scan state.
 *
 */
public class SambaScanState {
    // Found nas servers.
    private ArrayList<SambaDevice> devices;

    // Servers reported while scanning.
    private ArrayList<SambaDevice> sharedDevices;

    // Whether scanning Samba devices.
    private boolean scanning;

    // Is mounting.
    private boolean mounting;

    public SambaScanState() {
        this.devices = new ArrayList<SambaDevice>();
        this.sharedDevices = new ArrayList<SambaDevice>();
        this.scanning = false;
        this.mounting = false;
    }

    /**
     * Returns the live list held in the field, so callers and ShareFolderTaskCallback work on the
     * same instance.
     */
    public ArrayList<SambaDevice> getDevices() {
        return devices;
    }

    public ArrayList<SambaDevice> getSharedDevices() {
        return sharedDevices;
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
