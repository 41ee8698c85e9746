/*
 * Typed list of SamlManageNameIdRequest items, for which createItem supplies new requests and
 * createEmpty supplies new lists of this class.
 */
package app.signing;

public class SamlManageNameIdRequestItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlManageNameIdRequestItem();
	}
	
	@Override
	public void copyFrom(BaseItemList source)
	{
		if(!(source instanceof SamlManageNameIdRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlManageNameIdRequest();
	}
	


}

 /* SamlManageNameIdRequestItem */
