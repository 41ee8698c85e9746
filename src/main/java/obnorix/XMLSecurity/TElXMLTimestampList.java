/*
 * Typed list of TElXMLTimestamp items held in the inherited FTimestamps store. add ignores null
 * and returns -1, and reads check the index against getCount before casting the stored item back.
 */
package obnorix.XMLSecurity;

import obnorix.XML.EElXMLAdESError;

/**
 * List of timestamps defined in XAdES spec.
 */
public class TElXMLTimestampList extends TElXMLCustomTimestampList
{

	static {
		fpc_init_typed_consts_helper();
	}

	public final int add(TElXMLTimestamp timestamp)
	{
		// Returns the position reported by FTimestamps.add_2, or -1 when nothing was added.
		return timestamp == null ? -1 : FTimestamps.add_2(timestamp);
	}

	/**
	 * Gives access to underlying timestamps.  
	 */
	public final TElXMLTimestamp getTimestamp_2(int index)
	{
		// Valid indexes run from 0 to getCount()-1; for example, with 3 items both -1 and 3 raise
		// error 724995.
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",  index);
		
	    return (TElXMLTimestamp)FTimestamps.getItem(index);
	}

	public final void insert(int index, TElXMLTimestamp timestamp)
	{
		FTimestamps.insert(index, timestamp);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
