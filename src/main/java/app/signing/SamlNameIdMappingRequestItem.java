package app.signing;

/**
 * List node whose items are SamlNameIdMappingRequest records. copyFrom accepts only this node
 * type.
 */
public class SamlNameIdMappingRequestItem extends BaseNode
{
	
	

	@Override
	public BaseNode createEmpty()
	{
		return new SamlNameIdMappingRequestItem();
	}
	
	@Override
	public void copyFrom(BaseNode _from)
	{
		if(!(_from instanceof SamlNameIdMappingRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public BaseRecord createItem()
	{
		return new SamlNameIdMappingRequest();
	}
	


}

 /* SamlNameIdMappingRequestItem */
