/*
 * Extends a principal with two owned string lists, the address book and calendar home sets. Both
 * are created empty in the constructor and filled through their getters, and Destroy frees both
 * before the base class cleanup.
 */
package obnorix.DAVServer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElWebDAVInMemoryPrincipal extends TElWebDAVPrincipal 
{
	protected TElStringList FAddressBookHomeSet;
	protected TElStringList FCalendarHomeSet;
	
	public TElStringList getAddressBookHomeSet()
	{
		return FAddressBookHomeSet;
	}
	
	public TElStringList getCalendarHomeSet()
	{
		return FCalendarHomeSet;
	}
	
	public TElWebDAVInMemoryPrincipal() 
	{
		super();
		FAddressBookHomeSet = new TElStringList();
		FCalendarHomeSet = new TElStringList();
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FCalendarHomeSet};
		SBUtils.freeAndNil(os);
		FCalendarHomeSet = (TElStringList)os[0];
		Object[] os1 = {FAddressBookHomeSet};
		SBUtils.freeAndNil(os1);
		FAddressBookHomeSet = (TElStringList)os1[0];
		super.Destroy();
	}
}
