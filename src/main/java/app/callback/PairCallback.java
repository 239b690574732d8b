/*
 * Callback that reports two int values together whenever the pair changes.
 */
package app.callback;

public interface PairCallback {
    void onPairChanged(int left, int right);
}
