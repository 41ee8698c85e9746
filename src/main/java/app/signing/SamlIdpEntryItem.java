package app.signing;

/**
 * List node whose items are SamlIdpEntry records. copyFrom accepts only nodes of this type.
 */
public class SamlIdpEntryItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlIdpEntryItem();
	}
	
	@Override
	public void copyFrom(BaseItemList _from)
	{
		if(!(_from instanceof SamlIdpEntryItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlIdpEntry();
	}
	


}

 /* SamlIdpEntryItem */
