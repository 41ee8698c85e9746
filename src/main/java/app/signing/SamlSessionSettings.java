/*
 * Typed list of SamlSessionData items. The overrides make BaseItemList create lists and items of
 * these types and refuse to copy from any other list class.
 */
package app.signing;

public class SamlSessionSettings extends app.signing.BaseItemList
{
	
	public SamlSessionSettings()
	{
		super();
	}
	
	@Override
	public app.signing.BaseItemList createEmpty()
	{
		return new app.signing.SamlSessionSettings();
	}
	
	@Override
	public void copyFrom(app.signing.BaseItemList src)
	{
		if (!(src instanceof app.signing.SamlSessionSettings))
		CoreUtils.throwInvalidObjectType();
		super.copyFrom(src);
	}
	
	@Override
	public app.signing.Item createItem()
	{
		return new app.signing.SamlSessionData();
	}
	
}
