/*
 * Wraps a CloudClient to call the VFS remote methods. Each public method turns its arguments into
 * a String-to-String parameter map, encodes structured values as JSON with one shared Gson, and
 * passes the map with a method name to callService, returning its CloudResponse unchanged. The
 * client is fixed at construction and no other state changes between calls, so the methods can be
 * called in any order. mkdir, mkfolderandfile and mkfile all target nsp.VFS.mkfile and differ only
 * in how the files value is built. Error, Result and LsResult are plain beans for result data;
 * their array fields are copied on every get and set.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.nsp.NSPException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each call builds a parameter map and sends it via callService under a fixed method name,
 * which must match the server's spelling exactly. Missing required input returns null instead of
 * sending.
 */
public class VFS
{
    /**
     * Set only by the constructor. upauth, setattr and lsdir return null when it is null, before
     * building any parameters.
     */
    private CloudClient userClient;
    /**
     * A single instance serializes options, attributes, field arrays and file lists to strings,
     * because the parameter map holds only String values.
     */
    private Gson gson;

    public VFS(final CloudClient userClient)
    {
        this.userClient = userClient;
        gson = new Gson();
    }

    /**
     * cname and option are each added only when non-null, so with both null the call is sent with
     * an empty map. option becomes a JSON object string, e.g. a map of a to 1 gives {"a":"1"}.
     */
    public CloudResponse upauth(final String cname, final HashMap<String, String> option) throws NSPException,
            IOException
    {
        if (userClient == null)
        {
            return null;
        }
        final Map<String, String> params = new HashMap<String, String>();
        if (cname != null)
        {
            params.put("cname", cname);
        }
        if (option != null)
        {
            params.put("option", gson.toJson(option));
        }
        return userClient.callService("nsp.VFS.upauth", params);
    }

    public CloudResponse setattr(final String path, final Map<String, String> attr) throws NSPException, IOException
    {
        if (userClient == null)
        {
            return null;
        }
        // Wraps the single path and attr pair in a map keyed by path, so files is sent as
        // {"/dir/x":{"k":"v"}}. Neither path nor attr is checked for null.
        final Map<String, Map<String, String>> filesMap = new HashMap<String, Map<String, String>>();
        filesMap.put(path, attr);

        final Map<String, String> params = new HashMap<String, String>();
        params.put("files", gson.toJson(filesMap));
        return userClient.callService("nsp.VFS.setattr", params);
    }

    public CloudResponse lsdir(final String path, final String[] fields, final int type) throws NSPException,
            IOException
    {
        if (userClient == null)
        {
            return null;
        }
        // type is wrapped as an object, e.g. type 1 gives options {"type":1}, while fields becomes
        // a JSON array such as ["name","size"].
        final Map<String, Integer> options = new HashMap<String, Integer>();
        options.put("type", type);

        final Map<String, String> params = new HashMap<String, String>();
        params.put("path", path);
        params.put("fields", gson.toJson(fields));
        params.put("options", gson.toJson(options));
        return userClient.callService("nsp.VFS.lsdir", params);
    }

    public CloudResponse mkdir(final String path, final String[] name) throws NSPException, IOException
    {
        if ((name != null) && (name.length > 0))
        {
            // Builds one entry per name, in array order, each with type Directory. For example,
            // names a and b send files as
            // [{"name":"a","type":"Directory"},{"name":"b","type":"Directory"}]. A null or empty
            // name array returns null.
            final Map<String, String>[] foldersMap = new HashMap[name.length];
            int i = 0;
            for (final String perName : name)
            {
                final Map<String, String> fileNameAndType = new HashMap<String, String>();
                fileNameAndType.put("name", perName);
                fileNameAndType.put("type", "Directory");
                foldersMap[i] = fileNameAndType;
                i++;
            }

            final Map<String, String> params = new HashMap<String, String>();
            params.put("files", gson.toJson(foldersMap));
            params.put("path", path);
            return userClient.callService("nsp.VFS.mkfile", params);
        }
        else
        {
            return null;
        }
    }

