package app.signing;

/**
 * List of TimestampSettings items; createEmpty returns the same list type.
 */
public class TimestampSettingsFactory extends ItemList2 {
    @Override
    public ItemList2 createEmpty() {
        return new TimestampSettingsFactory();
    }

    @Override
    public Item createItem() {
        return new TimestampSettings();
    }

}
