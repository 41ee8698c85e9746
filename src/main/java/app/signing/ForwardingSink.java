/*
 * Passes each chain-element-needed callback unchanged to the delegate's
 * reportChainElementNeededAlt, with no state or logic of its own.
 */
package app.signing;

final class ForwardingSink implements ChainElementNeededListener {
    private final SignatureValidator delegate;

    public ForwardingSink(SignatureValidator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void fireChainElementNeeded(int kind, String certRDN, String caCertRDN) {
        delegate.reportChainElementNeededAlt(kind, certRDN, caCertRDN);
    }
}
