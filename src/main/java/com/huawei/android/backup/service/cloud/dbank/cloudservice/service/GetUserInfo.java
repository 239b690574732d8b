/*
 * Fetches the user's cloud space figures with one service call and returns them as a SpaceInfo.
 * doRequest passes four attribute names to queryInfo. queryInfo sends them as a JSON array in the
 * attrs parameter of nsp.user.getInfo, reads the reply body as a map, and copies the base, extra
 * and used capacities into the result. Errors are narrowed to CloudException codes: a
 * CloudException becomes -4 and anything else -2. A static counter, shared by every instance,
 * limits the disabled-token retries.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.nsp.NSPException;
import app.log.BackupLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户信息
 *
 */
public class GetUserInfo {
    private static final String TAG = "GetUserInfo";

    private static final String CMD_NAME = "nsp.user.getInfo";

    private static final String CMD_FIELD_NAME = "attrs";

    private static final String ATTR_VAL_SPACE_CAPACITY = "product.spacecapacity";

    private static final String ATTR_VAL_SPACE_EXT_CAPACITY = "profile.spaceextcapacity";

    private static final String ATTR_VAL_USED_SPACE_CAPACITY = "profile.usedspacecapacity";

    private static final String ATTR_VAL_FILE_UPLOAD_SIZE_LIMIT = "product.fileuploadsize";

    /**
     * Number of retries allowed after disabled-token replies before -4 is thrown.
     */
    private static final int MAXRTY_TIME = 2;

    private Context context;

    private static int count = 0;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GetUserInfo(Context context) {
        this.context = context;
    }

    /**
     * 向云端发送获取用户信息的请求, 返回用户的空间总容量和已使用的空间容量
     *
     * @return spaceInfo
     *         定义见 {@link com.huawei.android.backup.service.cloud.dbank.cloudservice.service.GetUserInfo.SpaceInfo}
     * @throws CloudException 请求失败时抛出的异常
     */
    public SpaceInfo doRequest() throws CloudException {
        SpaceInfo spaceInfo = null;
        try {
            spaceInfo = queryInfo(new String[] {ATTR_VAL_SPACE_CAPACITY, //
                    ATTR_VAL_SPACE_EXT_CAPACITY, //
                    ATTR_VAL_USED_SPACE_CAPACITY, //
                    ATTR_VAL_FILE_UPLOAD_SIZE_LIMIT //
            });
        } catch (CloudException e) {
            // The message is kept but the code becomes -4, so a -4 from queryInfo and any other
            // CloudException reach callers alike.
            throw new CloudException(-4, e.getMessage());
        } catch (NSPException e) {
            BackupLog.logError(TAG, "doRequest NSPException");
            throw new CloudException(-2, e.getMessage());
        } catch (IOException e) {
            BackupLog.logError(TAG, "doRequest IOException");
            throw new CloudException(-2, e.getMessage());
        } catch (Exception e) {
            throw new CloudException(-2, e.getMessage());
        }
        return spaceInfo;
    }

