/*
 * Typed list of SamlSessionInfo items; copyFrom accepts only another list of this class and then
 * leaves the copying to the base list.
 */
package app.signing;

public class SamlSessionInfoItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlSessionInfoItem();
	}
	
	@Override
	public void copyFrom(BaseItemList source)
	{
		if(!(source instanceof SamlSessionInfoItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlSessionInfo();
	}
	


}

 /* SamlSessionInfoItem */
