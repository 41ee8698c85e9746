/*
 * Relays chain element needed callbacks, with the kind and both RDN strings, to the verifier's
 * reportChainElementNeededAlt unchanged.
 */
package app.signing;

final class VerifierChainElementNeededForwarder implements ChainElementNeededListener {
    public VerifierChainElementNeededForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainElementNeeded(int kind, java.lang.String certRDN, java.lang.String caCertRDN) { owner.reportChainElementNeededAlt(kind, certRDN, caCertRDN); }
    private final CAdESVerifier owner;
}
