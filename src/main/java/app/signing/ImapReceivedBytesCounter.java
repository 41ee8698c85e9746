package app.signing;

/**
 * Same as ImapSentBytesCounter but keyed by received bytes.
 */
final class ImapReceivedBytesCounter implements HandleProvider {
    private final ImapClient owner;

    /**
     * Each getHandle call asks the client again; no count is kept here.
     */
    public ImapReceivedBytesCounter(ImapClient client) {
        owner = client;
    }

    /**
     * Key source that uses the owner's received byte count for an item.
     */
    @Override
    public final long getHandle(Object selectedItem)  {
        return owner.getReceivedBytes(selectedItem);
    }
}
