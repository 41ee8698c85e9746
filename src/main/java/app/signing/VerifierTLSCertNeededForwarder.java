/*
 * Relays TLS certificate needed callbacks, with host name and issuer list, to the verifier's
 * forwardTLSCertNeeded unchanged.
 */
package app.signing;

final class VerifierTLSCertNeededForwarder implements TLSCertNeededListener {
    public VerifierTLSCertNeededForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSCertNeeded(java.lang.String hostName, java.lang.String issuerList) { owner.forwardTLSCertNeeded(hostName, issuerList); }
    private final CAdESVerifier owner;
}
