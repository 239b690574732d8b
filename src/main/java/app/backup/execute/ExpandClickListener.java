/*
 * Click handler that keeps one row's position and item view and, when clicked, hands both to the
 * restore grid adapter's fragment through onItemClickWithView.
 */
package app.backup.execute;

import android.view.View;

public class ExpandClickListener implements View.OnClickListener {

    public final int position;
    public final View itemView;
    public final RestoreGridAdapter adapter;

    public ExpandClickListener(RestoreGridAdapter adapter, View itemView, int position) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        RestoreGridAdapter.getFragment(adapter).onItemClickWithView(itemView, position);
    }
}
