package app.permission.ui;

/**
 * Empty marker class.
 */
public class AccessMarker {
    /**
     * Does nothing; the class holds no state.
     */
    public AccessMarker() {
    }
}
