package app.signing;

/**
 * Relays a need for a missing chain element to the signer, passing the int kind unchanged.
 */
final class SignerChainElementNeededForwarder implements ChainElementNeededListener {
    public SignerChainElementNeededForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireChainElementNeeded(int index, java.lang.String certAuthority, java.lang.String certSubject) { owner.forwardChainElementNeeded(index, certAuthority, certSubject); }
    private final CadesSigningEngine owner;
}
