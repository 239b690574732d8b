/*
 * Callbacks reporting when a service connection is established or lost.
 */
package app.power;

public interface ServiceListener {

    void onServiceConnected();
    void onServiceDisconnected();
}
