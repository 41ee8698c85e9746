/*
 * Pairs an index with a priority. The no-argument constructor leaves both at zero.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

class TElSSHCipherSortHelper extends TObject
{
	int FPriority;
	int FIndex;
	
	public TElSSHCipherSortHelper(int index, int priority)
	{
		FIndex = index;
		FPriority = priority;
	}

	public TElSSHCipherSortHelper()
	{
	}
}
