/*
 * Typed base list whose new lists and entries are PopExtensionsList and PopExtensions.
 */
package app.signing;

public class PopExtensionsList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new PopExtensionsList();
    }

    @Override
    public Item createItem() {
        return new PopExtensions();
    }

}
