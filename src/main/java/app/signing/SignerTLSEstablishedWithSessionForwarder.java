package app.signing;

/**
 * Relays TLS establishment with session data to the signer; the byte array and boolean array pass
 * through unchanged.
 */
final class SignerTLSEstablishedWithSessionForwarder implements TLSEstablishedWithSessionListener {
    public SignerTLSEstablishedWithSessionForwarder(CadesSigner2 owner) { this.owner = owner; }
    @Override public final void fireTLSEstablished(java.lang.String param1, java.lang.String param2, java.lang.String param3, byte[] param4, boolean[] param5) { owner.forwardTLSEstablished(param1, param2, param3, param4, param5); }
    private final CadesSigner2 owner;
}
