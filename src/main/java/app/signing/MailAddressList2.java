package app.signing;

/**
 * List whose items are MailAddress2 instances.
 */
public class MailAddressList2 extends app.signing.BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new MailAddressList2();
    }

    protected MailAddress2 addressAt(int index) {
        // The cast holds as long as items come from createItem().
        return (MailAddress2)fetch(index);
    }

    @Override
    public Item createItem() {
        return new MailAddress2();
    }

    public MailAddress2 getMailAddress(int index) {
        return addressAt(index);
    }

}
