package obnorix.SSHServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBThreading;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElThread;

/**
 * Unit SBSimpleSSHServer: helpers shared by the simple server and its listening threads.
 */
public final class SBSimpleSSHServer
{
	/**
	 * Asks every thread in the list to terminate, then waits until the threads have taken
	 * themselves out of the list (each does so under access when it ends).
	 */
	public static final void terminateThreadList(ArrayList list, TElSharedResource access)
	{
		int count;
		// Only terminate is called here, so read access is enough. The threads change the list
		// when they end.
		access.waitToRead();
		try
		{
			for (int i = 0; i <= list.getCount() - 1; i++)
				((TElThread) list.getItem(i)).terminate();
		}
		finally
		{
			access.done();
		}
		// The lock is released between polls so that ending threads can remove themselves. The
		// method returns only when the count reads 0.
		do
		{
			access.waitToRead();
			try
			{
				count = list.getCount();
			}
			finally
			{
				access.done();
			}
			if (count > 0)
				SBThreading.sleep(10);
		}
		while (count > 0);
	}
}
