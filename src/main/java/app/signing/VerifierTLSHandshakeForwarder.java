/*
 * Relays TLS handshake callbacks to the verifier's forwardTLSHandshakeAlt, passing the abort array
 * as the same object.
 */
package app.signing;

final class VerifierTLSHandshakeForwarder implements TLSHandshakeListener {
    public VerifierTLSHandshakeForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSHandshake(java.lang.String remoteHost, boolean[] abort) { owner.forwardTLSHandshakeAlt(remoteHost, abort); }
    private final CAdESVerifier owner;
}
