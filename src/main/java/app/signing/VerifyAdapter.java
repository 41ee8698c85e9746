package app.signing;

/**
 * Passes TLS handshake events, including the allow out array, on to forwardTLSHandshakeCopy of the
 * given AuthenticodeSigner.
 */
final class VerifyAdapter implements TLSHandshakeListener {
    private final AuthenticodeSigner target;


    public VerifyAdapter(AuthenticodeSigner target) {
        this.target = target;
    }


    @Override
    public final void fireTLSHandshake(String serverName, boolean[] allow) {
        target.forwardTLSHandshakeCopy(serverName, allow);
    }
}
