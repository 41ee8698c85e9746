package app.signing;

/**
 * List node whose items are SamlNameIdMappingRequest records. copyFrom accepts only this node
 * type.
 */
public class SamlNameIdMappingRequestItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlNameIdMappingRequestItem();
	}
	
	@Override
	public void copyFrom(BaseItemList _from)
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
