package app.signing;

/**
 * Reports the component's total sent bytes to a HandleProvider consumer.
 */
final class SentBytesCounter4 implements HandleProvider {

    private final SmtpComponent component;

    public SentBytesCounter4(SmtpComponent component) {
        super();
        this.component = component;
    }

    @Override
    public final long getHandle(Object sender) {
        return this.component.countSent(sender);
    }
}