    /**
     * @param path 同时创建文件夹和文件
     * @param file
     * @return CloudResponse
     * @throws com.huawei.android.backup.service.cloud.dbank.nsp.NSPException
     * @throws java.io.IOException
     */
    public CloudResponse mkfolderandfile(final String path, final String file) throws NSPException, IOException
    {
        if (path != null && file != null)
        {
            final Map<String, String> params = new HashMap<String, String>();
            // path is only checked for non-null; the value actually sent is the empty string, and
            // file is passed as the files value without going through gson.
            params.put("path", "");
            params.put("files", file);
            return userClient.callService("nsp.VFS.mkfile", params);
        }
        else
        {
            return null;
        }
    }

    public CloudResponse mkfile(final String path, final String file) throws NSPException, IOException
    {
        if (file == null)
        {
            return null;
        }
        else
        {
            // file is sent as-is, so the caller must supply the files text already encoded; path
            // is not checked and may be null.
            final Map<String, String> params = new HashMap<String, String>();
            params.put("path", path);
            params.put("files", file);
            return userClient.callService("nsp.VFS.mkfile", params);
        }
    }

    public CloudResponse rmfile(final String[] files) throws NSPException, IOException
    {
        if ((files != null) && (files.length > 0))
        {
            final HashMap<String, String> params = new HashMap<String, String>();
            // Serialized as a JSON array of the given strings, e.g. /a and /b give ["/a","/b"].
            params.put("files", gson.toJson(files));
            return userClient.callService("nsp.VFS.rmfile", params);
        }
        else
        {
            return null;
        }
    }

    /**
     * Holds one failed entry: its name, an error code and a message.
     */
    public static class Error
    {
        private String name;
        private Integer errCode;
        private String errMsg;

        public String getName()
        {
            return name;
        }

        /**
         * Returns the last path component of name, e.g. "/backup/a.db" gives "a.db". name must be
         * non-null, since the File constructor throws NullPointerException on null.
         */
        public String getFileName()
        {
            final File f = new File(name);
            return f.getName();
        }

        public void setName(final String name)
        {
            this.name = name;
        }

        public Integer getErrCode()
        {
            return errCode;
        }

        public void setErrCode(final Integer errCode)
        {
            this.errCode = errCode;
        }

        public String getErrMsg()
        {
            return errMsg;
        }

        public void setErrMsg(final String errMsg)
        {
            this.errMsg = errMsg;
        }
    }

    /**
     * Separates succeeded file infos from failed entries. Getters and setters clone the arrays, so
     * replacing a slot in a returned array does not change the stored one, though the elements
     * themselves are shared. A null array stays null.
     */
    public static class Result
    {
        private CloudFileInfo[] successList;
        private Error[] failList;

        public CloudFileInfo[] getSuccessList()
        {
            return successList != null ? successList.clone() : null;
        }

        public void setSuccessList(final CloudFileInfo[] successList)
        {
            this.successList = successList != null ? successList.clone() : null;
        }

        public Error[] getFailList()
        {
            return failList != null ? failList.clone() : null;
        }

        public void setFailList(Error[] failList)
        {
            this.failList = failList != null ? failList.clone() : null;
        }
    }

    /**
     * Carries a directory listing: an error code and message, the child entries, and a version
     * string. childList is copied on get and set in the same way as Result's arrays.
     */
    public static class LsResult
    {
        private Integer errCode;
        private String errMsg;
        private CloudFileInfo[] childList;
        private String version;

        public Integer getErrCode()
        {
            return errCode;
        }

        public void setErrCode(final Integer errCode)
        {
            this.errCode = errCode;
        }

        public String getErrMsg()
        {
            return errMsg;
        }

        public void setErrMsg(final String errMsg)
        {
            this.errMsg = errMsg;
        }

        public CloudFileInfo[] getChildList()
        {
            return childList != null ? childList.clone() : null;
        }

        public void setChildList(final CloudFileInfo[] childList)
        {
            this.childList = childList != null ? childList.clone() : null;
        }

        public String getVersion()
        {
            return version;
        }

        public void setVersion(final String version)
        {
            this.version = version;
        }
    }
}
