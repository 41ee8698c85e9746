package app.signing;

/**
 * List node whose items are SamlNameIdMappingRequest records. copyFrom accepts only this node
 * type.
 */
public class SamlNameIdMappingRequestItem extends ItemList2
{
	
	

	@Override
	public ItemList2 createEmpty()
	{
		return new SamlNameIdMappingRequestItem();
	}
	
	@Override
	public void copyFrom(ItemList2 _from)
	{
		if(!(_from instanceof SamlNameIdMappingRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlNameIdMappingRequest();
	}
	


}

 /* SamlNameIdMappingRequestItem */
