/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): the
 * failure of a PDU load, parse or persist.
 */
package app.thirdparty.android.mms.backup.common.format.record;

public class MmsException extends Exception {
    public MmsException(String message) {
        super(message);
    }

    public MmsException(String message, Throwable cause) {
        super(message, cause);
    }
}
