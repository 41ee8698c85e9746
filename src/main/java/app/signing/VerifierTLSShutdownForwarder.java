/*
 * Relays TLS shutdown callbacks, with the remote host, to the verifier's forwardTLSShutdownAlt
 * method.
 */
package app.signing;

final class VerifierTLSShutdownForwarder implements TLSShutdownListener {
    public VerifierTLSShutdownForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSShutdown(java.lang.String remoteHost) { owner.forwardTLSShutdownAlt(remoteHost); }
    private final CAdESVerifier owner;
}
