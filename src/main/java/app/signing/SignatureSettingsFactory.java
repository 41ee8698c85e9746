package app.signing;

/**
 * List of MailSecurityOptions items; createEmpty returns the same list type.
 */
public class SignatureSettingsFactory extends BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new SignatureSettingsFactory();
    }

    @Override
    public Item createItem() {
        return new MailSecurityOptions();
    }

}
