/*
 * List type whose createEmpty and createItem produce TimestampSettingsFactory lists and
 * TimestampSettings items.
 */
package app.signing;

public class TimestampSettingsFactory extends BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new TimestampSettingsFactory();
    }

    @Override
    public Item createItem() {
        return new TimestampSettings();
    }

}
