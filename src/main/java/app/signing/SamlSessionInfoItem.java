package app.signing;

/**
 * List node whose items are SamlSessionInfo records. copyFrom accepts only this node type.
 */
public class SamlSessionInfoItem extends ItemList2
{
	
	

	@Override
	public ItemList2 createEmpty()
	{
		return new SamlSessionInfoItem();
	}
	
	@Override
	public void copyFrom(ItemList2 _from)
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
