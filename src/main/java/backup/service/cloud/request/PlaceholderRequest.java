/*
 * Declares an empty class with only a no-argument constructor.
 */
package backup.service.cloud.request;

public class PlaceholderRequest {
    public PlaceholderRequest() {
    }
}
