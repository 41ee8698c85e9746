package obnorix.Base;

/**
 * Ordered list of byte arrays. Items are kept as given (no copy is taken); a null item is
 * stored as an empty array.
 */
public class TElByteArrayList extends TSBBaseObject
{
	protected java.util.ArrayList<byte[]> FList = new java.util.ArrayList<byte[]>();

	public TElByteArrayList()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	public final int getCount()
	{
		return FList.size();
	}

	public final byte[] getItem(int Index)
	{
		return FList.get(Index);
	}

	public final void setItem(int Index, byte[] Value)
	{
		// Null is stored as an empty array, so getItem never returns null.
		FList.set(Index, Value != null ? Value : new byte[0]);
	}

	/**
	 * Returns the index of the new item, which is the count before the add.
	 */
	public final int add(byte[] Value)
	{
		FList.add(Value != null ? Value : new byte[0]);
		return FList.size() - 1;
	}

	public final void insert(int Index, byte[] Value)
	{
		FList.add(Index, Value != null ? Value : new byte[0]);
	}

	public final void delete(int Index)
	{
		FList.remove(Index);
	}

	public final void clear()
	{
		FList.clear();
	}

	/**
	 * Index of the first item with the same content, or -1.
	 */
	public final int indexOf(byte[] Value)
	{
		int Result = -1;
		for (int i = 0; i < FList.size(); i++)
			if (SBBufferUtils.compareContent(FList.get(i), Value != null ? Value : new byte[0]))
			{
				Result = i;
				break;
			}
		return Result;
	}

	/**
	 * Replaces the content with the items of source (the arrays themselves are shared).
	 */
	public final void assign(TElByteArrayList Source)
	{
		// Without this check, clearing the list would also empty the source before its items are
		// copied.
		if (Source == this)
			return;
		FList.clear();
		if (Source != null)
			FList.addAll(Source.FList);
	}

	/**
	 * Appends the items of source (the arrays themselves are shared).
	 */
	public final void addRange(TElByteArrayList Source)
	{
		if (Source != null)
			FList.addAll(new java.util.ArrayList<byte[]>(Source.FList));
	}

	/**
	 * Sorts the items by unsigned byte order; of two items where one is a prefix of the other, the
	 * shorter comes first.
	 */
	public final void sort()
	{
		java.util.Collections.sort(FList, new java.util.Comparator<byte[]>()
		{
			public int compare(byte[] a, byte[] b)
			{
				int n = Math.min(a.length, b.length);
				for (int i = 0; i < n; i++)
				{
					// The mask compares bytes as 0 to 255. Without it, 0x80 would sort before
					// 0x7F. For example, [01] < [01 00] < [FF].
					int d = (a[i] & 0xff) - (b[i] & 0xff);
					if (d != 0)
						return d;
				}
				return a.length - b.length;
			}
		});
	}
}
