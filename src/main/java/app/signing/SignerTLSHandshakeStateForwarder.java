/*
 * Relays TLS handshake callbacks to the signing engine's forwardTLSHandshake, passing the abort
 * array itself rather than a copy.
 */
package app.signing;

final class SignerTLSHandshakeStateForwarder implements TLSHandshakeStateListener {
    public SignerTLSHandshakeStateForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireTLSHandshake(java.lang.String remoteHost, boolean[] abort) { owner.forwardTLSHandshake(remoteHost, abort); }
    private final CadesSigningEngine owner;
}