    private SpaceInfo queryInfo(final String[] names) throws NSPException, IOException,
            CloudException {
        SpaceInfo spaceInfo = new SpaceInfo();
        // With null names no request is made and a SpaceInfo of zeros is returned.
        if (null != names) {
            String accessToken = CloudAuthManager.getInstance(context).getAccessToken(
                    CloudServiceBase.UserInfo.getToken());
            CloudClient nspClient = new CloudClient(accessToken);
            Gson gsonbuild = new Gson();
            HashMap<String, String> params = new HashMap<String, String>();
            // The attribute names are serialized by gsonbuild.toJson into the single "attrs" parameter.
            params.put(CMD_FIELD_NAME, gsonbuild.toJson(names));
            CloudResponse resp = nspClient.callService(CMD_NAME, params);
            // A non-200 status or a null body throws -4; the reply code is examined only after a
            // 200 reply with a body.
            if (200 == resp.getHttpStatus() && resp.getBody() != null) {
                Map<String, String> getInfoMap = gsonbuild.fromJson(resp.getBody(), Map.class);

                if (null != getInfoMap && getInfoMap.size() > 0) {
                    for (Map.Entry<String, String> entry : getInfoMap.entrySet()) {
                        if (null != entry) {
                            // A key matches when it equals the attribute name or is a suffix of
                            // it, tested in this order. For example, "profile.usedspacecapacity"
                            // fails the first two tests and sets the used capacity. Keys matching
                            // none, such as the upload size limit, are ignored, and absent keys
                            // leave 0. A non-numeric value throws, and doRequest reports it as -2.
                            if (ATTR_VAL_SPACE_CAPACITY.endsWith(entry.getKey())) {
                                spaceInfo.setSpaceCapacity(Long.valueOf(entry.getValue()));
                            } else if (ATTR_VAL_SPACE_EXT_CAPACITY.endsWith(entry.getKey())) {
                                spaceInfo.setSpaceCapacityExt(Long.valueOf(entry.getValue()));
                            } else if (ATTR_VAL_USED_SPACE_CAPACITY.endsWith(entry.getKey())) {
                                spaceInfo.setSpaceCapacityUsed(Long.valueOf(entry.getValue()));
                            }
                        }
                    }
                }
            } else {
                throw new CloudException(-4,
                        "response error:response.getStatus() =" + resp.getHttpStatus());
            }

            // Codes 6 and 102 mark the token disabled and query again by recursion, with the
            // result replacing the one parsed above. Trace: replies 6 and 6 raise count to 2. The
            // third call skips this branch and throws -4 at the next check, whatever it got, and
            // that exception passes up through the earlier calls.
            if ((resp.getCode() == 6 || resp.getCode() == 102) && count < MAXRTY_TIME) {
                BackupLog.logError(TAG, "getEncryptFilesInCloud: accessToken is disable" + resp.getCode());
                count++;
                CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
                spaceInfo = queryInfo(names);
            }

            if (count > 1) {
                BackupLog.logError(TAG, "getEncryptFilesInCloud: accessToken is disable,has retry 2 times");
                count = 0;
                throw new CloudException(-4,
                        "accessToken is disable");
            }
            // Reset on each normal exit, so the next caller starts with the full retry allowance.
            count = 0;
        }
        return spaceInfo;
    }

    /**
     * 云空间信息
     *
     */
    public static class SpaceInfo {
        /**
         * Each of the three values is left at 0 when the reply omits its key.
         */
        private long spaceCapacity;

        private long spaceCapacityExt;

        private long spaceCapacityUsed;

        /**
         * 获取云空间缺省容量
         *
         * @return 云空间缺省容量
         */
        public long getSpaceCapacity() {
            return spaceCapacity;
        }

        /**
         * 设置云空间缺省容量
         *
         * @param spaceCapacity 云空间缺省容量
         */
        public void setSpaceCapacity(long spaceCapacity) {
            this.spaceCapacity = spaceCapacity;
        }

        /**
         * 获取用户购买后增加的云空间容量
         *
         * @return 用户购买后增加的云空间容量
         */
        public long getSpaceCapacityExt() {
            return spaceCapacityExt;
        }

        /**
         * 设置用户购买后增加的云空间容量
         *
         * @param spaceCapacityExt 用户购买后增加的云空间容量
         */
        public void setSpaceCapacityExt(long spaceCapacityExt) {
            this.spaceCapacityExt = spaceCapacityExt;
        }

        /**
         * 获取购买后用户已使用的空间总容量
         *
         * @return 购买后用户已使用的空间总容量
         */
        public long getSpaceCapacityUsed() {
            return spaceCapacityUsed;
        }

        /**
         * 设置购买后用户已使用的空间总容量
         *
         * @param spaceCapacityUsed 购买后用户已使用的空间总容量
         */
        public void setSpaceCapacityUsed(long spaceCapacityUsed) {
            this.spaceCapacityUsed = spaceCapacityUsed;
        }
    }
}
