/*
 * Callback that receives a boxed Boolean result, so the result may be null.
 */
package app.callback;

public interface BooleanCallback {
    void onResult(Boolean result);
}
