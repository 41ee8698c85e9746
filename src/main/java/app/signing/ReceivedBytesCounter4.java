package app.signing;

/**
 * Reports the component's total received bytes to a ByteCounter consumer.
 */
final class ReceivedBytesCounter4 implements ByteCounter {

    private final SmtpComponent component;

    public ReceivedBytesCounter4(SmtpComponent component) {
        super();
        this.component = component;
    }

    @Override
    public final long getHandle(Object sender) {
        return this.component.countReceived(sender);
    }
}
