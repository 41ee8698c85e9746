package app.signing;

/**
 * Produces empty SmtpExtensions items for collections of this record type.
 */
public class SmtpExtensionsFactory extends ItemList2 {

    @Override
    public ItemList2 createEmpty() {
        return new SmtpExtensionsFactory();
    }

    @Override
    public Item createItem() {
        return new SmtpExtensions();
    }
}
