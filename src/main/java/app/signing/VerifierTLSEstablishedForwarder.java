/*
 * Relays the plain TLS established callback to the verifier's forwardTLSEstablishedAlt, apart from
 * the with-session variant, and passes the abort array itself.
 */
package app.signing;

final class VerifierTLSEstablishedForwarder implements TLSEstablishedListener {
    public VerifierTLSEstablishedForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireTLSEstablished(java.lang.String remoteHost, java.lang.String protocolVersion, java.lang.String ciphersuite, byte[] connectionId, boolean[] abort) { owner.forwardTLSEstablishedAlt(remoteHost, protocolVersion, ciphersuite, connectionId, abort); }
    private final CAdESVerifier owner;
}
