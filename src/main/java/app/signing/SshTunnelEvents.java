package app.signing;

/**
 * Callbacks for an SSH tunnel, including session, channel and assertion events.
 */
public interface SshTunnelEvents {

    void fireSessionEstablished(long sessionId, String client);

    void fireSessionClosed(long sessionId);

    void fireConnect(long channelId, String host, int serviceType);

    void fireDisconnect(long connectionId);

    /**
     * Boolean and string arrays in these events are one-element out-parameters filled by the
     * handler.
     */
    void fireAccept(String client, int connectionType, boolean[] available);

    void fireVerifyCredentials(long sessionId, String task, String service, String url, boolean[] resultCode);

    void fireNotification(String eventType, String details);

    void fireError(int errorCode, String errorMessage);

    void fireAssertionCreated(long id, int clientId, String domain, String[] assertion);

    void fireAssertionReceived(long sessionId, int statusCode, String[] assertionData);

    void fireMetadataRequest(long connectionId, String[] metadata);

}
