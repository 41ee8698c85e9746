/*
 * Keeps an ordered, owning list of DataObjectFormat entries. Items added or inserted belong to the
 * list. clear, delete and Destroy free them, while assign clears this list and fills it with
 * clones of another list's items. Indexed reads return the stored instance itself and throw
 * EElXMLAdESError when the index is out of range.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLDataObjectFormatList extends TObject
{
	/**
	 * Owns every item it holds; items are freed when removed through clear or delete.
	 */
	protected ArrayList FDataObjectFormats;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Clears first, freeing current items, then adds a clone of each source item, so the two lists
	 * share no entries afterwards.
	 */
	public final void assign(TElXMLDataObjectFormatList formatList)
	{
		int I;
		clear();
		for (I = 0; I <= formatList.getCount() - 1; I++)
		{
			add((TElXMLDataObjectFormat) ((TElXMLDataObjectFormat) formatList.FDataObjectFormats.getItem(I)).clone_2());
		}
	}


	/**
	 * A null argument is ignored and yields -1. Otherwise the result is the new item's index from
	 * the underlying list.
	 */
	public final int add(TElXMLDataObjectFormat dataObjectFormat)
	{
		int result;
		result = -1;
		if (dataObjectFormat != null)
		{
			result = FDataObjectFormats.add_2(dataObjectFormat);
		}
		return result;
	}


	public final void clear()
	{
		int I;
		// Each item is freed before the list is emptied, so callers must not keep references to
		// items across a clear.
		for (I = 0; I <= FDataObjectFormats.getCount() - 1; I++)
		{
			((TElXMLDataObjectFormat)(FDataObjectFormats.getItem(I))).Free();
			FDataObjectFormats.setItem(I, null);
		}
		FDataObjectFormats.clear();
	}


	public final void delete(int index)
	{
		// Valid range is 0 to getCount()-1; with 3 items, an index of 3 throws.
		if ((index < 0) || (index >= getCount()))
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",index);
		}
		((TElXMLDataObjectFormat)(FDataObjectFormats.getItem(index))).Free();
		FDataObjectFormats.removeAt(index);
	}


	public void Destroy() 
	{
		clear();
		Object[] listRef = {this.FDataObjectFormats};
		SBUtils.freeAndNil(listRef);
		this.FDataObjectFormats = (ArrayList) listRef[0];
		super.Destroy();
	}


	public final int getCount()
	{
		return FDataObjectFormats.getCount();
	}


	/**
	 * Returns the stored instance, not a copy, so it stays owned by the list and becomes invalid
	 * after delete or clear.
	 */
	public final TElXMLDataObjectFormat getDataObjectFormat(int index)
	{
		TElXMLDataObjectFormat result;
		if ((index < 0) || (getCount() <= index))
		{
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",index);
		}
		result = (TElXMLDataObjectFormat) FDataObjectFormats.getItem(index);
		return result;
	}


	/**
	 * Unlike add, there is no null check or range check here; these are left to the underlying
	 * list. The inserted item becomes owned by the list.
	 */
	public final void insert(int index, TElXMLDataObjectFormat dataObjectFormat)
	{
		FDataObjectFormats.insert(index, dataObjectFormat);
	}

	public TElXMLDataObjectFormatList()
	{
		this.FDataObjectFormats = new ArrayList();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

}
