/*
 * Relays the TLS shutdown callback, with the remote host unchanged, to the signing engine's
 * reportTLSShutdownRelay.
 */
package app.signing;

final class SignerTLSShutdownStateForwarder implements TLSShutdownStateListener {
    public SignerTLSShutdownStateForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireTLSShutdown(java.lang.String remoteHost) { owner.reportTLSShutdownRelay(remoteHost); }
    private final CadesSigningEngine owner;
}
