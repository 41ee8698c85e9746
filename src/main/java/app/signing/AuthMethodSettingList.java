/*
 * Typed list of AuthMethodSetting items: createItem and createEmpty produce this class's item and
 * list types, and copyFrom accepts only another AuthMethodSettingList before handing off to
 * BaseItemList.
 */
package app.signing;

public class AuthMethodSettingList extends app.signing.BaseItemList {
    @Override
    public BaseItemList createEmpty() {
        return new AuthMethodSettingList();
    }

    @Override
    public void copyFrom(BaseItemList src) {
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
