package app.signing;

/**
 * Reports the component's total sent bytes to a HandleProvider consumer.
 */
final class SmtpSentBytesCounter implements HandleProvider {

    private final SmtpComponent component;

    public SmtpSentBytesCounter(SmtpComponent component) {
        super();
        this.component = component;
    }

    @Override
    public final long getHandle(Object sender) {
        // The sender is handed through unread; the component decides what it counts.
        return this.component.countSent(sender);
    }
}
