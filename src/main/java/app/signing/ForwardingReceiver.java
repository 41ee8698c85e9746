/*
 * Adapts a PdfSigner to ObjectSink by passing each consumed value to its notifyAttached.
 */
package app.signing;

final class ForwardingReceiver implements ObjectSink {

    private final PdfSigner target;

    public ForwardingReceiver(PdfSigner target) {
        this.target = target;
    }

    @Override
    public final void consume(Object value) {
        target.notifyAttached(value);
    }
}
