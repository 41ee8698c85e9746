/*
 * A list of CertRequest items. New entries and empty copies are of type CertRequest, and copyFrom
 * checks that its argument is another CertRequestSet before delegating.
 */
package app.signing;

public class CertRequestSet extends BaseItemList
{
	@Override
	public BaseItemList createEmpty()
	{
		return new CertRequestSet();
	}

	@Override
	public void copyFrom(BaseItemList set)
	{
		if (!(set instanceof CertRequestSet))
			CoreUtils.throwInvalidObjectType();

		super.copyFrom(set);
	}

	@Override
	public Item createItem()
	{
		return new CertRequest();
	}
};
