package app.signing;

/**
 * List of OcspCertStatus entries; copyFrom takes only another OcspStatusList.
 */
public class OcspStatusList extends ItemList2 {

    @Override
    public ItemList2 createEmpty() {
        return new OcspStatusList();
    }

    @Override
    public void copyFrom(ItemList2 o) {
        if (!(o instanceof OcspStatusList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(o);
    }

    @Override
    public Item createItem() {
        return new OcspCertStatus();
    }

}
