package app.signing;

/**
 * Reports the component's total received bytes to a HandleProvider consumer.
 */
final class SmtpReceivedBytesCounter implements HandleProvider {

    private final SmtpComponent component;

    public SmtpReceivedBytesCounter(SmtpComponent component) {
        super();
        this.component = component;
    }

    @Override
    public final long getHandle(Object sender) {
        // Each call asks the component anew; the sender argument is passed through unchanged.
        return this.component.countReceived(sender);
    }
}
