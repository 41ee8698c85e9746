/*
 * Relays the TLS established with session callback to the signing engine's forwardTLSEstablished,
 * passing the abort array itself so values the engine stores reach the caller.
 */
package app.signing;

final class SignerTLSEstablishedWithSessionForwarder implements TLSEstablishedWithSessionListener {
    public SignerTLSEstablishedWithSessionForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireTLSEstablished(java.lang.String remoteHost, java.lang.String protocolVersion, java.lang.String ciphersuite, byte[] connectionId, boolean[] abort) { owner.forwardTLSEstablished(remoteHost, protocolVersion, ciphersuite, connectionId, abort); }
    private final CadesSigningEngine owner;
}
