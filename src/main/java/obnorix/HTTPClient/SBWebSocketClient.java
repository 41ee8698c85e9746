/*
 * Holds message texts for a wrong control type and for an unsupported server-requested protocol or
 * extension.
 */
package obnorix.HTTPClient;

public final class SBWebSocketClient {
    static final String SWrongControl = "Wrong control type. Must be an instance of TElSSLClient.";
    static final String SOptionNotFound = "Server requested unsupported protocol or extension";
}
