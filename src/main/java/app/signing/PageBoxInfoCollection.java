/*
 * Item list of PageBoxInfo entries; copyFrom first checks that the source is another
 * PageBoxInfoCollection, then delegates.
 */
package app.signing;

public class PageBoxInfoCollection extends BaseItemList {

    @Override
    public BaseItemList createEmpty() { return new PageBoxInfoCollection(); }

    @Override
    public void copyFrom(BaseItemList source) {
        if (!(source instanceof PageBoxInfoCollection)) CoreUtils.throwInvalidObjectType();
        super.copyFrom(source);
    }

    @Override
    public Item createItem() { return new PageBoxInfo(); }

}
