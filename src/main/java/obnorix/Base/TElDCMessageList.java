package obnorix.Base;

/**
 * The messages of an asynchronous state, in order. The list owns what it holds: a message added
 * without cloning is freed with the list.
 */
public class TElDCMessageList extends TSBBaseObject
{
	protected ArrayList FList = new ArrayList();

	public TElDCMessageList()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// The messages are freed before the list that holds them.
		clear();
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		// Keeps what freeAndNil left in the slot, so the field does not go on pointing at the
		// freed list.
		FList = (ArrayList)listRef[0];
		super.Destroy();
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	public final TElDCBaseMessage getMessage(int Index)
	{
		return (TElDCBaseMessage)FList.getItem(Index);
	}

	/**
	 * Adds the message itself, or a copy of it when Clone is set (the caller then keeps its own).
	 */
	public final int add(TElDCBaseMessage Message, boolean Clone)
	{
		if (Clone)
			return FList.add_2(Message.clone_2());
		return FList.add_2(Message);
	}

	public final void clear()
	{
		for (int i = 0; i < FList.getCount(); i++)
		{
			Object[] ref = {FList.getItem(i)};
			SBUtils.freeAndNil(ref);
		}
		FList.clear();
	}
}
