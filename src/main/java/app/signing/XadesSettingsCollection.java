/*
 * Narrows copyFrom to accept only another XadesSettingsCollection before delegating the copy to
 * SignatureConfigList.
 */
package app.signing;

public class XadesSettingsCollection extends SignatureConfigList {
    @Override
    public void copyFrom(BaseItemList node) {
        if (!(node instanceof XadesSettingsCollection)) {
            CoreUtils.throwInvalidObjectType();
        }

        super.copyFrom(node);
    }
}
