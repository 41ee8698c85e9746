package app.signing;

/**
 * List whose new and empty instances are PopExtensions and PopExtensionsList.
 */
public class PopExtensionsList extends ItemList2 {

    @Override
    public ItemList2 createEmpty() {
        return new PopExtensionsList();
    }

    @Override
    public Item createItem() {
        return new PopExtensions();
    }

}
