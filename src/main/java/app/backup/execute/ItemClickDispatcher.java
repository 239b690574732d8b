/*
 * Whole-row click handler that reads the adapter's itemClickCallback at click time, so a callback
 * set after binding still receives the click; with no callback set, the click is ignored.
 */
package app.backup.execute;

import android.view.View;

/**
 * item点击监听事件
 */
public class ItemClickDispatcher implements View.OnClickListener {
    public final BackupGridModuleAdapter owner;
    public final int position;

    public ItemClickDispatcher(final BackupGridModuleAdapter aOwner, int pos) {
        this.owner = aOwner;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        ItemClickCallback itemClickCallback = owner.itemClickCallback;
        if (itemClickCallback != null) {
            itemClickCallback.onItemClick(v, position);
        }
    }
}
