/*
 * Acts as the base MIME stream: many operations are empty here, getPosition gives 0, read and
 * writeEx move nothing, and subclasses override them. write routes to writeEx, both length and
 * capacity report getSize, and the TSBSeekOrigin seek maps its argument onto TSeekOrigin. copyFrom
 * and _CopyTo move data in buffered chunks and count progress by how far the writing stream's
 * position advances, so their results depend on subclass overrides of read, write and getPosition.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCustomMIMEStream extends TElStream 
{
	public void flush()
	{
	}
	public void reserve(int capacity)
	{
	}
	public void squeeze()
	{
	}
	public void setCapacity(long value)
	{
	}
	public long getCapacity()
	{
		return this.getSize();
	}
	public int writeEx(byte[] data, int offset, int size)
	{
		return 0;
	}
	// A count of 0 copies the whole source from its start.
	public long copyFrom(TElStream source, long count)
	{
		long Result = 0;
		byte[] buf;
		long len;
		long cnt;
		if (count < 0L)
			return 0L;
		else
			if (count == 0L)
			{
				source.setPosition(0L)
				;
				count = java.lang.Long.MAX_VALUE;
			}
		len = source.getLength();
		cnt = source.getPosition();
		// Sizes the buffer to the bytes left in the source, or to 32768 when the length is 0 or
		// the position is at or past the end. For example, length 100 at position 40 gives a
		// 60-byte buffer.
		if ((len > 0L) && (len - cnt > 0L))
			cnt = len - cnt;
		else
			cnt = 32768L;
		buf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int)(cnt)], false, true);
		while (count > Result)
		{
			// Each read asks for at most the bytes still owed, so a count of 10 with a 60-byte
			// buffer reads 10.
			if (cnt < count - Result)
				len = cnt;
			else
				len = count - Result;
			len = source.read(buf, 0, (int) len);
			if (len <= 0L)
				break;
			
			long l;
			long j;
			l = 0L;
			j = 0L;
			while (len > l)
			{
				// write returns nothing, so the bytes written are measured by the change in this
				// stream's position. With the base getPosition, which always gives 0, nothing is
				// counted and the copy ends after the first write.
				j = this.getPosition();
				this.write(buf, (int) (l), (int) (len - l));
				j = this.getPosition() - j;
				if (j <= 0L)
					break;
				l += j;
				Result += j;
			}
			// A write that did not advance the position ends the whole copy, not just the current
			// chunk.
			if (j == 0L)
				break;
		}
		byte[][] bufHolder = new byte[1][];
		// The buffer goes into a freshly initialised holder so that releaseArray can release it.
		system.fpc_initialize_array_dynarr(bufHolder, 0);
		bufHolder[0] = buf;
		SBUtils.releaseArray(bufHolder);
		return Result;
	}
	// A count of 0 copies the whole stream from its start.
	public long _CopyTo(TElStream destination, long count)
	{
		long Result = 0;
		byte[] buf;
		long len;
		long cnt;
		if (count < 0L)
			return 0L;
		else
			if (count == 0L)
			{
				this.setPosition(0L)
				;
				count = java.lang.Long.MAX_VALUE;
			}
		// Sizes the chunk from this stream's getSize and position, mirroring copyFrom with the
		// roles of the two streams swapped.
		len = this.getSize();
		cnt = this.getPosition();
		if ((len > 0L) && (len - cnt > 0L))
			cnt = len - cnt;
		else
			cnt = 32768L;
		buf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int)(cnt)], false, true);
		while (count > Result)
		{
			if (cnt < count - Result)
				len = cnt;
			else
				len = count - Result;
			len = this.read(buf, 0, (int) len);
			if (len <= 0L)
				break;
			
			long l;
			long j;
			l = 0L;
			j = 0L;
			while (len > l)
			{
				// Progress is measured on the destination's position, so a destination whose
				// position does not move stops the copy.
				j = destination.getPosition();
				destination.write(buf, (int) (l), (int) (len - l));
				j = destination.getPosition() - j;
				if (j <= 0L)
					break;
				l += j;
				Result += j;
			}
			if (j == 0L)
				break;
		}
		byte[][] bufHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufHolder, 0);
		bufHolder[0] = buf;
		SBUtils.releaseArray(bufHolder);
		return Result;
	}
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		this.writeEx(buffer, offset, count);
	}
	/**
	 * Reads one byte into buffer[0] only when the read returned a positive count, and returns that
	 * count.
	 */
	public final int read(byte[] buffer)
	{
		int Result = 0;
		byte[] buf;
		int i = 0;
		buf = new byte[1];
		i = this.read(buf, 0, 1);
		if (i > 0)
			buffer[0] = (byte) (buf[0] & 0xff);
		Result = i;
		return Result;
	}
	@Override
	public void setPosition(long pos)
	{
	}
	@Override
	public long getPosition()
	{
		return 0L;
	}
	@Override
	public void setLength(long value)
	{
		super.setLength(value);
	}
	public long seek(long offset, TSeekOrigin origin)
	{
		long Result = 0;
		return Result;
	}
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long Result = 0;
		int ordinal = origin.fpcOrdinal();
		// Ordinal 1 maps to soCurrent, 2 to soEnd, and any other value to soBeginning.
		Result = this.seek(offset, ordinal == 1 ? TSeekOrigin.soCurrent : (ordinal == 2 ? TSeekOrigin.soEnd : TSeekOrigin.soBeginning));
		return Result;
	}
	@Override
	public long getLength()
	{
		return this.getSize();
	}
	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		return 0;
	}
	
	private final static class CreateNoArgProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgProcVar() { }
		public CreateNoArgProcVar(TMethod m) { super(m); }
		public CreateNoArgProcVar(Object aSelf, String aClassName, Class[] aTypes) { super(aSelf,  aClassName, aTypes); }
		public final TElCustomMIMEStream invoke()
		{
			return (TElCustomMIMEStream) invokeObjectFunc( new Object[0] );
		}

	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class.
	public static TElCustomMIMEStream create(Class<? extends TElCustomMIMEStream> clazz)
	{

		CreateNoArgProcVar v = new CreateNoArgProcVar();
		
		FpcBaseProcVarType p = new CreateNoArgProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class});

		p.fpcDeepCopy(v);
		
		
		return v.invoke( );
	}
	
	/**
	 * clazz is ignored, so this body always builds the base TElCustomMIMEStream.
	 */
	public static TElCustomMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> clazz)
	{
	{
			return new TElCustomMIMEStream();
		}

		}
	
	public TElCustomMIMEStream()  
	{
		super();
		
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
		
	}
}
