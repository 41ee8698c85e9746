/*
 * Keeps the file's root refs in the array and also in a second list sorted by a 64-bit key. The
 * object number fills the low 32 bits of the key and the generation number the upper bits. Add,
 * insert, set and remove also update the sorted list, so find can use binary search.
 */
package obnorix.PDF;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/*
 *
 * Special sorted array of object refs, designed to meet the needs of PDF file Root object management
 *
 */

class TElPDFRefSortedArray extends TElPDFArray
{
	protected ArrayList FSortedList;
	protected long FMaxValue;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Takes the replaced element out of the sorted list before adding the new one.
	 */
	public void setItems(long index, TElPDFObject value)
	{
		removeRef((TElPDFObject)flist.getObject((int)(index)));
		addRef(value);
		super.setItems(index, value);
	}
	
	public void add(TElPDFObject value)
	{
		addRef(value);
		super.add(value);
	}
	
	protected final void addRef(TElPDFObject ref)
	{
		int p;
		int i;
		long rn;
		
		if ((ref) == null)
			return;
		
		if (!(ref instanceof TElPDFRef))
			throw new EElPDFTypeError(0xB0009, "Invalid type %s in Root object list", ref.getClass().getName());
		
		// For example, object 5 generation 1 gives the key 5 | 1<<32.
		rn = (long) ((TElPDFRef)ref).getObjNumber() | (long) ((TElPDFRef)ref).getGenNumber() << 32;
		
		// A key above the largest seen so far is appended without a search. Removal never lowers
		// FMaxValue, so later smaller keys take the search path.
		if (FMaxValue >= rn)
		{
			i = internalFind(((TElPDFRef)ref).getObjNumber(), ((TElPDFRef)ref).getGenNumber());
		
			if (i < 0)
			{
				// A result of -1 means the sorted list is empty.
				if (i == -1)
					FSortedList.add_2(ref);
				else
				{
				
					// This is the last probed index. If that element's key is larger, insert
					// before it, otherwise after it. With keys [3,7] and new key 5, the probe ends
					// at index 1 (key 7), so 5 goes in at 1.
					p = (-i) - 2;
					if (compare(((TElPDFRef)FSortedList.getItem(p)), rn) >= 0)
						FSortedList.insert(p, ref);
					else
					{
						p = (-i) - 1;
						if (p < FSortedList.getCount())
							FSortedList.insert(p, ref);
						else
							FSortedList.add_2(ref);
					}
				}
			}
			else
				throw new EElPDFError(0xB0001, "Internal error");
		}
		else
		{
			FMaxValue = rn;
			FSortedList.add_2(ref);
		}
	}
	
	public void clear()
	{
		super.clear();
		FSortedList.clear();
	}
	
	protected final long compare(TElPDFRef r1, int ObjN, int GenN)
	{
		return ((long)r1.getObjNumber() | (long)r1.getGenNumber() << 32) - ((long) ObjN | (long) GenN << 32);
	}
	
	protected final long compare(TElPDFRef r1, long num)
	{
		return ((long)r1.getObjNumber() | (long)r1.getGenNumber() << 32) - num;
	}
	
	public TElPDFObject createCopy()
	{
		throw new EElPDFError(0xB0001, "Failed to clone object");
	}
	
	public TElPDFRefSortedArray(TElPDFFile aFile)
	{
		super(aFile);
		
		FSortedList = new ArrayList();
		FMaxValue = 0;
		fRender = false;
	}
	
	public void Destroy()
	{
		Object[] list = {FSortedList};
		SBUtils.freeAndNil(list);
		FSortedList = (ArrayList) list[0];
		super.Destroy();
	}
	
	public final TElPDFRef find(int objN, int genN)
	{
		int i = internalFind(objN, genN);
		if (i < 0)
			return null;
		else
			return ((TElPDFRef)FSortedList.getItem(i));
	}
	
	public void insert(TElPDFObject value, int beforeIndex)
	{
		addRef(value);
		super.insert(value, beforeIndex);
	}
	
	// Returns the index of the matching ref, or -2 minus the last probed index when none matches
	protected final int internalFind(int objN, int genN)
	{
		int h;
		int l;
		int i = -1;
		TElPDFRef temp_el;
		long rn = (long) objN | (long) genN << 32;
		long result;
		
		h = FSortedList.getCount() - 1;
		l = 0;
		
		while (h >= l)
		{
			i = ((h - l) >>> 1) + l;
			temp_el = (TElPDFRef)FSortedList.getItem(i);
		
			result = compare(temp_el, rn);
		
		    if (result == 0)
				return i;
			else if (result > 0)
				h = i - 1;
			else
				l = i + 1;
		}
		// An empty list leaves i at -1, which gives -1. A last probe at index k gives -k-2, so
		// callers can recover k.
		i = (-i) - 2;
		
		return i;
	}
	
	public void remove(TElPDFObject ref)
	{
		removeRef(ref);
		super.remove(ref);
	}
	
	protected final void removeRef(TElPDFObject ref)
	{
		int index;
		if (ref == null)
			return;
		
		if (!(ref instanceof TElPDFRef))
			throw new EElPDFTypeError(0xB0009, "Invalid type %s in Root object list", ref.getClass().getName());
		
		index = internalFind(((TElPDFRef)ref).getObjNumber(), ((TElPDFRef)ref).getGenNumber());
		// Refs that are not in the sorted list are skipped silently.
		if (index >= 0)
			FSortedList.removeAt(index);
	}
	
	public TElPDFRefSortedArray()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
