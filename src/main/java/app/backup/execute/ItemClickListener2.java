package app.backup.execute;

import android.view.View;

/**
 * Root-row click handler. It forwards to the adapter's callback, which must be set before any
 * click.
 */
public class ItemClickListener2 implements View.OnClickListener{

    public final int position;
    public final RestoreGridAdapter adapter;

    public ItemClickListener2(RestoreGridAdapter restoreGridAdapter, int i) {
        this.adapter = restoreGridAdapter;
        this.position = i;
    }
    @Override
    public void onClick(View view) {
        adapter.itemClickCallback.onItemClick(view, position);
    }
}
