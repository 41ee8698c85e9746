/*
 * Abstract byte stream in which subclasses supply read, write and seek, and the position, length
 * and size accessors are derived from seek. close calls doClose once and sets FClosed; checkClosed
 * lets subclasses reject use after that with an IOException, and Destroy closes before releasing.
 */
package obnorix.Base;

import java.io.IOException;

import org.freepascal.rtl.TObject;

public abstract class TElStream extends TObject
{
	protected boolean FClosed;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public abstract int read(byte[] B, int Offset, int Size);
	
	public abstract void write(byte[] B, int Offset, int Size);
	
	public abstract long seek(long Offset, TSBSeekOrigin Origin);
	public void setSize(long value)
	{
		setLength(value);
	}
	
	protected void doClose()
	{
	}
	
	/**
	 * Returns -1 when read delivers anything other than one byte; masking with 0xFF keeps a 0xFF
	 * byte as 255, so it cannot be confused with -1.
	 */
	public int readByte()
	{
		int Result = 0;
		byte[] a = new byte[1];
		a[0] = 0;
		Result = -1;
		if(read(a, 0, 1) == 1)
		{
			Result = a[0] & 0xFF;
		}
		return Result;
	}
	
	public void writeByte(byte Value)
	{
		write(new byte[]{(byte)(Value & 255)}, 0, 1);
	}
	
	public long getPosition()
	{
		return seek(0, TSBSeekOrigin.soFromCurrent);
	}
	
	public void setPosition(long Value)
	{
		seek(Value, TSBSeekOrigin.soFromBeginning);
	}
	
	/**
	 * Does nothing by default, so setSize has no effect unless a subclass overrides this.
	 */
	public void setLength(long Value)
	{
	}
	
	public long getSize()
	{
		return getLength();
	}
	
	/**
	 * Saves the current position, seeks to the end to learn the length, then seeks back, so the
	 * position is unchanged afterwards.
	 */
	public long getLength()
	{
		long c = 0;
		c = seek(0, TSBSeekOrigin.soFromCurrent);
		long l = 0;
		l = seek(0, TSBSeekOrigin.soFromEnd);
		seek(c, TSBSeekOrigin.soFromBeginning);
		return l;
	}
	
	/**
	 * Repeated calls do nothing, so doClose runs at most once even when close is followed by
	 * Destroy.
	 */
	public void close()
	{
		if(!FClosed)
		{
			doClose();
			FClosed = true;
		}
	}
	
	@Override
	public void Destroy()
	{
		close();
		super.Destroy();
	}
	
	protected void checkClosed()
	{
		if(FClosed)
		{
			// Throws the checked IOException without declaring it; sneakyThrow never returns, and
			// the outer throw only satisfies the compiler's flow check.
			throw TElStream.<RuntimeException>sneakyThrow(new IOException("stream is already closed"));
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased at run time, so the original exception is thrown unchanged.
		throw (T) thrown;
	}
	
}
