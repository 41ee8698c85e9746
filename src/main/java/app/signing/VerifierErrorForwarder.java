package app.signing;

/**
 * Relays error code and message to the owning verifier.
 */
final class VerifierErrorForwarder implements ErrorListener {
    public VerifierErrorForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireError(int param1, java.lang.String param2) { owner.reportErrorAlt(param1, param2); }
    private final CAdESVerifier owner;
}
