package app.signing;

/**
 * Key source that uses the owner's sent byte count for an item.
 */
final class KeyMapperFirst implements HandleProvider {
    private final ImapClient owner;

    public KeyMapperFirst(ImapClient owner2) {
        owner = owner2;
    }

    @Override
    public final long getHandle(Object selectedItem)  {
        return owner.getSentBytes(selectedItem);
    }
}
