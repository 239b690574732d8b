/*
 * Holds one shared map from a key to a BackupGroup, reached through a single static instance.
 * addEntry creates a group the first time a package name is seen and adds a non-empty cache string
 * to it only once. putEntry only creates a group when the key is absent, so a later call with
 * another name or count leaves the existing group unchanged.
 */
package app.backup.execute;

import android.text.TextUtils;

import app.backup.client.common.model.BackupGroup;

import java.util.HashMap;
import java.util.Map;

public final class ModuleRegistry {
    public static ModuleRegistry instance = new ModuleRegistry();
    public Map<String, BackupGroup> entries = new HashMap<>();

    public static ModuleRegistry getInstance() {
        return instance;
    }

    public void addEntry(String pkgName, String label, String cacheData, int dataType) {
        BackupGroup group = entries.get(pkgName);
        if (group == null) {
            group = new BackupGroup(pkgName, label);
            entries.put(pkgName, group);
        }

        if (!TextUtils.isEmpty(cacheData) && !group.getItems().contains(cacheData)) {
            group.addItem(cacheData, dataType);
        }
    }

    public Map<String, BackupGroup> getEntries() {
        return entries;
    }

    public void putEntry(String key, String name, int count) {
        BackupGroup group = entries.get(key);
        if (group == null) {
            group = new BackupGroup(key, name, count);
            entries.put(key, group);
        }
    }

    public void clear() {
        if (entries.size() > 0) {
            entries.clear();
        }
    }
}
