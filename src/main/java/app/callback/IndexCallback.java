/*
 * Callback that reports a single picked position as an int index.
 */
package app.callback;

public interface IndexCallback {
    void onIndexPicked(int position);
}
