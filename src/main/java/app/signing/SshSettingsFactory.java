/*
 * Typed item list of SshAlgorithmSettings entries: the factory overrides let the base list create
 * this type and its items, and copyFrom refuses other list types.
 */
package app.signing;

/**
 * A list of SSH algorithm settings records.
 */
public class SshSettingsFactory extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new SshSettingsFactory();
    }

    @Override
    public Item createItem() {
        return new SshAlgorithmSettings();
    }

    @Override
    public void copyFrom(BaseItemList value) {
        if (!(value instanceof SshSettingsFactory)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(value);
    }

}
