/*
 * Keeps the cross-reference entries of one owning PDF file in a list ordered by generation number,
 * then object number, as long as entries are added through addXRef, so that addXRef and find can
 * binary-search it. Both addXRef overloads go through the same search. New entries are created
 * owned by the file and inserted where the search stops. Destroy empties the list and then
 * releases it.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPDFXRefs extends TObject
{	
	TElPDFFile FOwner;	

	/**
	 * Uses the second entry's numbers as the key, so the result is -1 when xref1 orders before
	 * xref.
	 */
	final int compare(TElPDFXrefEntry xref, TElPDFXrefEntry xref1)
	{
		return compare(xref, xref1.ObjN, xref1.GenN);
	}

	// compares [objN, GenN] with the entry's [ObjN, GenN]: -1 if less, 1 if greater, 0 if equal
	final int compare(TElPDFXrefEntry xref,
		int objN, /* const */ int GenN)
	{
		// Generation goes in the high 32 bits and the object number in the low bits, so GenN
		// decides first: key (objN 5, GenN 0) packs to 5, entry (ObjN 3, GenN 1) packs to
		// 4294967299, and the result is -1.
		long val1 = (long)objN | ((long)GenN) << 32;
		long val2 = ((long)xref.GenN) << 32 | (long)xref.ObjN;
	
		if (val1 < val2)
			return -1;
		else if (val1 > val2)
			return 1;
		else return 0;
	}

	/**
	 * Carries the list into the static insertEntry, which reaches FEntries and FOwner through it.
	 */
	private static class AddXRefState
	{
		public TElPDFXRefs xrefs;
	}
	
	/**
	 * The new entry registers itself with the owning file, and its type defaults to etGeneric;
	 * inserting at index shifts later entries up by one.
	 */
	private static int insertEntry(AddXRefState state, int objN, int GenN, long ofs, int index)
	{
		int result = 0;
		TElPDFXrefEntry Entry;

		Entry = new TElPDFXrefEntry(state.xrefs.FOwner);
		Entry.ObjN = objN;
		Entry.GenN = GenN;
		Entry.Ofs = ofs;
		
		state.xrefs.FEntries.insert(index, Entry);
	
		result = index;
		return result;
	}

	/**
	 * Returns the index of the inserted or updated entry, or -1 for an existing entry when neither
	 * flag is set; checkExists is tested first and throws instead.
	 */
	public final int addXRef(int objN, int GenN, long ofs,
		boolean checkExists/*  = false */, boolean updateExisting/*  = false */)
	{
		int result = 0;
		int lo, hi, i, prev;
		int cmp;
		AddXRefState state = new AddXRefState();

		state.xrefs = this;

		// An empty list needs no search, so the entry goes in at 0.
		if (state.xrefs.getCount() == 0)
		{
			result = insertEntry(state, objN, GenN, ofs, 0);
			return result;
			
		}
		lo = 0;
		hi = state.xrefs.getCount() - 1;
		result = -1;
		i = lo;
		cmp = 0;
		prev = -1;
		while (true)
		{
			// Probes the upper middle, with lo and hi clamped to each other, so the loop ends once
			// a probe repeats. Example with objects 1, 3, 5 (generation 0) and new object 4: index
			// 1 is smaller, so lo becomes 2; index 2 is larger, so hi stays 2; index 2 repeats, so
			// the loop stops.
			i = (lo + ((hi - lo + 1) >>> 1));
			if (i == prev)
				break;
			cmp = state.xrefs.compare(state.xrefs.getXRefs(i), objN, GenN);
			if (cmp == 0)
				break;
			else
				if (cmp > 0)
					lo = (int)SBUtils.min((long)(i + 1), (long)hi);
				else
					hi = (int)SBUtils.max((long)(i - 1), (long)lo);
			prev = i;
		}

		// cmp still holds the last probe: a larger key goes after entry i and a smaller one takes
		// its place, so object 4 above lands at index 2.
		if (cmp > 0)
			result = insertEntry(state, objN, GenN, ofs, i + 1);
		else
			if (cmp < 0)
				result = insertEntry(state, objN, GenN, ofs, i);
			else
			{
				if (checkExists)
					throw new EElPDFError(720923, "Object [%d, %d] already exists", objN, GenN);
				else
					if (updateExisting)
					{
						// Only the offset changes; the entry type and stream fields stay as they
						// were.
						state.xrefs.getXRefs(i).Ofs = ofs;
						result = i;
					}
			}
		return result;
	}

	/**
	 * Adds with offset 0 and, on success, marks the entry as held at streamIndex inside object
	 * stream streamObj; with updateExisting an existing entry is retyped and its offset reset to
	 * 0.
	 */
	public final int addXRef(int objN, int GenN, int streamObj, int streamIndex,
		boolean checkExists/*  = false */, boolean updateExisting/*  = false */)
	{
		int result = 0;
		result = addXRef(objN, GenN, 0L, checkExists, updateExisting);
		if (result >= 0)
		{
			((TElPDFXrefEntry)FEntries.getItem(result)).FEntryType = TPDFXrefEntryType.etObjStream;
			((TElPDFXrefEntry)FEntries.getItem(result)).FStreamObj = streamObj;
			((TElPDFXrefEntry)FEntries.getItem(result)).FStreamIndex = streamIndex;
		}
		return result;
	}

	/**
	 * Only unlinks the entry from the list; it stays registered with the owning file.
	 */
	public final void removeXRef(int index)
	{
		this.FEntries.removeAt(index);
	
	}

	public final void clear()
	{
		this.FEntries.clear();
	}

	/**
	 * cmp starts at -1, so an empty list returns -1, as does any search that ends without an exact
	 * match.
	 */
	public final int find(int objN, int GenN)
	{
		int result = 0;
		int lo, hi, i, cmp;

		lo = 0;
		hi = getCount() - 1;
		result = -1;
		i = lo;
		cmp = -1;
		int prev = -1;
		if (hi >= 0)
			while (true)
			{
				i = (lo + ((hi - lo + 1) >>> 1));
				if (i == prev)
					break;
				cmp = compare(getXRefs(i), objN, GenN);
				if (cmp == 0)
					break;
				else
					if (cmp > 0)
						lo = (int)SBUtils.min((long)(i + 1), (long)hi);
					else
						hi = (int)SBUtils.max((long)(i - 1), (long)lo);
				prev = i;
			}

		if (cmp == 0)
			result = i;		
		return result;
	}

	final TElPDFXrefEntry getXRef(int Index)
	{
		TElPDFXrefEntry result = null;	
		result = (TElPDFXrefEntry)FEntries.getItem(Index);	
		return result;
	}

	public final int getCount()
	{
		int result = 0;	
		result = FEntries.getCount();	
		return result;
	}

	/**
	 * owner must be non-null, because the list registers itself in owner's owned objects.
	 */
	public TElPDFXRefs(TElPDFFile owner)
	{
		FOwner = owner;
		owner.FOwnedObjects.add_2((Object)this);
		FEntries = new ArrayList();
	}

	/**
	 * Leaves FEntries null, so the list methods need the owner constructor.
	 */
	public TElPDFXRefs()
	{
	}

	public final TElPDFXrefEntry getXRefs(int Index)
	{
		return getXRef(Index);
	}	

	/// <summary><p>A list of cross-reference entries.</p></summary>
	ArrayList FEntries;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		clear();

		{
			// The one-element array lets freeAndNil replace the reference, and its result is
			// written back to FEntries.
			Object[] ref = new Object[]{this.FEntries};
			SBUtils.freeAndNil(ref);
			this.FEntries = (ArrayList)ref[0];
		}

		FOwner = null;
		super.Destroy();
	}
}
