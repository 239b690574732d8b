/*
 * Exposes the value of UrlConfigUtils.getUpdateUrl() as a constant fixed at class initialization.
 */
package com.huawei.android.update;

import com.huawei.android.backup.share.UrlConfigUtils;

public class UpdateConstants {

   public static final String BACKUP_ID = UrlConfigUtils.getUpdateUrl();
}
