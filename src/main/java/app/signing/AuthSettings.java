/*
 * Holds the connection and authentication settings for one item: server and port, credentials, an
 * authentication type, proxy and IPv6 flags, and request and response header and body strings.
 * Values are set and read through plain accessors. copyFrom duplicates every field from another
 * instance after the base Item copy, and newInstance lets a generic list create fresh ones.
 * setAuthType is the only setter that checks its argument, and getResponseBody depends on
 * proxyType as well as on its own field.
 */
package app.signing;

public class AuthSettings extends Item {

    public String server;
    public int port;
    public String username;
    public String password;
    public int authType;
    public String requestHeaders;
    public boolean useProxy;
    public String responseHeaders;
    public int proxyType;
    public boolean useIPv6;
    public String responseBody;

    /**
     * String fields start as empty strings rather than null, so the getters return "" on a fresh
     * object; port, authType and proxyType start at 0 and both flags at false.
     */
    public AuthSettings() {
        super();
        server = "";
        username = "";
        password = "";
        requestHeaders = "";
        responseHeaders = "";
        responseBody = "";
    }

    public String getServer() {
        return server;
    }

    public void setPort(int value) {
        port = value;
    }

    @Override
    public void copyFrom(Item item) {
        // The type is tested once, and the result is reused in every cast below. Any other Item
        // subclass, and also null because instanceof is false for it, is passed to
        // throwInvalidObjectType before the base copy runs.
        final boolean isAuthSettings = (item instanceof AuthSettings);
        if (!isAuthSettings) {
            CoreUtils.throwInvalidObjectType();
        }
        // Base state is copied first, then all eleven fields of this class are taken from the
        // source. Strings are shared by reference, which is harmless because Java strings are
        // immutable.
        super.copyFrom(item);
        this.server = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).server;
        this.port = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).port;
        this.username = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).username;
        this.password = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).password;
        this.authType = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).authType;
        this.requestHeaders = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).requestHeaders;
        this.useProxy = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).useProxy;
        this.responseHeaders = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).responseHeaders;
        this.proxyType = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).proxyType;
        this.useIPv6 = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).useIPv6;
        this.responseBody = (isAuthSettings ? (AuthSettings) item : (AuthSettings) null).responseBody;
    }

    public void setServer(String value) {
        server = value;
    }

    public void setUseProxy(boolean value) {
        useProxy = value;
    }

    @Override
    public Item newInstance() {
        return new AuthSettings();
    }

    /**
     * Only the codes 0 to 3 are accepted, and each is stored unchanged; for example 2 sets
     * authType to 2. A value such as 4 or -1 never assigns the field and goes to throwIntError
     * instead.
     */
    public void setAuthType(int value) {
        switch (value) {
            case 3:
                authType = 3;
                break;
            case 2:
                authType = 2;
                break;
            case 1:
                authType = 1;
                break;
            case 0:
                authType = 0;
                break;
            default:
                CoreUtils.throwIntError(1048580, "Unsupported authentication type");
                break;
        }
    }

    public void setUsername(String value) {
        username = value;
    }

    public void setUseIPv6(boolean value) {
        useIPv6 = value;
    }

    public int getPort() {
        return port;
    }

    public void setProxyType(int value) {
        proxyType = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public String getUsername() {
        return username;
    }

    public void setRequestHeaders(String value) {
        requestHeaders = value;
    }

    public String getPassword() {
        return password;
    }

    public void setResponseHeaders(String value) {
        responseHeaders = value;
    }

    public int getAuthType() {
        return authType;
    }

    public void setResponseBody(String value) {
        responseBody = value;
    }

    /**
     * Reads the same authType field as getAuthType, so the two getters always agree.
     */
    public int getAuthTypeCode() {
        return authType;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Reads the same proxyType field as getProxyType.
     */
    public int getProxyTypeCode() {
        return proxyType;
    }

    public int getProxyType() {
        return proxyType;
    }

    public boolean isUseIPv6() {
        return useIPv6;
    }

    public String getResponseBody() {
        // When proxyType is 3 the response body is reported as empty, whatever is stored.
        if (proxyType == 3) {
            return "";
        }
        return responseBody;
    }

}
