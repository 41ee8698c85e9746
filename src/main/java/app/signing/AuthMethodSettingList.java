package app.signing;

/**
 * List whose items are AuthMethodSetting instances, created through createItem().
 */
public class AuthMethodSettingList extends app.signing.ItemList2 {
    @Override
    public ItemList2 createEmpty() {
        return new AuthMethodSettingList();
    }

    @Override
    public void copyFrom(ItemList2 src) {
        // Rejects any other list class before the base copy runs.
        if (!(src instanceof AuthMethodSettingList)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(src);
    }

    @Override
    public Item createItem() {
        return new AuthMethodSetting();
    }

}
