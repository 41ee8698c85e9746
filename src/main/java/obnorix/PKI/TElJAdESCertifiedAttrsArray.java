/*
 * Keeps an ordered, owned list of certified-attribute objects and converts it to and from a JSON
 * array. Removal through delete, clear or Destroy frees each item taken out, so items passed to
 * add or insert belong to the array afterwards. Loading rebuilds the list from scratch, one
 * TElJAdESCertifiedAttrs per JSON element, and saving emits them in list order.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESCertifiedAttrsArray extends TElJAdESBaseArray
{

	ArrayList FItems = new ArrayList();
	
	
	/**
	 * Returns -1 for a null item and stores nothing. Otherwise it returns what FItems.add_2 gives.
	 */
	public final int add(TElJAdESCertifiedAttrs Item)
	{
		int result;
		result = -1;
		if (Item == null)
		{
			return result;
		}
		return FItems.add_2(Item);
	}
	
	
	@Override
	public void clear()
	{
		TElJAdESCertifiedAttrs ti;
		int i;
		int tmpStep;
		tmpStep = FItems.getCount() - 1;
		i = 0;
		if (i <= tmpStep)
		do
		{
			ti = (TElJAdESCertifiedAttrs) FItems.getItem(i);
			// Each slot is set to null before its item is freed, so no freed object stays
			// reachable through the list.
			FItems.setItem(i, null);
			//free certified attrs item
			{
				Object[] holder = {ti};
				SBUtils.freeAndNil(holder);
				ti = (TElJAdESCertifiedAttrs) holder[0];
			}
			i++;
		}
		while (!(i > tmpStep));
		FItems.clear();
	}
	
	
	/**
	 * An index outside 0 to count-1 throws before anything is freed. Otherwise the item is freed
	 * and its slot then removed, which shifts later items down by one.
	 */
	public final void delete(int Index)
	{
		if ((Index < 0) || (FItems.getCount() <= Index))
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		}
		else
		{
			//free certified attrs item
			{
				Object[] holder = {(TElJAdESCertifiedAttrs) FItems.getItem(Index)};
				SBUtils.freeAndNil(holder);
			}
			FItems.removeAt(Index);
		}
	}
	
	
	@Override
	public void Destroy()
	{
		clear();
		Object[] holder = {FItems};
		SBUtils.freeAndNil(holder);
		FItems = (ArrayList) holder[0];
		super.Destroy();
	}
	
	
	public final int getCount()
	{
		int result;
		result = FItems.getCount();
		return result;
	}
	
	
	final TElJAdESCertifiedAttrs getItem(int Index)
	{
		TElJAdESCertifiedAttrs result;
		if ((Index < 0) || (FItems.getCount() <= Index))
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		}
		else
		{
			result = (TElJAdESCertifiedAttrs) FItems.getItem(Index);
		}
		return result;
	}
	
	
	/**
	 * A null item is skipped without error. Index is not checked here; it goes straight to
	 * FItems.insert.
	 */
	public final void insert(int Index, TElJAdESCertifiedAttrs Item)
	{
		if (Item != null)
		{
			FItems.insert(Index, Item);
		}
	}
	
	
	@Override
	public boolean isEmpty()
	{
		boolean result;
		result = FItems.getCount() == 0;
		return result;
	}
	
	
	@Override
	public void loadFromJSON(TElJsonArray Arr, short Version)
	{
		TElJAdESCertifiedAttrs ti;
		int i;
		int tmpStep;
		// The existing items are freed first, so a null array ends with an empty list and then
		// throws. For 3 elements where element 1 fails, that item is freed and the error rethrown,
		// and only item 0 remains.
		clear();
		if (Arr == null)
		{
			throw new EElJAdESError(738566, "No JSON array available.");
		}
		tmpStep = Arr.getLength() - 1;
		i = 0;
		if (i <= tmpStep)
		do
		{
			ti = new TElJAdESCertifiedAttrs();
			try
			{
				ti.loadFromJSON(Arr.getObject(i), Version);
				FItems.add_2(ti);
			}
			catch (java.lang.Throwable __exception)
			{
				//free certified attrs item
				{
					Object[] holder = {ti};
					SBUtils.freeAndNil(holder);
					ti = (TElJAdESCertifiedAttrs) holder[0];
				}
				throw __exception;
			}
			i++;
		}
		while (!(i > tmpStep));
	}
	
	
	@Override
	public TElJsonArray saveToJSON(short Version)
	{
		TElJsonArray result;
		TElJAdESCertifiedAttrs ti;
		int i;
		int tmpStep;
		// An empty list gives an empty JSON array, because the guard skips the loop when tmpStep
		// is -1.
		result = new TElJsonArray();
		tmpStep = FItems.getCount() - 1;
		i = 0;
		if (i <= tmpStep)
		do
		{
			ti = (TElJAdESCertifiedAttrs) FItems.getItem(i);
			result.append(ti.saveToJSON(Version));
			i++;
		}
		while (!(i > tmpStep));
		return result;
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
    /**
     * Public access to the package-level getItem, with the same bounds check and exception.
     */
    public final TElJAdESCertifiedAttrs getItemPublic(int Index)
    {
	    return getItem(Index);
    }
    

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
