/*
 * Typed list of SamlNameIdMappingRequest items, for which createItem supplies new requests and
 * createEmpty supplies new lists of this class.
 */
package app.signing;

public class SamlNameIdMappingRequestItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlNameIdMappingRequestItem();
	}
	
	@Override
	public void copyFrom(BaseItemList source)
	{
		if(!(source instanceof SamlNameIdMappingRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlNameIdMappingRequest();
	}
	


}

 /* SamlNameIdMappingRequestItem */
