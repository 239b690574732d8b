/*
 * Holds the runtime permissions that the permission request activity checks and requests.
 */
package com.huawei.android.selfupdate.permission;

public class PermissionConstants {

    public static final class RequiredPermissions {

        public static final String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};


    }
}
