/*
 * Typed list of SamlLogoutRequest items; copyFrom accepts only another list of this class before
 * the base class copies it.
 */
package app.signing;

public class SamlLogoutRequestItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlLogoutRequestItem();
	}
	
	@Override
	public void copyFrom(BaseItemList source)
	{
		if(!(source instanceof SamlLogoutRequestItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlLogoutRequest();
	}
	


}

 /* SamlLogoutRequestItem */
