package app.signing;

/**
 * Relays a need for a missing chain element to the verifier, passing the int kind unchanged.
 */
final class VerifierChainElementNeededForwarder implements ChainElementNeededListener {
    public VerifierChainElementNeededForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainElementNeeded(int param1, java.lang.String param2, java.lang.String param3) { owner.reportChainElementNeededAlt(param1, param2, param3); }
    private final CAdESVerifier owner;
}
