/*
 * A typed list of AuthenticodeInfo items that builds its empty copies and its new items as this
 * class.
 */
package app.signing;

public class AuthenticodeInfoList extends BaseItemList
{
	@Override
	public BaseItemList createEmpty()
	{
		return new AuthenticodeInfoList();
	}
	
	public AuthenticodeInfo getItem(int itemIndex)
	{
		// The cast holds only while every stored item comes from createItem or is otherwise an
		// AuthenticodeInfo.
		return (AuthenticodeInfo)fetch(itemIndex);
	}
	
	@Override
	public Item createItem()
	{
		return new AuthenticodeInfo();
	}
}
