/*
 * Click listener fixed to one ModuleListAdapter row: on click it passes that row's item and stored
 * position to the fragment's toggleItemChecked.
 */
package app.backup.execute;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    public final ModuleListAdapter owner;
    public final int position;

    public ItemClickListener(ModuleListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.toggleItemChecked(this.owner.getItem(this.position), this.position);
    }
}
