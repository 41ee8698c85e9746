package app.signing;

/**
 * Holds PdfSignatureSettings items; createItem keeps the casts in getPageBoxSettings valid.
 */
public class PageBoxList extends ItemList2 {

    public PageBoxList() {}

    public PdfSignatureSettings getPageBoxSettings(int index) {
        // The cast assumes every entry was made by createItem as a PdfSignatureSettings.
        return (PdfSignatureSettings)fetch(index);
    }

    @Override
    public ItemList2 createEmpty() { return new PageBoxList(); }

    @Override
    public void copyFrom(ItemList2 source) {
        if (!(source instanceof PageBoxList)) CoreUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public Item createItem() { return new PdfSignatureSettings(); }
}
