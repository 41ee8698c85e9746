package app.signing;

/**
 * List node whose items are SamlManageNameIdRequest records. copyFrom accepts only this node type.
 */
public class SamlManageNameIdRequestItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlManageNameIdRequestItem();
	}
	
	@Override
	public void copyFrom(BaseItemList _from)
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
