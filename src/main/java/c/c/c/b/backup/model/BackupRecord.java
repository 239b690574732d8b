/*
 * Holds one backed-up entry (key, value, enabled flag, label and tag) and writes it out as a
 * single semicolon-joined line, while its natural order sorts records by key.
 */
package c.c.c.b.backup.model;

import android.text.TextUtils;

public class BackupRecord implements Comparable<BackupRecord> {
    /*
     * serialize() joins these fields as key;value;enabled;label;tag.
     * */
    public String key;
    public String value;
    public String label;
    public String tag;

    public boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    /**
     * Equality and hashing stay those of Object, so two records with the same fields are still
     * distinct entries in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Serialization of one object to a string.
     */
    public String serialize() {
        // Empty label or tag are written as "0". For example, key "a", value "b", enabled true,
        // label null and tag "x" give "a;b;1;0;x".
        String stringEnd = enabled ? "1" : "0";
        String stringMid = TextUtils.isEmpty(label) ? "0" : label;
        String stringHigh = TextUtils.isEmpty(tag) ? "0" : tag;
        String holder = new StringBuilder(key).append(';').append(value)
                .append(';').append(stringEnd).append(';')
                .append(stringMid).append(';').append(stringHigh)
                .toString();
        return holder;
    }

    @Override
    public int compareTo(BackupRecord backupRecord) {
        String key1 = key;
        String key2 = backupRecord.key;

        // A record with a null key compares as equal to any other record, so a sort leaves such
        // records unordered against the rest.
        if (key1 == null || key2 == null) {
            return 0;
        }
        return key1.compareTo(key2);
    }
}
