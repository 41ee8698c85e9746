/*
 * Typed list of SamlStatusResponseData items. The overrides make BaseItemList create lists and
 * items of these types and refuse to copy from any other list class.
 */
package app.signing;

public class SamlStatusResponseSettings extends app.signing.BaseItemList
{
	
	public SamlStatusResponseSettings()
	{
		super();
	}
	
	@Override
	public app.signing.BaseItemList createEmpty()
	{
		return new app.signing.SamlStatusResponseSettings();
	}
	
	@Override
	public void copyFrom(app.signing.BaseItemList src)
	{
		if (!(src instanceof app.signing.SamlStatusResponseSettings))
		CoreUtils.throwInvalidObjectType();
		super.copyFrom(src);
	}
	@Override
	public app.signing.Item createItem()
	{
		return new app.signing.SamlStatusResponseData();
	}
}
