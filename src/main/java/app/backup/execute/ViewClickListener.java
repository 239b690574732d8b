/*
 * Click listener storing a view and position at construction; on click it forwards those stored
 * values, not the clicked view, to the fragment's onItemViewClick.
 */
package app.backup.execute;

import android.view.View;

public class ViewClickListener implements View.OnClickListener {
    public final ModuleListAdapter owner;
    public final View view;
    public final int position;

    public ViewClickListener(ModuleListAdapter owner, View view, int position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onItemViewClick(this.view, this.position);
    }
}
