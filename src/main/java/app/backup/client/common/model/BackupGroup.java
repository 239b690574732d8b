/*
 * Groups named items under a module id, keeping item names and their integer values in two
 * parallel lists that addItem fills together, so index i matches in both. Only the two-argument
 * constructor creates the lists. With the versioned constructor they stay null, addItem does
 * nothing, and the getters fall back to -1, an empty string or a count of 0.
 */
package app.backup.client.common.model;

import java.util.ArrayList;
import java.util.List;

public class BackupGroup {
    public String displayName;
    public List<String> items;
    public List<Integer> itemValues;
    public String moduleId;
    public int version;

    public BackupGroup(String moduleId, String displayName) {
        this.moduleId = moduleId;
        this.displayName = displayName;
        this.items = new ArrayList();
        this.itemValues = new ArrayList();
    }

    public BackupGroup(String moduleId, String displayName, int version) {
        this.moduleId = moduleId;
        this.displayName = displayName;
        this.version = version;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getVersion() {
        return this.version;
    }

    public void addItem(String itemName, int ic) {
        if (!(this.itemValues == null || this.items == null)) {
            this.itemValues.add(Integer.valueOf(ic));
            this.items.add(itemName);
        }
    }

    public List<String> getItems() {
        return this.items;
    }

    public int getItemValue(int which) {
        // An index out of range returns -1 instead of throwing, for example 3 in a two-item group,
        // or -1.
        if (this.itemValues == null || this.itemValues.size() <= which || which < 0) {
            return -1;
        }
        return this.itemValues.get(which).intValue();
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public String getItem(int which) {
        if (this.items == null || this.items.size() <= which || which < 0) {
            return "";
        }
        return this.items.get(which);
    }

    public boolean isNotWechatRecord() {
        return !"wechat_record".equals(this.moduleId);
    }
}
