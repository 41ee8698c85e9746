package app.signing;

/**
 * Passes TLS-established events, with host, version, cipher suite, hash and the abort out array,
 * on to forwardTLSEstablishedCopy of the given AuthenticodeSigner.
 */
final class VerifyBytesAdapter implements TLSEstablishedListener {
    private final AuthenticodeSigner target;


    public VerifyBytesAdapter(AuthenticodeSigner target) {
        this.target = target;
    }


    @Override
    public final void fireTLSEstablished(String host, String version, String cipherSuite,
                                         byte[] hash, boolean[] abort) {
        target.forwardTLSEstablishedCopy(host, version, cipherSuite, hash, abort);
    }
}
