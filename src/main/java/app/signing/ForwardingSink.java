package app.signing;

/**
 * Adapts one chain-element event onto SignatureValidator, adding no logic of its own.
 */
final class ForwardingSink implements ChainElementNeededListener {
    private final SignatureValidator delegate;

    public ForwardingSink(SignatureValidator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void fireChainElementNeeded(int index, String certType, String mode) {
        // Forwards the arguments unchanged; the Alt method must keep this exact parameter order.
        delegate.reportChainElementNeededAlt(index, certType, mode);
    }
}
