/*
 * Relays TLS shutdown state callbacks, with the remote host, to the verifier's forwardTLSShutdown,
 * the non-Alt method.
 */
package app.signing;

final class VerifierTLSShutdownStateForwarder implements TLSShutdownStateListener {
    public VerifierTLSShutdownStateForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSShutdown(java.lang.String remoteHost) { owner.forwardTLSShutdown(remoteHost); }
    private final CAdESVerifier owner;
}
