/*
 * Relays handshake state callbacks to the verifier's forwardTLSHandshake, the non-Alt method, with
 * the abort array itself.
 */
package app.signing;

final class VerifierTLSHandshakeStateForwarder implements TLSHandshakeStateListener {
    public VerifierTLSHandshakeStateForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSHandshake(java.lang.String remoteHost, boolean[] abort) { owner.forwardTLSHandshake(remoteHost, abort); }
    private final CAdESVerifier owner;
}
