/*
 * Item list of CertificateInfo entries: createEmpty lets copy produce a TypedItemList, and itemAt
 * casts the fetched entries.
 */
package app.signing;

public class TypedItemList extends BaseItemList
{
	protected CertificateInfo itemAt(int index)
	{
		return (CertificateInfo) fetch(index);
	}

	@Override

	public Item createItem()
	{
		return new CertificateInfo();
	}

	@Override
	public BaseItemList createEmpty()
	{
		return new TypedItemList();
	}

	public TypedItemList()
	{
		super();
	}
}
