package app.signing;

/**
 * List whose items are MailMessage2 instances.
 */
public class MailMessageList2 extends app.signing.BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new MailMessageList2();
    }

    protected MailMessage2 messageAt(int index) {
        // The cast holds for items made by createItem().
        return (MailMessage2)fetch(index);
    }

    @Override
    public Item createItem() {
        return new MailMessage2();
    }

}
