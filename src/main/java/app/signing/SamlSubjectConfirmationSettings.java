/*
 * Typed list of SamlSubjectConfirmationData items. The overrides make BaseItemList create lists
 * and items of these types and refuse to copy from any other list class.
 */
package app.signing;

public class SamlSubjectConfirmationSettings extends app.signing.BaseItemList
{
	
	public SamlSubjectConfirmationSettings()
	{
		super();
	}
	
	@Override
	public app.signing.BaseItemList createEmpty()
	{
		return new app.signing.SamlSubjectConfirmationSettings();
	}
	
	@Override
	public void copyFrom(app.signing.BaseItemList src)
	{
		if (!(src instanceof app.signing.SamlSubjectConfirmationSettings))
		CoreUtils.throwInvalidObjectType();
		super.copyFrom(src);
	}
	
	@Override
	public app.signing.Item createItem()
	{
		return new app.signing.SamlSubjectConfirmationData();
	}
	
}
