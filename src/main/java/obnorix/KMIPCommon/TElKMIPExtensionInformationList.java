/*
 * Keeps an ordered list of extension information entries that it owns, held in an ArrayList.
 * Entries are created through add and freed on remove, clear and Destroy, so an entry obtained
 * with getItem is no longer usable once it has been removed.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPExtensionInformationList extends TSBBaseObject 
{
	protected ArrayList FItems;
	public TElKMIPExtensionInformationList() { 
		super();
		FItems = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		if (FItems.getCount() > 0)
			clear();

		Object holder[] = new Object[] {FItems};
		SBUtils.freeAndNil(holder);
		FItems = (ArrayList)holder[0];
		super.Destroy();
	}

	/**
	 * Empties this list first, then appends a new entry for each source item and copies it with
	 * the entry's assign; a null source leaves the list empty.
	 */
	final public void assign(TElKMIPExtensionInformationList list) {
		int i, j;

		clear();
		if (list != null)
		{
			i = list.getCount() - 1;
			if (i >= 0)
			{
				j = -1;
				do
				{
					j++;
					getItems(add()).assign(list.tElKMIPExtensionInformationList$Items$public$getter$572(j));
				}
				while ((i > j));
			}
		}
	}

	/**
	 * Returns null for any index at or past the count instead of failing.
	 */
	protected final TElKMIPExtensionInformation getItems(int index) {
		if (FItems.getCount() <= index) 
			return null;
		else
			return (TElKMIPExtensionInformation)  (FItems.getItem(index));
	}

	final public TElKMIPExtensionInformation getItem(int index) {
		return getItems(index);
	}

	final public int getCount() {
		return FItems.getCount();
	}

	final public void remove(int index) {
		((TObject)  (FItems.getItem(index))).Free();
		FItems.removeAt(index);
	}

	/**
	 * Returns the index reported by add_2, which assign uses to reach the new entry.
	 */
	final public int add() {
		return FItems.add_2(new TElKMIPExtensionInformation(""));
	}

	final public void clear() {
		int i, j;

		i = FItems.getCount() - 1;
		if (i >= 0)
		{
			j = -1;
			do
			{
				j++;
				((TObject)  (FItems.getItem(j))).Free();
			}
			while ((i > j));
		}
		FItems.clear();
	}

	public static void fpc_init_typed_consts_helper() {}

	public final TElKMIPExtensionInformation tElKMIPExtensionInformationList$Items$public$getter$572(int index) {
		return getItems(index);
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
