package app.signing;

/**
 * Same as KeyMapperFirst but keyed by received bytes.
 */
final class KeyMapperSecond implements HandleProvider {
    private final ImapClient owner;

    public KeyMapperSecond(ImapClient owner2) {
        owner = owner2;
    }

    /**
     * Key source that uses the owner's received byte count for an item.
     */
    @Override
    public final long getHandle(Object selectedItem)  {
        return owner.getReceivedBytes(selectedItem);
    }
}
