package app.signing;

/**
 * Relays a request for a TLS client certificate to the owning signer.
 */
final class SignerTLSCertNeededForwarder implements TLSCertNeededListener {
    public SignerTLSCertNeededForwarder(CadesSigner2 owner) { this.owner = owner; }
    @Override public final void fireTLSCertNeeded(java.lang.String param1, java.lang.String param2) { owner.forwardTLSCertNeeded(param1, param2); }
    private final CadesSigner2 owner;
}
