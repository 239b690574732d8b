/*
 * Check box click handler that asks the restore grid fragment to select the row at the position
 * captured when the listener was bound.
 */
package app.backup.execute;

import android.view.View;

public class SelectClickListener implements View.OnClickListener {

    public final int position;
    public final RestoreGridAdapter adapter;

    public SelectClickListener(RestoreGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        RestoreGridAdapter.getFragment(adapter).selectItem(position);
    }
}
