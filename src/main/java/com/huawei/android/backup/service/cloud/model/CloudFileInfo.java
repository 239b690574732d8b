package com.huawei.android.backup.service.cloud.model;

import java.io.File;
import java.util.HashMap;

/**
 * One file or folder of a cloud listing: the fields the listing asked for, by name.
 */
public class CloudFileInfo extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    private String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getId() {
        return getString("id");
    }

    public String getName() {
        return getString("name");
    }

    /**
     * The last part of the name, which may be a whole cloud path.
     */
    public String getFileName() {
        return new File(getName()).getName();
    }

    public String getInfo() {
        return getString("info");
    }

    public String getInfoVersion() {
        return getString("infoVersion");
    }

    public String getSslUrl() {
        return getString("sslUrl");
    }

    public String getMd5() {
        return getString("md5");
    }

    public String getIconData() {
        return getString("iconData");
    }

    public long getSize() {
        Object value = get("size");
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
