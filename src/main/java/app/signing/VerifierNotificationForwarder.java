/*
 * Relays notification callbacks, with severity and message, to the verifier's forwardCertNeeded
 * method unchanged.
 */
package app.signing;

final class VerifierNotificationForwarder implements NotificationListener {
    public VerifierNotificationForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireNotification(java.lang.String severity, java.lang.String message) { owner.forwardCertNeeded(severity, message); }
    private final CAdESVerifier owner;
}
