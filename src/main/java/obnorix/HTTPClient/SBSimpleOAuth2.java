/*
 * Gathers the error codes, message texts and built-in HTML pages of a simple OAuth2 client. There
 * is an error code for each failure step, a message string for each exception, and a set of pages
 * shown in the browser once authorization ends.
 */
package obnorix.HTTPClient;

public final class SBSimpleOAuth2 {
    /**
     * Every error code here equals the 0xa00 flag plus a number from 1 to 9; for example, 0xa06 =
     * 0xa00 + 6.
     */
    public static final short SB_SIMPLE_OAUTH2_ERROR_AUTH_NOT_STARTED = (short)0xa02;
    public static final short SB_SIMPLE_OAUTH2_ERROR_NO_HTTPS_CLIENT = (short)0xa01;
    public static final short SB_SIMPLE_OAUTH2_ERROR_INVALID_AUTH_CODE = (short)0xa03;
    public static final short SB_SIMPLE_OAUTH2_ERROR_AUTH_FAILED = (short)0xa04;
    public static final short SB_SIMPLE_OAUTH2_ERROR_NO_LAUNCH_BROWSER_HANDLER = (short)0xa05;
    public static final short SB_SIMPLE_OAUTH2_ERROR_TIMEOUT = (short)0xa06;
    public static final short SB_SIMPLE_OAUTH2_ERROR_CANCELLED = (short)0xa07;
    public static final short SB_SIMPLE_OAUTH2_ERROR_EXPIRED = (short)0xa08;
    public static final short SB_SIMPLE_OAUTH2_ERROR_INVALID_GRANT_TYPE = (short)0xa09;
    public static final short ERROR_OAUTH2_SIMPLE_ERROR_FLAG = (short)0xa00;
    static final String SAuthorizationNotStarted = "Authorization not started; call StartAuthorization() method first";
    static final String SHttpClientNotFound = "Property TElSimpleOAuth2Client.HTTPClient does not point to a transport component";
    /**
     * Format string with one %s slot, which takes the expiry time in UTC.
     */
    static final String SAccessTokenExpired = "Current access token has expired at %s (UTC)";
    static final String SNoLaunchBrowserHandler = "No TElSimpleOAuth2Client.OnLaunchBrowser event handler available";
    static final String SAuthorizationFailed = "Authorization failed";
    static final String SAuthorizationTimedOut = "Timeout exceeded while waiting for authorization code";
    static final String SAuthorizationCancelled = "The user has cancelled the autothorization process";
    static final String SEmptyCustomParamName = "Name of custom parameter must not be empty";
    static final String SInvalidGrantType = "Invalid or inappropriate grant type";
    static final String SEmptyAuthorizationCode = "Authorization code could not be empty";
    static final String SDefaultSuccessResponse = "<html><head><title>Authorization succeeded</title></head><body><center><h1 style=\"color:green\">Authorization succeeded</h1>Please close the tab or window</center></body></html>";
    static final String SDefaultFailureResponse = "<html><head><title>Authorization failed</title></head><body><center><h1 style=\"color:red\">Authorization failed</h1>Please close the tab or window</center></body></html>";
    /**
     * On load, the script turns the first "#" of the current URL into "?" and navigates there
     * after 500 ms. Values that arrived in the URL fragment, which browsers do not send, thus come
     * back as query parameters.
     */
    static final String SDefaultAnchorCatchPage = "<html><head><link rel=\"icon\" href=\"data:,\"></head><body><script>function sendAnchor() { var newurl = document.URL.replace(\"#\", \"?\"); setTimeout(() => { window.location.href = newurl; }, 500); } window.onload = sendAnchor;</script></body></html>";
}
