/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.KoBackup;

class PlaceholderHolder {
}
