/*
 * Click listener that fixes one row position at creation and, on click, toggles both boxes of that
 * row through AppListAdapter.toggleItem.
 */
package app.backup.list;

import android.view.View;

/**
 * Special click listener for {@link AppListAdapter}.
 */
public class AppListClickListener implements View.OnClickListener {
    public final int position;
    public final AppListAdapter adapter;

    public AppListClickListener(AppListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;

    }

    @Override
    public void onClick(View view) {
        adapter.toggleItem(position);
    }
}
