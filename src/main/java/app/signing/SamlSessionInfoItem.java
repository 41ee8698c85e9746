package app.signing;

/**
 * List node whose items are SamlSessionInfo records. copyFrom accepts only this node type.
 */
public class SamlSessionInfoItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlSessionInfoItem();
	}
	
	@Override
	public void copyFrom(BaseItemList _from)
	{
		if(!(_from instanceof SamlSessionInfoItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(_from);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlSessionInfo();
	}
	


}

 /* SamlSessionInfoItem */
