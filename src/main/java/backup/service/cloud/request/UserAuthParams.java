package backup.service.cloud.request;

/**
 * What a sign-in to the cloud needs: the builder type, the user, the account's token and the
 * device.
 */
public class UserAuthParams {
    /**
     * CloudThread.getBuilder uses this as the builder key, and the request stores it as userId.
     */
    public final int type;

    public final String userId;

    public final String authInfo;

    public final String authExtra;

    public UserAuthParams(int type, String userId, String authInfo, String authExtra) {
        this.type = type;
        this.userId = userId;
        this.authInfo = authInfo;
        this.authExtra = authExtra;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getAuthExtra() {
        return authExtra;
    }
}
