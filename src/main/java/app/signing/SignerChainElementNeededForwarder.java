/*
 * Relays each chain element needed callback to the signing engine's forwardChainElementNeeded,
 * with the kind and both RDN strings unchanged.
 */
package app.signing;

final class SignerChainElementNeededForwarder implements ChainElementNeededListener {
    public SignerChainElementNeededForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireChainElementNeeded(int kind, java.lang.String certRDN, java.lang.String caCertRDN) { owner.forwardChainElementNeeded(kind, certRDN, caCertRDN); }
    private final CadesSigningEngine owner;
}
