package backup.service.cloud.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * class CloudException
 *
 * <p>Unchecked: the cloud services catch it around calls that declare nothing.
 */
public class CloudException extends RuntimeException {
    public static final long serialVersionUID = 1L;

    /**
     * The request handleException switches read this; -11 makes every request send no message.
     */
    public int errorCode;

    /**
     * Extra facts about the failure, such as the server address, sent on with the exception.
     */
    public final Map<String, String> extras = new HashMap<String, String>();

    public CloudException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public void set(String key, String value) {
        extras.put(key, value);
    }
}
