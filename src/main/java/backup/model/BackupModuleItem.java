/*
 * Describes one selectable backup module. Its id and item count are final, while name, title,
 * summary and the selected flag are public fields that callers may change.
 */
package backup.model;

public class BackupModuleItem {
    public final int itemId;
    public final int itemCount;
    public String itemName;
    public String itemSummary;
    public String itemTitle;
    public boolean itemSelected;

    public BackupModuleItem(int id, String name, String title, String summary, int count, boolean selected) {
        itemId = id;
        itemName = name;
        itemTitle = title;
        itemSummary = summary;
        itemCount = count;
        itemSelected = selected;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * The title and summary getters turn null into an empty string, so callers never get null from
     * them; getItemName does not do this.
     */
    public String getItemTitle() {
        return itemTitle == null ? "" : itemTitle;
    }

    public String getItemSummary() {
        return itemSummary == null ? "" : itemSummary;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isItemSelected() {
        return itemSelected;
    }
}
