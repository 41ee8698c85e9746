package app.signing;

/**
 * List node whose items are SamlLogoutRequest records. copyFrom accepts only this node type.
 */
public class SamlLogoutRequestItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlLogoutRequestItem();
	}
	
	@Override
	public void copyFrom(BaseItemList _from)
	{
		if(!(_from instanceof SamlLogoutRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlLogoutRequest();
	}
	


}

 /* SamlLogoutRequestItem */
