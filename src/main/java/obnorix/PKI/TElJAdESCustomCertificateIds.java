/*
 * Keeps an ordered, owned list of TElJAdESCertificateId objects and converts it to and from a JSON
 * array; TElJAdESCertificateIds adds nothing to it. add and insert hand items to the list, and
 * delete, clear and Destroy free whatever they remove. loadFromJSON replaces the whole list with
 * one new identifier per JSON element, and saveToJSON writes them back in list order.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESCustomCertificateIds extends TElJAdESBaseArray
{

	ArrayList FItems = new ArrayList();
	
	
	/**
	 * A null item gives -1 and is not stored. Any other item is appended and FItems.add_2's result
	 * returned.
	 */
	public final int add(TElJAdESCertificateId Item)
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
		TElJAdESCertificateId ti;
		int i;
		int tmpStep;
		tmpStep = FItems.getCount() - 1;
		i = 0;
		if (i <= tmpStep)
		do
		{
			ti = (TElJAdESCertificateId) FItems.getItem(i);
			// The slot is nulled before the free. With 2 items tmpStep is 1 and i runs 0 and 1; an
			// empty list gives -1 and the loop never runs.
			FItems.setItem(i, null);
			//free certificate id item
			{
				Object[] holder = {ti};
				SBUtils.freeAndNil(holder);
				ti = (TElJAdESCertificateId) holder[0];
			}
			i++;
		}
		while (!(i > tmpStep));
		FItems.clear();
	}
	
	
	/**
	 * The bounds check runs before the free, so a bad index throws with the list unchanged.
	 */
	public final void delete(int Index)
	{
		if ((Index < 0) || (FItems.getCount() <= Index))
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		}
		else
		{
			//free certificate id item
			{
				Object[] holder = {(TElJAdESCertificateId) FItems.getItem(Index)};
				SBUtils.freeAndNil(holder);
			}
			FItems.removeAt(Index);
		}
	}
	
	
	@Override
	public void Destroy()
	{
		// clear must run first so every identifier is freed while the list still exists. The list
		// is released after that, and the base class last.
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
	
	
	/**
	 * Rejects Index below 0 or at or past the count. For a count of 2, only 0 and 1 pass.
	 */
	final TElJAdESCertificateId getItem(int Index)
	{
		TElJAdESCertificateId result;
		if ((Index < 0) || (FItems.getCount() <= Index))
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		}
		else
		{
			result = (TElJAdESCertificateId) FItems.getItem(Index);
		}
		return result;
	}
	
	
	public final void insert(int Index, TElJAdESCertificateId Item)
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
		TElJAdESCertificateId ti;
		int i;
		int tmpStep;
		// Old items are dropped before the null check, so a null array leaves an empty list and
		// then throws. Each new identifier is added only after it loads. A failing one is freed
		// and the error rethrown, so items loaded before it stay in the list.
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
			ti = new TElJAdESCertificateId();
			try
			{
				ti.loadFromJSON(Arr.getObject(i), Version);
				FItems.add_2(ti);
			}
			catch (java.lang.Throwable __exception)
			{
				//free certificate id item
				{
					Object[] holder = {ti};
					SBUtils.freeAndNil(holder);
					ti = (TElJAdESCertificateId) holder[0];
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
		TElJAdESCertificateId ti;
		int i;
		int tmpStep;
		result = new TElJsonArray();
		tmpStep = FItems.getCount() - 1;
		i = 0;
		if (i <= tmpStep)
		do
		{
			ti = (TElJAdESCertificateId) FItems.getItem(i);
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
	
	
    public final TElJAdESCertificateId getItemPublic(int Index)
    {
	    return getItem(Index);
    }
    

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
