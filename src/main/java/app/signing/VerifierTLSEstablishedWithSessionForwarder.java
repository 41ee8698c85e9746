/*
 * Relays the TLS established with session callback to the verifier's forwardTLSEstablished, not
 * the Alt method, passing the abort array itself so stored values reach the caller.
 */
package app.signing;

final class VerifierTLSEstablishedWithSessionForwarder implements TLSEstablishedWithSessionListener {
    public VerifierTLSEstablishedWithSessionForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSEstablished(java.lang.String remoteHost, java.lang.String protocolVersion, java.lang.String ciphersuite, byte[] connectionId, boolean[] abort) { owner.forwardTLSEstablished(remoteHost, protocolVersion, ciphersuite, connectionId, abort); }
    private final CAdESVerifier owner;
}
