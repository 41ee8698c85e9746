/*
 * Item list of PdfEncryption entries; copyFrom accepts only another PdfEncryptionCollection before
 * delegating to the base list.
 */
package app.signing;

public class PdfEncryptionCollection extends BaseItemList {

    @Override
    public BaseItemList createEmpty() { return new PdfEncryptionCollection(); }

    @Override
    public void copyFrom(BaseItemList source) {
        if (!(source instanceof PdfEncryptionCollection)) CoreUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public Item createItem() { return new PdfEncryption(); }

}
