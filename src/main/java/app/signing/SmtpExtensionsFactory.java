/*
 * Lists whose created items and empty copies are of these SMTP extension types.
 */
package app.signing;

public class SmtpExtensionsFactory extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new SmtpExtensionsFactory();
    }

    @Override
    public Item createItem() {
        return new SmtpExtensions();
    }
}
