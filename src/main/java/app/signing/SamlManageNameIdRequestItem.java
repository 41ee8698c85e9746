package app.signing;

/**
 * List node whose items are SamlManageNameIdRequest records. copyFrom accepts only this node type.
 */
public class SamlManageNameIdRequestItem extends BaseNode
{
	
	

	@Override
	public BaseNode createEmpty()
	{
		return new SamlManageNameIdRequestItem();
	}
	
	@Override
	public void copyFrom(BaseNode _from)
	{
		if(!(_from instanceof SamlManageNameIdRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public BaseRecord createItem()
	{
		return new SamlManageNameIdRequest();
	}
	


}

 /* SamlManageNameIdRequestItem */
