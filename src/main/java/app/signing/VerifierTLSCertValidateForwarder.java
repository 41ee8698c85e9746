package app.signing;

/**
 * Relays TLS certificate validation to the verifier; the boolean array carries the reply.
 */
final class VerifierTLSCertValidateForwarder implements TLSCertValidateListener {
    public VerifierTLSCertValidateForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSCertValidate(java.lang.String param1, java.lang.String param2, boolean[] param3) { owner.forwardTLSCertValidate(param1, param2, param3); }
    private final CAdESVerifier owner;
}
