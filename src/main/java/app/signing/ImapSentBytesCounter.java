/*
 * Gives the owning ImapClient's sent-byte count for a selected item as that item's handle.
 */
package app.signing;

final class ImapSentBytesCounter implements HandleProvider {
    private final ImapClient owner;

    public ImapSentBytesCounter(ImapClient client) {
        owner = client;
    }

    @Override
    public final long getHandle(Object selectedItem)  {
        return owner.getSentBytes(selectedItem);
    }
}
