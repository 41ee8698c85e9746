/*
 * Typed list of AuthSettings: the base list uses createEmpty and createItem to build new lists and
 * entries, and copyFrom accepts only another AuthSettingsList before deferring to the base copy.
 */
package app.signing;

public class AuthSettingsList extends BaseItemList {

    @Override
    public BaseItemList createEmpty() {
        return new AuthSettingsList();
    }

    @Override
    public void copyFrom(BaseItemList c) {
        final boolean isAuthSettingsList = c instanceof AuthSettingsList;
        if (!(isAuthSettingsList)) {
            CoreUtils.throwInvalidObjectType();
        }
        super.copyFrom(c);
    }

    @Override
    public Item createItem() {
        return new AuthSettings();
    }

}
