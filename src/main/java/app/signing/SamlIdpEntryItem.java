/*
 * Typed list of SamlIdpEntry items, for which createItem supplies new entries and createEmpty
 * supplies new lists of this class.
 */
package app.signing;

public class SamlIdpEntryItem extends BaseItemList
{
	
	

	@Override
	public BaseItemList createEmpty()
	{
		return new SamlIdpEntryItem();
	}
	
	@Override
	public void copyFrom(BaseItemList source)
	{
		if(!(source instanceof SamlIdpEntryItem)) {
			CoreUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}
	
	@Override
	public Item createItem()
	{
		return new SamlIdpEntry();
	}
	


}

 /* SamlIdpEntryItem */
