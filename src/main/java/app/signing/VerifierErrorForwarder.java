/*
 * Relays each error callback's code and message to the verifier's reportErrorAlt unchanged.
 */
package app.signing;

final class VerifierErrorForwarder implements ErrorListener {
    public VerifierErrorForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireError(int errorCode, java.lang.String message) { owner.reportErrorAlt(errorCode, message); }
    private final CAdESVerifier owner;
}
