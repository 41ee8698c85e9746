package app.signing;

/**
 * Relays TLS handshake events to the signer; the boolean array carries its reply back.
 */
final class SignerTLSHandshakeStateForwarder implements TLSHandshakeStateListener {
    public SignerTLSHandshakeStateForwarder(CadesSigner2 owner) { this.owner = owner; }
    @Override public final void fireTLSHandshake(java.lang.String param1, boolean[] param2) { owner.forwardTLSHandshake(param1, param2); }
    private final CadesSigner2 owner;
}
