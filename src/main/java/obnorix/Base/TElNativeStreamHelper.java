/*
 * Static helpers over a TElStream. Size reads and writes go straight to the stream's length.
 * writeEx measures how many bytes were written, and writeBuffer and readBuffer raise errors when a
 * transfer comes up short. The class argument is never used, only passed along.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 *
 * TElNativeStreamHelper Class.<br/>
 * 
 *
 */
public class TElNativeStreamHelper  extends TObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	protected static long getSize(Class<? extends TElNativeStreamHelper> c, TElStream ts) 
	{
		return ts.getLength();
	}
	
	protected static void setSize(Class<? extends TElNativeStreamHelper> c, TElStream ts, long value) 
	{
		ts.setLength(value);
	}
	
	public static int writeEx(Class<? extends TElNativeStreamHelper> c, TElStream ts, byte[] buffer, int index, int count) 
	{
		// The written count is taken from the move in position. For example, position 10 before
		// and 14 after returns 4.
		long cp = ts.getPosition();
		ts.write(buffer, index, count);
		return (int)(ts.getPosition() - cp);
	}
	
	public static void writeBuffer(Class<? extends TElNativeStreamHelper> c, TElStream ts, byte[] buffer, int index, int count) 
	{
		if (count > 0) 
		{
			// A count of zero or less writes nothing. A short write is raised as an unchecked
			// exception even though the method declares none.
			if (writeEx(c, ts, buffer, index, count) != count) {
				// the checked exception is thrown without being declared
				throw sneakyThrow(new Exception("Stream write error"));
			}
		}
	}

	public static void readBuffer(Class<? extends TElNativeStreamHelper> c, TElStream ts, byte[] buffer, int index, int count) throws Exception 
	{
		// A zero or negative count reads nothing. Fewer bytes than requested throws.
		if (count > 0) 
		{
			if (ts.read(buffer, index, count) != count) 
			{
				throw new Exception("Stream read error");
			}
		}
	}
	
	public static void readBuffer(Class<? extends TElNativeStreamHelper> c, TElStream ts, byte[] buffer, int count) throws Exception  
	{
		readBuffer(c, ts, buffer, 0, count);
	}
	


	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The cast to the generic T lets a checked exception leave a method that declares no throws.
	 * It never returns normally; the return type only allows callers to write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
