package app.signing;

/**
 * Reports the component's total received bytes to a HandleProvider consumer.
 */
final class ReceivedBytesCounter4 implements HandleProvider {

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
