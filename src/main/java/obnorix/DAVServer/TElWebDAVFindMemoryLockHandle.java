/*
 * Public URL and integer index fields with no behaviour of their own.
 */
package obnorix.DAVServer;

public class TElWebDAVFindMemoryLockHandle extends org.freepascal.rtl.TObject 
{
	public String URL;
	public int LastIndex;
	
	public TElWebDAVFindMemoryLockHandle() 
	{
		super();
	}
}
