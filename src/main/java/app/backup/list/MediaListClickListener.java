package app.backup.list;

import android.view.View;

/**
 * Special click listener for {@link AppListAdapter2}.
 */
public class MediaListClickListener implements View.OnClickListener {
    /**
     * Holds the position fixed at creation; a click calls toggleItem on the AppListAdapter2
     * target.
     */
    public final int position;
    public final AppListAdapter2 target;

    public MediaListClickListener(final AppListAdapter2 target, final int position) {
        this.target = target;
        this.position = position;

    }

    @Override
    public void onClick(final View view) {
        target.toggleItem(position);
    }
}
