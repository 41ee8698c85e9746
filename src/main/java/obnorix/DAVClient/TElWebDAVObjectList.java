/*
 * Owning list of TElWebDAVStorageObject instances, filled through the protected add and read by
 * index. clear frees every object and empties the list. Destroy runs clear before releasing the
 * list itself, so returned objects must not outlive the list or a clear call.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

@SuppressWarnings({"cast", "null"})
public class TElWebDAVObjectList extends TObject
{
	
	protected ArrayList FList = new ArrayList ();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Clearing first frees the stored objects while the list still exists to iterate over.
		clear();
		{
			Object[] listRef = new Object[]{FList};
			SBUtils.freeAndNil(listRef);
			FList = (ArrayList)listRef[0];
		}
		super.Destroy();
	}
	
	// Takes ownership of obj, which is later freed by clear or Destroy.
	protected final void add(TElWebDAVStorageObject obj)
	{
		FList.add_2(obj);
	}
	
	public final TElWebDAVStorageObject getObject(int i)
	{
		TElWebDAVStorageObject result;
		result = (TElWebDAVStorageObject)(TElWebDAVStorageObject)FList.getItem (i);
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
		for(int i = (int)0, stop = (int)(FList.getCount ()) - (int)(1); i <= stop; i++)
		{
			{
				Object[] itemRef = new Object[]{(TElWebDAVStorageObject)FList.getItem (i)};
				SBUtils.freeAndNil(itemRef);
				TElWebDAVStorageObject qqq/*unused*/ = (TElWebDAVStorageObject)itemRef[0];
			}
		}
		FList.clear ();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
