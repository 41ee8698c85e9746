package app.signing;

import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Applies the connection settings and, when enabled, the HTTP proxy settings
 * to an HTTPS client.
 */
public class ProxyConfigurer {

    /**
     * Configures {@code configurer} through
     * {@link ClientConfigurator#configureSimpleClient}, then turns the HTTP
     * proxy on when {@code auth} is enabled and its proxy type is 4; otherwise
     * every proxy property is cleared and proxy authentication is set to 0.
     */
    public static void configureHttpProxy(
            TElHTTPSClient configurer,
            ConnectionOptions options,
            AuthSettings auth,
            SslSettings ssl) {
        ClientConfigurator.configureSimpleClient(configurer, options, auth, ssl);
        // Proxy mode needs auth present, its isUseProxy() true and getProxyTypeCode() equal to 4; any
        // other combination takes the clearing branch.
        boolean useProxy = auth != null && auth.isUseProxy()
                && auth.getProxyTypeCode() == 4;
        configurer.setUseHTTPProxy(useProxy);
        if (useProxy) {
            configurer.setHTTPProxyUsername(auth.getUsername());
            configurer.setHTTPProxyPassword(auth.getPassword());
            configurer.setHTTPProxyHost(auth.getServer());
            configurer.setHTTPProxyPort(auth.getPort());
            configurer.getHTTPProxyRequestHeaders().setText(auth.getRequestHeaders());
        } else {
            configurer.setHTTPProxyUsername("");
            configurer.setHTTPProxyPassword("");
            configurer.setHTTPProxyHost("");
            configurer.setHTTPProxyPort(0);
            configurer.getHTTPProxyRequestHeaders().setText("");
        }
        // Authentication comes from auth only in proxy mode; otherwise it is 0, matching the
        // cleared credentials.
        configurer.setHTTPProxyAuthentication(
                useProxy ? auth.getAuthType() : 0);
    }
}
