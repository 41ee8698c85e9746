package app.signing;

/**
 * List of SignatureSettings2 items; createEmpty returns the same list type.
 */
public class SignatureSettingsFactory extends ItemList2 {
    @Override
    public ItemList2 createEmpty() {
        return new SignatureSettingsFactory();
    }

    @Override
    public Item createItem() {
        return new SignatureSettings2();
    }

}
