package app.signing;

/**
 * List node whose items are SamlSessionInfo records. copyFrom accepts only this node type.
 */
public class SamlSessionInfoItem extends BaseNode
{
	
	

	@Override
	public BaseNode createEmpty()
	{
		return new SamlSessionInfoItem();
	}
	
	@Override
	public void copyFrom(BaseNode _from)
	{
		if(!(_from instanceof SamlSessionInfoItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public BaseRecord createItem()
	{
		return new SamlSessionInfo();
	}
	


}

 /* SamlSessionInfoItem */
