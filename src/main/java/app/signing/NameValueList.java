/*
 * Item list of NameValuePair objects: createItem and createEmpty supply this type to BaseItemList,
 * and getPair casts the fetched item.
 */
package app.signing;

public class NameValueList extends BaseItemList
{
	public NameValueList() {}

	@Override
	public BaseItemList createEmpty()
	{
		return new NameValueList();
	}

	@Override
	public void copyFrom(BaseItemList source)
	{
		if (!(source instanceof NameValueList))
			CoreUtils.throwInvalidObjectType();
		super.copyFrom(source);
	}

	@Override
	public Item createItem()
	{
		return new NameValuePair();
	}

	public NameValuePair getPair(int index)
	{
		return ((NameValuePair)fetch(index));
	}


}
