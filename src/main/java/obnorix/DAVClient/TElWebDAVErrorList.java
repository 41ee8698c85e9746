/*
 * Owning list of TElWebDAVErrorResponse objects, filled through the protected add and read by
 * index. Both clear and Destroy free every response before emptying or releasing the list. A
 * response obtained from getObject is invalid after either call.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

@SuppressWarnings({"cast", "null"})
public class TElWebDAVErrorList extends TObject
{
	
	protected ArrayList FList = new ArrayList ();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Each response is freed first, then the list itself is released.
		for(int i = (int)0, stop = (int)(FList.getCount ()) - (int)(1); i <= stop; i++)
		{
			{
				Object[] itemRef = new Object[]{(TElWebDAVErrorResponse)FList.getItem (i)};
				SBUtils.freeAndNil(itemRef);
				TElWebDAVErrorResponse qqq/*unused*/ = (TElWebDAVErrorResponse)itemRef[0];
			}
		}
		{
			Object[] listRef = new Object[]{FList};
			SBUtils.freeAndNil(listRef);
			FList = (ArrayList)listRef[0];
		}
		super.Destroy();
	}
	
	// Takes ownership of resp, which is later freed by clear or Destroy.
	protected final void add(TElWebDAVErrorResponse resp)
	{
		FList.add_2(resp);
	}
	
	public final TElWebDAVErrorResponse getObject(int i)
	{
		TElWebDAVErrorResponse result;
		result = (TElWebDAVErrorResponse)(TElWebDAVErrorResponse)FList.getItem (i);
		return result;
	}
	
	public final int getCount()
	{
		int result;
		result = FList.getCount ();
		return result;
	}
	
	public final void clear()
	{
		// All responses are freed before FList.clear, so no object is left without an owner once
		// the slots are emptied.
		for(int i = (int)0, stop = (int)(FList.getCount ()) - (int)(1); i <= stop; i++)
		{
			{
				Object[] itemRef = new Object[]{(TElWebDAVErrorResponse)FList.getItem (i)};
				SBUtils.freeAndNil(itemRef);
				TElWebDAVErrorResponse qqq/*unused*/ = (TElWebDAVErrorResponse)itemRef[0];
			}
		}
		FList.clear ();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
