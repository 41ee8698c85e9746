package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Event-driven BER/DER reader. parse() pulls bytes through onRead (exactly as many as it needs,
 * never ahead of the tag it reports, so a reader can take its position as the current offset)
 * and reports each tag through onTagHeader and onTag. Subclasses supply the bytes and consume the
 * events.
 *
 * For a primitive tag onTag gets the contents, read before the call; in async data mode (or for
 * contents longer than MaxSimpleTagLength) onTag is called right after the header with no
 * contents, then onDataAvailable decides whether the contents are passed in chunks to onData
 * (closed by onDataCompleted) or skipped through onSkip. For a BIT STRING outside the
 * context-specific class the unused-bits octet is read first and passed in place of the data
 * offset; the reported size is that of the bits.
 *
 * An undefined-length constructed tag is entered and closed by its end-of-contents marker, which
 * is reported as a tag of class 4. A definite-length constructed tag is entered too, except by
 * TElASN1ParserBase readers, which load such a tag's contents through the tag itself; for them
 * the contents are skipped. getCurrDepth gives the nesting depth of the tag being reported.
 * Setting Stop in onTag ends the parse.
 */
public class TElASN1Parser extends TSBBaseObject
{
	protected boolean FBusy;
	protected boolean FRaiseOnEOC;
	protected int FMaxSimpleTagLength;
	protected long FMaxDataLength;
	protected boolean FAsyncDataMode;
	protected boolean FSingleLoad;
	protected int FCurrDepth;
	protected long FPosition;
	protected boolean FStopped;
	// end offsets of the open constructed tags; -1 marks an undefined length
	protected long[] FEnds = new long[16];
	/**
	 * One-byte buffer reused by every readByte call.
	 */
	protected byte[] FOne = new byte[1];

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElASN1Parser()
	{
		super();
		reset();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void reset()
	{
		FRaiseOnEOC = false;
		FMaxSimpleTagLength = 0;
		FMaxDataLength = 0;
		FAsyncDataMode = false;
		FSingleLoad = false;
		FCurrDepth = 0;
		FPosition = 0;
		FStopped = false;
	}

	public final boolean getRaiseOnEOC()
	{
		return FRaiseOnEOC;
	}

	public final void setRaiseOnEOC(boolean Value)
	{
		FRaiseOnEOC = Value;
	}

	public final int getMaxSimpleTagLength()
	{
		return FMaxSimpleTagLength;
	}

	public final void setMaxSimpleTagLength(int Value)
	{
		FMaxSimpleTagLength = Value;
	}

	public final long getMaxDataLength()
	{
		return FMaxDataLength;
	}

	/**
	 * Number of bytes the parse may read; 0 or less reads until onRead gives no more.
	 */
	public final void setMaxDataLength(long Value)
	{
		FMaxDataLength = Value;
	}

	public final boolean getAsyncDataMode()
	{
		return FAsyncDataMode;
	}

	public final void setAsyncDataMode(boolean Value)
	{
		FAsyncDataMode = Value;
	}

	public final boolean getSingleLoad()
	{
		return FSingleLoad;
	}

	/**
	 * With SingleLoad the parse ends after the first complete top-level object.
	 */
	public final void setSingleLoad(boolean Value)
	{
		FSingleLoad = Value;
	}

	public final int getCurrDepth()
	{
		return FCurrDepth;
	}

	// events, overridden by the readers

	public void onRead(TObject Sender, byte[][] Buffer, int[] Size)
	{
		// The default reports no data, so a parse without an override ends at once.
		Size[0] = 0;
	}

	public void onSkip(TObject Sender, long[] Size)
	{
		Size[0] = 0;
	}

	public void onTag(TObject Sender, short TagClass, boolean Constructed, int Tag, long Size, byte[] Data, int BitRest, TSBBoolean Stop)
	{
	}

	public void onTagHeader(TObject Sender, byte Tag, long HeaderOffset, int HeaderSize, boolean UndefSize)
	{
	}

	public void onDataAvailable(TObject Sender, byte Tag, long Size, TSBBoolean CanRead, TSBObject UserData)
	{
		// By default contents reported without data are skipped.
		TSBBoolean.assign(false).fpcDeepCopy(CanRead);
	}

	public void onData(TObject Sender, TSBObject UserData, byte[] Data, int DataOffset, int Size, TSBBoolean Stop)
	{
	}

	public void onDataCompleted(TObject Sender, TSBObject UserData)
	{
	}

	/**
	 * Readers of TElASN1ParserBase load a definite-length constructed tag's contents through the
	 * tag, so the parser steps over them.
	 */
	protected boolean entersDefiniteConstructed()
	{
		return !(this instanceof TElASN1ParserBase);
	}

	final long remaining()
	{
		// Unlimited reading is taken as Long.MAX_VALUE bytes left.
		return FMaxDataLength > 0 ? FMaxDataLength - FPosition : Long.MAX_VALUE;
	}

	/**
	 * Reads exactly Count bytes into Dest at Offset; false when the data ends first.
	 */
	final boolean readExact(byte[] Dest, int Offset, int Count)
	{
		int done = 0;
		while (done < Count)
		{
			if (remaining() <= 0)
				return false;
			// Never asks past MaxDataLength; Count - done already fits in an int.
			int want = (int)Math.min(Count - done, remaining());
			byte[][] buf = new byte[][] { new byte[want] };
			int[] size = new int[] { want };
			onRead(this, buf, size);
			int got = size[0];
			if (got <= 0)
				return false;
			// A reader claiming more than it was asked for is cut to what was asked.
			if (got > want)
				got = want;
			System.arraycopy(buf[0], 0, Dest, Offset + done, got);
			done += got;
			FPosition += got;
		}
		return true;
	}

	final int readByte(boolean AtStart)
	{
		if (!readExact(FOne, 0, 1))
		{
			if (AtStart)
				return -1;
			// Running out at the start of a tag ends the parse quietly; running out inside one is
			// an error.
			throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
		}
		return FOne[0] & 0xff;
	}

	/**
	 * Reads Size bytes of contents into a buffer that starts at 64 KiB at most and doubles as the
	 * data arrives.
	 */
	private byte[] readContents(long Size)
	{
		// A declared size allocates at most 64 KiB before data arrives. For example, Size 300000
		// grows through 65536, 131072 and 262144 to 300000.
		byte[] data = new byte[(int)Math.min(Size, 65536)];
		int done = 0;
		while (done < Size)
		{
			if (done == data.length)
				data = java.util.Arrays.copyOf(data, (int)Math.min(Size, 2L * done));
			if (!readExact(data, done, data.length - done))
				throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
			// readExact filled the whole buffer or failed, so done reaches its length.
			done = data.length;
		}
		return data;
	}

	final void skipExact(long Count)
	{
		long done = 0;
		while (done < Count)
		{
			long[] size = new long[] { Count - done };
			onSkip(this, size);
			// A skip of 0 or less means the data ended inside the contents.
			if (size[0] <= 0)
				throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
			done += size[0];
			FPosition += size[0];
		}
	}

	final void pushEnd(long End)
	{
		if (FCurrDepth >= FEnds.length)
			FEnds = java.util.Arrays.copyOf(FEnds, FEnds.length * 2);
		FEnds[FCurrDepth] = End;
		FCurrDepth++;
	}

	/**
	 * Closes the definite-length tags whose contents have been read completely.
	 */
	final void popFinished()
	{
		// Several tags ending at the same offset close together. An undefined-length entry (-1) is
		// closed only by its end-of-contents marker.
		while ((FCurrDepth > 0) && (FEnds[FCurrDepth - 1] >= 0) && (FPosition >= FEnds[FCurrDepth - 1]))
			FCurrDepth--;
	}

	public void parse()
	{
		FCurrDepth = 0;
		FPosition = 0;
		FStopped = false;
		TSBBoolean stop = new TSBBoolean();
		while (!FStopped)
		{
			popFinished();
			// Something has been read and nothing is open, so the first top-level object is
			// complete.
			if (FSingleLoad && (FCurrDepth == 0) && (FPosition > 0))
				break;
			long headerOffset = FPosition;
			int first = readByte(true);
			if (first < 0)
				break;
			// Class is in bits 7-6, constructed in bit 5, and the tag number in bits 4-0. A value
			// of 31 there means the number follows in base-128 bytes, with a high bit on every
			// byte but the last.
			int tagClass = first >> 6;
			boolean constructed = (first & 0x20) != 0;
			int tag = first & 0x1f;
			if (tag == 0x1f)
			{
				tag = 0;
				int b;
				do
				{
					b = readByte(false);
					// For example, the bytes 0x81 0x00 give tag 128.
					tag = (tag << 7) | (b & 0x7f);
				}
				while ((b & 0x80) != 0);
			}
			int lenByte = readByte(false);
			boolean undef = false;
			long size;
			if (lenByte < 0x80)
				size = lenByte;
			else if (lenByte == 0x80)
			{
				// The indefinite length 0x80 is allowed only for constructed tags.
				if (!constructed)
					throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
				undef = true;
				size = 0;
			}
			else
			{
				int n = lenByte & 0x7f;
				if (n > 8)
					throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
				size = 0;
				for (int i = 0; i < n; i++)
					size = (size << 8) | readByte(false);
				// Eight length bytes with the top bit set give a negative long.
				if (size < 0)
					throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
			}
			int headerSize = (int)(FPosition - headerOffset);
			if (!undef && (size > remaining()))
				throw new EElASN1Error(513, "Inconsistent ASN.1 structure");

			// end-of-contents marker
			if ((first == 0) && (size == 0) && ((FCurrDepth > 0) && (FEnds[FCurrDepth - 1] < 0) || FRaiseOnEOC))
			{
				onTagHeader(this, (byte)first, headerOffset, headerSize, false);
				TSBBoolean.assign(false).fpcDeepCopy(stop);
				onTag(this, (short)4, false, 0, 0, new byte[0], 0, stop);
				// With RaiseOnEOC outside an undefined-length tag the depth stays as it is.
				if ((FCurrDepth > 0) && (FEnds[FCurrDepth - 1] < 0))
					FCurrDepth--;
				if (stop.value)
					FStopped = true;
				continue;
			}

			onTagHeader(this, (byte)first, headerOffset, headerSize, undef);
			TSBBoolean.assign(false).fpcDeepCopy(stop);
			if (constructed)
			{
				onTag(this, (short)tagClass, true, tag, size, new byte[0], 0, stop);
				if (stop.value)
				{
					FStopped = true;
					break;
				}
				if (undef)
					pushEnd(-1);
				else if (entersDefiniteConstructed())
					pushEnd(FPosition + size);
				else
					skipExact(size);
				continue;
			}

			int bitRest = 0;
			// Class 2 is context-specific. An empty BIT STRING has no unused-bits octet.
			if ((tag == 3) && (tagClass != 2) && (size > 0))
			{
				bitRest = readByte(false);
				size--;
			}
			// Contents above Integer.MAX_VALUE cannot fit in one array, so they always go through
			// onDataAvailable.
			boolean inPlace = FAsyncDataMode || ((FMaxSimpleTagLength > 0) && (size > FMaxSimpleTagLength)) || (size > Integer.MAX_VALUE);
			if (!inPlace)
			{
				byte[] data = readContents(size);
				onTag(this, (short)tagClass, false, tag, size, data, bitRest, stop);
				if (stop.value)
					FStopped = true;
				continue;
			}
			onTag(this, (short)tagClass, false, tag, size, new byte[0], bitRest, stop);
			if (stop.value)
			{
				FStopped = true;
				break;
			}
			TSBBoolean canRead = new TSBBoolean();
			TSBObject userData = new TSBObject();
			onDataAvailable(this, (byte)first, size, canRead, userData);
			if (canRead.value)
			{
				long left = size;
				// At least one byte even for empty contents, and at most 64 KiB.
				byte[] chunk = new byte[(int)Math.min(Math.max(left, 1), 65536)];
				while (left > 0)
				{
					int n = (int)Math.min(left, chunk.length);
					if (!readExact(chunk, 0, n))
						throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
					left -= n;
					TSBBoolean.assign(false).fpcDeepCopy(stop);
					onData(this, userData, chunk, 0, n, stop);
					if (stop.value)
						FStopped = true;
				}
				onDataCompleted(this, userData);
			}
			else
				skipExact(size);
		}
	}

	private static final class CreateInstanceFunc extends FpcBaseProcVarType
	{
		public CreateInstanceFunc()
		{
		}

		public CreateInstanceFunc(Object aSelf, String methodName, Class<?>[] aArgs)
		{
			super(aSelf, methodName, aArgs);
		}

		public CreateInstanceFunc(TMethod aMethod)
		{
			super(aMethod);
		}

		public final TElASN1Parser invoke(Class<?> cls)
		{
			return (TElASN1Parser)invokeObjectFunc(new Object[] { cls });
		}
	}

	/**
	 * Dispatches by method name on cls, so a subclass's own createInstance__fpcvirtualclassmethod__
	 * is used.
	 */
	public static TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls)
	{
		final CreateInstanceFunc procVar = new CreateInstanceFunc();
		new CreateInstanceFunc(cls, "createInstance__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procVar);
		return procVar.invoke(cls);
	}

	/**
	 * Makes an instance of cls through its no-argument constructor.
	 */
	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls)
	{
		try
		{
			// Any reflective failure, including a class without an accessible no-argument
			// constructor, becomes EElASN1Error 519.
			return cls.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new EElASN1Error(519, "Internal error");
		}
	}
}
