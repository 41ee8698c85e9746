/*
 * A list type whose items are SignerSettings. createEmpty returns a new list of the same type, and
 * copyFrom rejects other list types through throwInvalidObjectType before the base class copies.
 */
package app.signing;

public class SettingsFactory extends BaseItemList {
	@Override
	public BaseItemList createEmpty(){
		return new app.signing.SettingsFactory();
	}
	@Override
	public void copyFrom(app.signing.BaseItemList other){
		boolean sameType = other instanceof app.signing.SettingsFactory;
		if (!sameType)
		{
			app.signing.CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(other);
	}
	@Override
	public Item createItem(){
		return new app.signing.SignerSettings();
	}
}
