package app.signing;

/**
 * List node whose items are SamlManageNameIdRequest records. copyFrom accepts only this node type.
 */
public class SamlManageNameIdRequestItem extends ItemList2
{
	
	

	@Override
	public ItemList2 createEmpty()
	{
		return new SamlManageNameIdRequestItem();
	}
	
	@Override
	public void copyFrom(ItemList2 _from)
	{
		if(!(_from instanceof SamlManageNameIdRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlManageNameIdRequest();
	}
	


}

 /* SamlManageNameIdRequestItem */
