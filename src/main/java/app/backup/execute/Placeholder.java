/*
 * Declares an empty class; the ViewHolder constructor accepts an instance and ignores it.
 */
package app.backup.execute;

public class Placeholder {

}
