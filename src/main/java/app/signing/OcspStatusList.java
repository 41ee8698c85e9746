package app.signing;

/**
 * List of OcspCertStatus entries; copyFrom takes only another OcspStatusList.
 */
public class OcspStatusList extends BaseNode {

    @Override
    public BaseNode createEmpty() {
        return new OcspStatusList();
    }

    @Override
    public void copyFrom(BaseNode o) {
        if (!(o instanceof OcspStatusList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(o);
    }

    @Override
    public BaseRecord createItem() {
        return new OcspCertStatus();
    }

}
