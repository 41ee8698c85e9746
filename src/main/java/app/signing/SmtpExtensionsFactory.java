package app.signing;

/**
 * Produces empty SmtpExtensions items for collections of this record type.
 */
public class SmtpExtensionsFactory extends BaseNode {

    @Override
    public BaseNode createEmpty() {
        return new SmtpExtensionsFactory();
    }

    @Override
    public BaseRecord createItem() {
        return new SmtpExtensions();
    }
}
