package app.signing;

/**
 * Relays TLS establishment to the verifier's Alt handler, separate from the session variant.
 */
final class VerifierTLSEstablishedForwarder implements TLSEstablishedListener {
    public VerifierTLSEstablishedForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSEstablished(java.lang.String param1, java.lang.String param2, java.lang.String param3, byte[] param4, boolean[] param5) { owner.onOptionBytesAlt(param1, param2, param3, param4, param5); }
    private final CAdESVerifier owner;
}
