/*
 * Relays TLS certificate validation callbacks to the verifier's forwardTLSCertValidate, passing
 * the valid array itself so the verifier's stored value reaches the caller.
 */
package app.signing;

final class VerifierTLSCertValidateForwarder implements TLSCertValidateListener {
    public VerifierTLSCertValidateForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSCertValidate(java.lang.String hostName, java.lang.String serverCert, boolean[] valid) { owner.forwardTLSCertValidate(hostName, serverCert, valid); }
    private final CAdESVerifier owner;
}
