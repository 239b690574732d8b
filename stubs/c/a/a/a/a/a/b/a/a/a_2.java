/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): a vCard text that cannot be read.
 */
package c.a.a.a.a.a.b.a.a;

public class a_2 extends Exception {
    private static final long serialVersionUID = 1L;

    public a_2(String message) {
        super(message);
    }
}
