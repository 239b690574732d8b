/*
 * Queries the account's space figures with a single nsp.user.getInfo request. doRequest passes the
 * list of attribute names, and queryInfo sends them as a JSON array under the attrs parameter.
 * queryInfo then parses the reply as a map and copies the matching numeric values into a
 * SpaceInfo. It builds its own DbankClient from CloudServiceBase.UserInfo rather than extending
 * CloudServiceBase. Any failure, from the transport check to number parsing, reaches the caller as
 * CloudException -2.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import com.google.gson.Gson;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 获取用户云空间使用情况的服务类.
 */
public class GetUserInfo
{
    /**
     * 命令名.
     */
    private static final String CMD_NAME = "nsp.user.getInfo";
    
    /**
     * 查询属性（attribute）字段名.
     */
    private static final String CMD_FIELD_NAME = "attrs";
    
    /**
     * 属性值标识：空间总容量.
     */
    private static final String ATTR_VAL_SPACE_CAPACITY = "product.spacecapacity";
    
    /**
     * 属性值标识：空间扩展容量.
     */
    private static final String ATTR_VAL_SPACE_EXT_CAPACITY = "profile.spaceextcapacity";
    
    /**
     * 属性值标识：已使用空间容量.
     */
    private static final String ATTR_VAL_USED_SPACE_CAPACITY = "profile.usedspacecapacity";
    
    /**
     * 属性值标识：文件上传大小限制.
     */
    private static final String ATTR_VAL_FILE_UPLOAD_SIZE_LIMIT = "product.fileuploadsize";
    
    /**
     * 空间信息类.
     */
    public static class SpaceInfo
    {
        /**
         * 真实空间容量.
         */
        public long spaceCapacity;
        
        /**
         * 通过扩展分配的空间容量.
         */
        public long spaceCapacityExt;
        
        /**
         * 已使用的空间容量.
         */
        public long spaceCapacityUsed;
    }
    
    /**
     * 通过dbank接口获取空间容量相关信息.
     * 
     * @return 空间容量信息
     * @throws CloudException 操作异常
     */
    public SpaceInfo doRequest() throws CloudException
    {
        try {
            return queryInfo(new String[] { ATTR_VAL_SPACE_CAPACITY,
                ATTR_VAL_SPACE_EXT_CAPACITY, ATTR_VAL_USED_SPACE_CAPACITY,
                ATTR_VAL_FILE_UPLOAD_SIZE_LIMIT });
        } catch (Exception e) {
            // Every exception from queryInfo becomes code -2 with only the exception text. This
            // includes a NumberFormatException from a non-numeric value and the plain Exception
            // thrown for a bad response.
            throw new CloudException(-2, e.toString());
        }
    }
    
    /**
     * 按指定键值查询值.
     *
     * @param attrs 请求参数
     * @return 查询结果
     * @throws Exception 异常信息
     */
    private SpaceInfo queryInfo(final String[] attrs) throws Exception
    {
        SpaceInfo info = new SpaceInfo();
        // A null list returns a SpaceInfo with all three fields at 0 and makes no request;
        // doRequest never passes null.
        if (attrs == null) {
            return info;
        }
        DbankClient client =
            new DbankClient(CloudServiceBase.UserInfo.getSid(),
                CloudServiceBase.UserInfo.getSecret());
        Gson gson = new Gson();
        DBankResponse response = null;
        Map<String, Object> params = new HashMap<String, Object>();
        // The attribute names are serialized as one JSON array string, e.g.
        // ["product.spacecapacity", ...], and sent as the single attrs parameter.
        params.put(CMD_FIELD_NAME, gson.toJson(attrs));
        response = client.request(CMD_NAME, params);
        // A null response, a status other than 200 and null content all raise the same generic
        // exception; no service-level response code is examined here.
        if (null == response || 200 != response.getStatusCode() || null == response.getContent()) {
            throw new Exception("response error");
        }
        // The body is read as a raw map keyed by attribute name; each value is then treated as a
        // String and parsed with Long.valueOf.
        Map attrMap = gson.fromJson(response.getContent(), Map.class);
        if (attrMap != null && attrMap.size() > 0) {
            Set<Map.Entry<String, String>> entrys = attrMap.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                if (entry == null) {
                    continue;
                }
                // A key matches when the constant ends with it, so both product.spacecapacity and
                // the bare suffix spacecapacity fill spaceCapacity. Branch order matters:
                // usedspacecapacity also ends with spacecapacity, but this first branch claims the
                // bare suffix. Keys that match no branch are ignored, and fields not returned stay
                // 0.
                if (ATTR_VAL_SPACE_CAPACITY.endsWith(entry.getKey())) {
                    info.spaceCapacity = Long.valueOf(entry.getValue());
                } else if (ATTR_VAL_SPACE_EXT_CAPACITY.endsWith(entry.getKey())) {
                    info.spaceCapacityExt = Long.valueOf(entry.getValue());
                } else if (ATTR_VAL_USED_SPACE_CAPACITY.endsWith(entry.getKey())) {
                    info.spaceCapacityUsed = Long.valueOf(entry.getValue());
                }
            }
        }
        return info;
    }
}
