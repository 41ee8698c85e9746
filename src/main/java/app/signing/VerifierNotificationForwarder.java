package app.signing;

/**
 * Notifications go to forwardCertNeeded, so every notification is handled as a certificate
 * request.
 */
final class VerifierNotificationForwarder implements NotificationListener {
    public VerifierNotificationForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireNotification(java.lang.String param1, java.lang.String param2) { owner.forwardCertNeeded(param1, param2); }
    private final CAdESVerifier owner;
}
