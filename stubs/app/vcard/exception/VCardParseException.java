/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): a vCard text that cannot be read.
 */
package app.vcard.exception;

public class VCardParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public VCardParseException(String message) {
        super(message);
    }
}
