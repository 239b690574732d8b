package com.huawei.hidisk.samba.model;

/**
 * A shared folder of a {@link SambaDevice}, and the local path where it is mounted once it is.
 */
public class SambaFile {
    public String fileName;

    public transient SambaDevice parentDevice;

    public String ip;

    public String mountedPath;

    public SambaFile(String fileName, SambaDevice parentDevice) {
        this.fileName = fileName;
        this.parentDevice = parentDevice;
    }

    public String getFileName() {
        return fileName;
    }

    public SambaDevice getParentDevice() {
        return parentDevice;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * @return the local mount path, or null while the folder is not mounted
     */
    public String getMountedPath() {
        return mountedPath;
    }

    public void setMountedPath(String mountedPath) {
        this.mountedPath = mountedPath;
    }
}
