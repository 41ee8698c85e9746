/*
 * Keeps a list of SimpleNode items: createEmpty and createItem produce this list type and its
 * nodes, copyFrom accepts only another XadesSignatureSettingsList, and getItem casts fetched
 * entries.
 */
package app.signing;

public class XadesSignatureSettingsList extends XPathFilterList {
    @Override
    public BaseItemList createEmpty() {
        return new XadesSignatureSettingsList();
    }

    @Override
    public void copyFrom(BaseItemList list) {
        if (!(list instanceof XadesSignatureSettingsList)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(list);
    }

    @Override
    public Item createItem() {
        return new SimpleNode();
    }

    public SimpleNode getItem(int index) {
        return (SimpleNode) this.fetch(index);
    }
}
