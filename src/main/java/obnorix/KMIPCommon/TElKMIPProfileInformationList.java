/*
 * Keeps an ordered, owning collection of profile entries. add appends a fresh blank entry and
 * returns its position, and the getters hand out the stored objects themselves. remove, clear and
 * Destroy Free each entry before dropping it. assign rebuilds the list from field copies of
 * another list's entries.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProfileInformationList extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected ArrayList FItems = new ArrayList();
	
	@Override
	public void Destroy()
	{
		// Entries are freed before the backing list itself is released below.
		if (FItems.getCount() > 0)
		{
			clear();
		}
		
		Object[] tempObjectArray = {FItems};
		SBUtils.freeAndNil(tempObjectArray);
		FItems = (ArrayList) tempObjectArray[0];
		super.Destroy();
	}
	
	public final void assign(TElKMIPProfileInformationList obj)
	{
		clear();
		if (obj != null)
		{
			for (int i = 0, stop = obj.getCount() - 1; i <= stop; i++)
			{
				// Each pass appends a blank entry and copies the source entry's fields into it, so
				// the two lists never share entry objects.
				getItems(add()).assign(obj.tElKMIPProfileInformationList$Items$public$getter$631(i));
			}
		}
	}
	
	protected final TElKMIPProfileInformation getItems(int index)
	{
		// An index at or past the end returns null instead of raising.
		if (FItems.getCount() <= index)
		{
			return null;
		}
		else
		{
			return (TElKMIPProfileInformation)(FItems.getItem(index));
		}
	}
	
	public final TElKMIPProfileInformation getItem(int index)
	{
		return getItems(index);
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	public final void remove(int index)
	{
		((TElKMIPProfileInformation)(FItems.getItem(index))).Free();
		FItems.removeAt(index);
	}
	
	public final int add()
	{
		return FItems.add_2(new TElKMIPProfileInformation());
	}
	
	public final void clear()
	{
		for (int i = 0, stop = FItems.getCount() - 1; i <= stop; i++)
		{
			((TObject)(FItems.getItem(i))).Free();
		}
		
		FItems.clear();
	}
	
	public final TElKMIPProfileInformation tElKMIPProfileInformationList$Items$public$getter$631(int index)
	{
		return getItems(index);
	}
	
	public TElKMIPProfileInformationList()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
