package app.backup.list;

import android.view.View;

/**
 * Special click listener for {@link RestoreAppListAdapter}.
 */
public class RestoreAppListClickListener implements View.OnClickListener {
    /**
     * Holds the position fixed at creation; a click calls toggleItem on the RestoreAppListAdapter
     * target.
     */
    public final int position;
    public final RestoreAppListAdapter target;

    public RestoreAppListClickListener(final RestoreAppListAdapter target, final int position) {
        this.target = target;
        this.position = position;

    }

    @Override
    public void onClick(final View view) {
        target.toggleItem(position);
    }
}
