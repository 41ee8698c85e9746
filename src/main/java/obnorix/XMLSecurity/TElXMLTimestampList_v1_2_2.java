/*
 * Typed list of TElXMLTimestamp_v1_2_2 items held in the inherited FTimestamps store. add ignores
 * null and returns -1, getTimestamp_2 checks bounds before casting, and insert passes its
 * arguments straight to the store.
 */
package obnorix.XMLSecurity;

import obnorix.XML.EElXMLAdESError;

/**
 * List of timestamps defined in XAdES spec.
 */
public class TElXMLTimestampList_v1_2_2 extends TElXMLCustomTimestampList
{

	static {
		fpc_init_typed_consts_helper();
	}

	public final int add(obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2 timestamp)
	{
		// A null timestamp returns -1 and leaves the list unchanged; otherwise the result is the
		// position reported by FTimestamps.add_2.
		return timestamp == null ? -1 : FTimestamps.add_2(timestamp);
	}
	
	/**
	 * Gives access to underlying timestamps.  
	 */
	public final TElXMLTimestamp_v1_2_2 getTimestamp_2(int index)
	{
		// For example, with 2 items, index 2 is rejected because getCount() <= index.
		if (index < 0 || getCount() <= index)
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).",  index);
		
		 return (obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2)FTimestamps.getItem(index);
	}

	public final void insert(int index, obnorix.XMLSecurity.TElXMLTimestamp_v1_2_2 timestamp)
	{
		FTimestamps.insert(index, timestamp);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
