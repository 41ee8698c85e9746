/*
 * Keeps class-wide static state: a tick counter and a flag for UTC timestamps on new entries, both
 * read and written with no synchronization.
 */
package obnorix.ZIP;

public final class SBArcBase
{
	
	final static String SNoOutputHandler = "No output handler";
	
	static long G_TickCounter = 0;
	
	static int tickCounterMaxCount = 24;
	
	static boolean UseUTCTimeInNewEntries = true;
    
	public static final boolean getUseUTCTimeInNewEntries()
	{
		return UseUTCTimeInNewEntries;
	}
	
	public static final void setUseUTCTimeInNewEntries(boolean value)
	{
		UseUTCTimeInNewEntries = value;
	}
	
	public static final void tickCounter()
	{
		G_TickCounter++;
	}
	
	
}
