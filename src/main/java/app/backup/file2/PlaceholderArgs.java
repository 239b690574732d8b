/*
 * Empty class with no members.
 */
package app.backup.file2;

public class PlaceholderArgs {
}
