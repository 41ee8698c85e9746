/*
 * Keeps an ordered, owning list of TElJAdESQArrayItem entries and maps it to and from a JSON array
 * of objects. The constructor creates the backing list. Every removal path (clear, delete,
 * Destroy) frees the items it drops, so an item passed to add or insert belongs to the list
 * afterwards. Lookups by position check bounds and raise an error for indexes outside 0 to count
 * minus one.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESQArrays extends TElJAdESBaseArray
{
	public TElJAdESQArrays()
	{
		FItems = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] itemsRef = {FItems};
		SBUtils.freeAndNil(itemsRef);
		FItems = (ArrayList) itemsRef[0];
		super.Destroy();
	}

	public final int add(TElJAdESQArrayItem newObj)
	{
		int result = -1;
		if (!(newObj != null))
			return result;

		// The list's index for the appended item is returned; null input has already returned -1
		// before this point.
		result = FItems.add_2(newObj);

		return result;
	}

	@Override
	public void clear()
	{

		for (int i = 0; i < FItems.getCount(); i++)
		{
			TElJAdESQArrayItem item = (TElJAdESQArrayItem)FItems.getItem(i);
			FItems.setItem(i, null);
			Object[] itemRef = {item};
			SBUtils.freeAndNil(itemRef);
		}

		FItems.clear();
	}

	@Override
	public boolean isEmpty()
	{
		return FItems.getCount() == 0;
	}

	@Override
	public void loadFromJSON(TElJsonArray _array, short version)
	{
		clear();

		if (_array == null)
		{
			throw new EElJAdESError(738566, "No JSON array available.");
		}

		// An empty JSON array runs no iterations and leaves the list empty. If an entry fails to
		// load, the entries already added stay and only the failing one is freed.
		for (int i = 0; i <= _array.getLength() - 1; i++)
		{	 TElJAdESQArrayItem item = new TElJAdESQArrayItem();
			try
			{
				item.loadFromJSON(_array.getObject(i), version);
				FItems.add_2(item);
			}
			catch (Throwable e)
			{
				Object[] itemRef = {item};
				SBUtils.freeAndNil(itemRef);
				throw e;
			}
		}
	}

	@Override
	public TElJsonArray saveToJSON(short version)
	{
		TElJsonArray result = new TElJsonArray();

		for (int i = 0; i <= FItems.getCount() - 1; i++)
		{	TElJsonObject obj = ((TElJAdESQArrayItem)FItems.getItem(i)).saveToJSON(version);
			result.append(obj);
		}

		return result;
	}

	public final void delete(int index)
	{
		if (index < 0 || FItems.getCount()<= index)
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

		TElJAdESQArrayItem item = (TElJAdESQArrayItem)FItems.getItem(index);
		Object[] itemRef = {item};
		SBUtils.freeAndNil(itemRef);
		FItems.removeAt(index);
	}

	public final void insert(int index, TElJAdESQArrayItem newObj)
	{
		// A null item is ignored; the index is not checked here and is passed straight to the
		// list.
		if (newObj != null)
			FItems.insert(index, newObj);
	}

	final TElJAdESQArrayItem getItem(int index)
	{
		if (index < 0 || FItems.getCount()<= index)
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

		return ((TElJAdESQArrayItem)FItems.getItem(index));
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	/* Property items*/
	ArrayList FItems;
}
