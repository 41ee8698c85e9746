package app.signing;

/**
 * List of MailMessageEntry items; createEmpty returns the same list type so copies keep the factory.
 */
public class MailMessageFactory extends BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new MailMessageFactory();
    }

    @Override
    public Item createItem() {
        return new MailMessageEntry();
    }

}
