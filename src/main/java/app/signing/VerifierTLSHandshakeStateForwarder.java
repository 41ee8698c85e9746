package app.signing;

/**
 * Relays handshake state events to the verifier's plain forwardTLSHandshake.
 */
final class VerifierTLSHandshakeStateForwarder implements TLSHandshakeStateListener {
    public VerifierTLSHandshakeStateForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSHandshake(java.lang.String param1, boolean[] param2) { owner.forwardTLSHandshake(param1, param2); }
    private final CAdESVerifier owner;
}
