/*
 * Callback that receives the clicked view and its row position.
 */
package app.backup.execute;

import android.view.View;

public interface ItemClickCallback{

    void onItemClick(View view, int position);
}
