/*
 * Relays TLS certificate validation callbacks to the signing engine, passing the valid array
 * itself so a value the engine stores in it reaches the caller.
 */
package app.signing;

final class SignerTLSCertValidateForwarder implements TLSCertValidateListener {
    public SignerTLSCertValidateForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireTLSCertValidate(java.lang.String hostName, java.lang.String serverCert, boolean[] valid) { owner.forwardTLSCertValidate(hostName, serverCert, valid); }
    private final CadesSigningEngine owner;
}
