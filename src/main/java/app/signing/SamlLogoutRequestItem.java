package app.signing;

/**
 * List node whose items are SamlLogoutRequest records. copyFrom accepts only this node type.
 */
public class SamlLogoutRequestItem extends BaseNode
{
	
	

	@Override
	public BaseNode createEmpty()
	{
		return new SamlLogoutRequestItem();
	}
	
	@Override
	public void copyFrom(BaseNode _from)
	{
		if(!(_from instanceof SamlLogoutRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public BaseRecord createItem()
	{
		return new SamlLogoutRequest();
	}
	


}

 /* SamlLogoutRequestItem */
