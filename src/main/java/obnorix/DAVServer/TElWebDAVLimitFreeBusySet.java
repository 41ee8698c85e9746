/*
 * Time-range subtype with no behaviour of its own; everything comes from TElWebDAVTimeRangeBase.
 */
package obnorix.DAVServer;

public class TElWebDAVLimitFreeBusySet extends TElWebDAVTimeRangeBase
{
	public TElWebDAVLimitFreeBusySet() 
	{
		super();
	}
}
