/*
 * Checked exception that carries only a caller-supplied message, with a fixed serialization id.
 */
package c.c.c.error;

public class DataException extends Exception {
    public static final long serialVersionUID = 121871724086170348L;

    public DataException(String msg) {
        super(msg);
    }
}
