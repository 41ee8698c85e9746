/*
 * List of SignatureSettings items built on XadesSettingsCollection; copyFrom accepts only another
 * ItemList, and createItem makes SignatureSettings.
 */
package app.signing;

public class ItemList extends XadesSettingsCollection {
    @Override
    public BaseItemList createEmpty() {
        return new ItemList();
    }

    @Override
    public void copyFrom(BaseItemList src) {
        if (!(src instanceof ItemList)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(src);
    }

    /**
     * Casts whatever fetch returns to SignatureSettings; getItem performs the same lookup.
     */
    public SignatureSettings itemAt(int index) {
        return (SignatureSettings)fetch(index);
    }

    public SignatureSettings getItem(int index) {
        return itemAt(index);
    }

    @Override
    public Item createItem() {
        return new SignatureSettings();
    }

}
