/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.android.backup.activity;

class PlaceholderHolder {
}
