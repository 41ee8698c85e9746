package app.signing;

/**
 * Relays TLS certificate validation to the owning signer; the boolean array carries the reply back
 * out.
 */
final class SignerTLSCertValidateForwarder implements TLSCertValidateListener {
    public SignerTLSCertValidateForwarder(CadesSigner2 owner) { this.owner = owner; }
    @Override public final void fireTLSCertValidate(java.lang.String param1, java.lang.String param2, boolean[] param3) { owner.forwardTLSCertValidate(param1, param2, param3); }
    private final CadesSigner2 owner;
}
