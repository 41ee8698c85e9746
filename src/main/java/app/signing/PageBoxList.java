package app.signing;

/**
 * Holds PdfSignatureSettings items; createItem keeps the casts in getPageBoxSettings valid.
 */
public class PageBoxList extends BaseItemList {

    public PageBoxList() {}

    public PdfSignatureSettings getPageBoxSettings(int index) {
        // The cast assumes every entry was made by createItem as a PdfSignatureSettings.
        return (PdfSignatureSettings)fetch(index);
    }

    @Override
    public BaseItemList createEmpty() { return new PageBoxList(); }

    @Override
    public void copyFrom(BaseItemList source) {
        if (!(source instanceof PageBoxList)) CoreUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public Item createItem() { return new PdfSignatureSettings(); }
}
