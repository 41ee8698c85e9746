/*
 * Read-only description of a CardDAV address book: a description string, a maximum resource size
 * and a list of supported address data entries. The object owns every
 * TElCardDavSupportedAddressData in its list. When destroyed, it frees those entries, then the
 * list itself, then the description string. Entries are reached by index through
 * getSupportedAddressDataCount and getSupportedAddressData.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

@SuppressWarnings({"cast", "null"})
public class TElCardDavAddressBookInfo extends TObject
{
	
	protected String FDescription = SBStrUtils.EmptyString;
	protected int FMaxResourceSize = (int)(0);
	// Owned list of TElCardDavSupportedAddressData objects; entries are freed in Destroy, so
	// callers must not free what getSupportedAddressData returns.
	protected ArrayList FSupportedAddressData = new ArrayList ();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Entries are freed one by one before the list that holds them is released.
		for(int i = (int)0, stop = (int)(FSupportedAddressData.getCount ()) - (int)(1); i <= stop; i++)
		{
			((TElCardDavSupportedAddressData)FSupportedAddressData.getItem (i)).Free ();
		}
		{
			Object[] listRef = new Object[]{FSupportedAddressData};
			SBUtils.freeAndNil(listRef);
			FSupportedAddressData = (ArrayList)listRef[0];
		}
		String[] descriptionRef = new String[1];
		system.fpc_initialize_array_unicodestring((Object)descriptionRef, (int)(0));
		descriptionRef[((int)(0)) - ((int)(0))] = FDescription;
		SBUtils.releaseString(descriptionRef);
		FDescription = descriptionRef[0];
		super.Destroy();
	}
	
	public final int getSupportedAddressDataCount()
	{
		int result;
		result = FSupportedAddressData.getCount ();
		return result;
	}
	
	// Valid indexes run from 0 to getSupportedAddressDataCount() - 1; the returned object stays
	// owned by this instance.
	public final TElCardDavSupportedAddressData getSupportedAddressData(int i)
	{
		TElCardDavSupportedAddressData result;
		result = (TElCardDavSupportedAddressData)(TElCardDavSupportedAddressData)FSupportedAddressData.getItem (i);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getDescription()
	{
		return FDescription;
	}
	
	public int getMaxResourceSize()
	{
		return FMaxResourceSize;
	}
	
}
