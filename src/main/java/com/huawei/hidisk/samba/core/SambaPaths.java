package com.huawei.hidisk.samba.core;

import java.net.URI;
import java.net.URL;

/**
 * Where the SMB client library that the shared-folder classes reach by reflection is found.
 */
public final class SambaPaths {
    private SambaPaths() {
    }

    /**
     * @return the library file (or the class file) of the SMB client, or "" when it is missing
     */
    public static String getPath() {
        URL url = SambaPaths.class.getClassLoader().getResource("jcifs/smb/SmbFile.class");
        if (url == null) {
            return "";
        }
        String path = url.getPath();
        int jarEnd = path.indexOf("!/");
        return jarEnd < 0 ? path : URI.create(path.substring(0, jarEnd)).getPath();
    }
}
