/*
 * Declares an empty interface with no methods or constants.
 */
package app.backup.execute;

public interface GridCallback {

}
