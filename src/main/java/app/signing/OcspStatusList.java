/*
 * A list type whose new items are OcspCertStatus entries and which accepts copyFrom only from
 * another OcspStatusList.
 */
package app.signing;

public class OcspStatusList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new OcspStatusList();
    }

    @Override
    public void copyFrom(BaseItemList o) {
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
