/*
 * Another time-range subtype that adds nothing to TElWebDAVTimeRangeBase.
 */
package obnorix.DAVServer;

public class TElWebDAVLimitRecurrenceSet extends TElWebDAVTimeRangeBase
{
	public TElWebDAVLimitRecurrenceSet() 
	{
		super();
	}
}
