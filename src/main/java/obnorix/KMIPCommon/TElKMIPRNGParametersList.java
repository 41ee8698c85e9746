/*
 * Keeps an ordered list of TElKMIPRNGParameters objects that it creates and frees itself. add()
 * appends a fresh, unset entry and returns its index, which callers then fill through getItem.
 * remove and clear free the entries they drop, and Destroy clears before freeing the list.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;

public class TElKMIPRNGParametersList extends obnorix.Base.TSBBaseObject
{
	public  TElKMIPRNGParametersList()
	{
		super();
	}

	
	public void Destroy()
	{
		if ( FItems.getCount() > 0 )
			clear();
		
		Object[] holder = {FItems};
		obnorix.Base.SBUtils.freeAndNil(holder);
		FItems = (ArrayList) holder[0];
		super.Destroy();
	}

	protected obnorix.Base.ArrayList FItems = new ArrayList();

	public final void assign(TElKMIPRNGParametersList list)
	{
		clear();
		if ( list == null )
			return;
		
		// Each source entry is copied by value into a newly added one, so the two lists share no
		// objects; a null source leaves this list empty.
		for ( int i = 0, stop_1 = list.getCount() - 1; i <= stop_1; i++ )
			getItems(add()).assign(list.tElKMIPRNGParametersList$Items$public$getter$143(i));
	}

	protected final TElKMIPRNGParameters getItems(int index)
	{
		// Only an index at or past the count returns null; a negative index is passed to the
		// underlying list unchanged.
		return FItems.getCount() <= index ? null : (TElKMIPRNGParameters) FItems.getItem(index);
	}

	public final TElKMIPRNGParameters getItem(int index)
	{
		return getItems(index);
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public final void remove(int index)
	{
		((TElKMIPRNGParameters) FItems.getItem(index)).Free();
		FItems.removeAt(index);
	}

	public final int add()
	{
		return FItems.add_2(new obnorix.KMIPCommon.TElKMIPRNGParameters());
	}

	public final void clear()
	{
		for ( int i = 0, stop_1 = FItems.getCount() - 1; i <= stop_1; i++ )
			((TObject) FItems.getItem(i)).Free();
		
		FItems.clear();
	}

	public final TElKMIPRNGParameters tElKMIPRNGParametersList$Items$public$getter$143(int index)
	{
		return getItems(index);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
