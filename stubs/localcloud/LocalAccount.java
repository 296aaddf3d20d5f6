package localcloud;

/**
 * Stand-in (not the real service): the one local test account that the sign-in stand-ins
 * (Google Sign-In, MSAL) sign in, and the access tokens they hand out, which the local Drive and
 * Graph servers accept.
 */
public final class LocalAccount {
    public static final String EMAIL = "test.user@example.com";
    public static final String DISPLAY_NAME = "Test User";
    public static final String GOOGLE_TOKEN = "local-google-access-token";
    public static final String MICROSOFT_TOKEN = "local-graph-access-token";

    private LocalAccount() {}
}
