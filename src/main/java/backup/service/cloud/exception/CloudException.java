package backup.service.cloud.exception;

/**
 * class CloudException
 *
 */
public class CloudException extends Exception {
    public static final long serialVersionUID = 1L;

    /**
     * The request handleException switches read this; -11 makes every request send no message.
     */
    public int errorCode;
}
