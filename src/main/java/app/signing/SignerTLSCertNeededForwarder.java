/*
 * Relays TLS certificate needed callbacks, with host name and issuer list, to the signing engine's
 * forwardTLSCertNeeded unchanged.
 */
package app.signing;

final class SignerTLSCertNeededForwarder implements TLSCertNeededListener {
    public SignerTLSCertNeededForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireTLSCertNeeded(java.lang.String hostName, java.lang.String issuerList) { owner.forwardTLSCertNeeded(hostName, issuerList); }
    private final CadesSigningEngine owner;
}
