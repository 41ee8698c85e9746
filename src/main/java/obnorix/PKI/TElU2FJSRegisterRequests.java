/*
 * Owning list of register requests: clear, delete and Destroy call Free on the stored items. A
 * request added here is therefore released by the list, not by its caller.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;

public class TElU2FJSRegisterRequests extends TObject
{
	protected ArrayList FRequests = new ArrayList();

	public final int add(TElU2FJSRegisterRequest req)
	{
		// Null is never stored, and -1 is returned in place of an index.
		return (req == null) ? -1 : FRequests.add_2(req);
	}


	public final void clear()
	{
		// cnt is the last index, so an empty list gives cnt = -1 and skips the loop. Each item is
		// freed and its slot nulled before the list itself is cleared.
		int cnt = FRequests.getCount() - 1;
		int i = -1;
		if (cnt >= 0)
		do
		{
			i++;
			((TElU2FJSRegisterRequest)FRequests.getItem(i)).Free();
			FRequests.setItem(i, null);
		}
		while (cnt > i);
		FRequests.clear();
	}

	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount()-1; for example, with 3 items, index 3 throws.
		if ((index < 0) || (getCount() <= index))
			throw new EElU2FError(141313, "Index out of bounds (%d).", index);

		((TElU2FJSRegisterRequest)FRequests.getItem(index)).Free();
		FRequests.removeAt(index);
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] tempVar = new Object[] { FRequests };
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FRequests = (ArrayList)tempVar[0];
		super.Destroy();
	}

	public final int getCount()
	{
		return FRequests.getCount();
	}

	protected final TElU2FJSRegisterRequest getRegisterRequest(int index)
	{
		TElU2FJSRegisterRequest result = null;

		if ((index < 0) || (getCount() <= index))
			throw new EElU2FError(141313, "Index out of bounds (%d).", index);

		result = (TElU2FJSRegisterRequest)FRequests.getItem(index);
		return result;
	}


	public final void insert(int index, TElU2FJSRegisterRequest value)
	{
		FRequests.insert(index, value);
	}




	/**
	 * Public indexed accessor with the same bounds check as getRegisterRequest.
	 */
	public final TElU2FJSRegisterRequest tElU2FJSRegisterRequests$RegisterRequests$public$getter$196(int index)
	{
		return getRegisterRequest(index);
	}


}
