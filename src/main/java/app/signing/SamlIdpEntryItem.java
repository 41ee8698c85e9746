package app.signing;

/**
 * List node whose items are SamlIdpEntry records. copyFrom accepts only nodes of this type.
 */
public class SamlIdpEntryItem extends BaseNode
{
	
	

	@Override
	public BaseNode createEmpty()
	{
		return new SamlIdpEntryItem();
	}
	
	@Override
	public void copyFrom(BaseNode _from)
	{
		if(!(_from instanceof SamlIdpEntryItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public BaseRecord createItem()
	{
		return new SamlIdpEntry();
	}
	


}

 /* SamlIdpEntryItem */
