package app.signing;

/**
 * List whose items are MailAddressEntry instances.
 */
public class MailAddressEntryList extends app.signing.BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new MailAddressEntryList();
    }

    protected MailAddressEntry addressAt(int index) {
        // The cast holds as long as items come from createItem().
        return (MailAddressEntry)fetch(index);
    }

    @Override
    public Item createItem() {
        // Every item created here is a MailAddressEntry, which is what addressAt's cast relies on.
        return new MailAddressEntry();
    }

    public MailAddressEntry getMailAddress(int index) {
        return addressAt(index);
    }

}
