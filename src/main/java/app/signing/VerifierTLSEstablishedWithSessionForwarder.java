package app.signing;

/**
 * Relays TLS establishment with session data to the verifier's non-Alt handler.
 */
final class VerifierTLSEstablishedWithSessionForwarder implements TLSEstablishedWithSessionListener {
    public VerifierTLSEstablishedWithSessionForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSEstablished(java.lang.String param1, java.lang.String param2, java.lang.String param3, byte[] param4, boolean[] param5) { owner.forwardTLSEstablished(param1, param2, param3, param4, param5); }
    private final CAdESVerifier owner;
}
