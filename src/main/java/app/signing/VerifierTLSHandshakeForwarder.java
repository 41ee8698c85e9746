package app.signing;

/**
 * Relays handshake events to the verifier's Alt handler, not forwardTLSHandshake.
 */
final class VerifierTLSHandshakeForwarder implements TLSHandshakeListener {
    public VerifierTLSHandshakeForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSHandshake(java.lang.String param1, boolean[] param2) { owner.forwardTLSHandshakeAlt(param1, param2); }
    private final CAdESVerifier owner;
}
