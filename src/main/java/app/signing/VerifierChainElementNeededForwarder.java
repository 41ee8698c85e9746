package app.signing;

/**
 * Relays a need for a missing chain element to the verifier, passing the int kind unchanged.
 */
final class VerifierChainElementNeededForwarder implements ChainElementNeededListener {
    public VerifierChainElementNeededForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainElementNeeded(int index, java.lang.String certAuthority, java.lang.String certSubject) { owner.reportChainElementNeededAlt(index, certAuthority, certSubject); }
    private final CAdESVerifier owner;
}
