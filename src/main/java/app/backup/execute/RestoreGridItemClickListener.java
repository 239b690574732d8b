/*
 * Row click handler that passes the clicked view and its stored position to the adapter's
 * itemClickCallback. The callback must be set before any row is clicked.
 */
package app.backup.execute;

import android.view.View;

public class RestoreGridItemClickListener implements View.OnClickListener{

    public final int position;
    public final RestoreGridAdapter adapter;

    public RestoreGridItemClickListener(RestoreGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        adapter.itemClickCallback.onItemClick(view, position);
    }
}
