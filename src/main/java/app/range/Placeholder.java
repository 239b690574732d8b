/*
 * Empty class with no fields or methods.
 */
package app.range;

public class Placeholder {
}
