/*
 * Implements Base64 MIME transfer encoding over an inner stream. writeEx encodes the caller's
 * bytes in chunks of at most 2048000 bytes, using an encoder set to 64-character lines ending in
 * CRLF. flush emits whatever the encoder still holds, but only when the last operation was a
 * write. read fills fReadBuf from the inner stream and decodes it in liberal mode into fOutBuffer.
 * It finalizes the decoder once the inner stream yields nothing, and any decoded bytes beyond the
 * caller's count carry over to the next call through fOutBuffer and fInOutBuf. reInit resets both
 * codec contexts and all counters, and the constructor that takes a stream relies on it.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBEOLMarker;

public class TElBase64Stream
	extends TElMimeEncodingStream
{
	protected TSBBase64Context fBase64Encode;
	protected TSBBase64Context fBase64Decode;
	/**
	 * Holds decoded bytes waiting to be returned by read; only the first fInOutBuf bytes are
	 * valid.
	 */
	protected byte[] fOutBuffer;
	protected int fInOutBuf;
	/**
	 * Counts undecoded bytes already at the start of fReadBuf; read resets it to 0 after each
	 * delivery.
	 */
	protected int fInReadBuf;
	/**
	 * Records whether the most recent operation was a write; flush checks it before emitting
	 * encoder output.
	 */
	protected boolean fWriteMode;
	protected byte[] fReadBuf;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		// releaseArray takes an array of arrays so it can replace the reference, which is why each
		// field is reassigned from its holder afterwards.
		byte[][] readBufRef = new byte[][]{fReadBuf};
		SBUtils.releaseArray(readBufRef);
		fReadBuf = readBufRef[0];
		byte[][] outBufferRef = new byte[][]{fOutBuffer};
		SBUtils.releaseArray(outBufferRef);
		fOutBuffer = outBufferRef[0];
		super.Destroy();
	}

	/**
	 * Constructor
	 */
	public TElBase64Stream()
	{
		super();
		fBase64Encode = new TSBBase64Context();
		fBase64Decode = new TSBBase64Context();
		SBEncoding.b64InitializeDecoding(fBase64Decode);
		// Liberal mode is switched on after initialization; reInit and read repeat the same order
		// whenever they reinitialize the decoder.
		fBase64Decode.LiberalMode = true;
		SBEncoding.b64InitializeEncoding(fBase64Encode, 64, TSBEOLMarker.emCRLF, false);

		fWriteMode = false;
		// The read buffer is the same size as the chunk cap used by writeEx.
		fReadBuf = new byte[2048000];
	}

	/**
	 * Constructor
	 * 
	 * @param aStream The inner stream.
	 */
	public TElBase64Stream(TElStream aStream, int splitOnLen, int splitOutLen)
	{
		// Both contexts must exist before reInit, because reInit initializes them.
		fBase64Encode = new TSBBase64Context();
		fBase64Decode = new TSBBase64Context();
		reInit(aStream, splitOnLen, splitOutLen);

		fReadBuf = new byte[2048000];
	}

	protected static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz)
	{
		return SBMIMEEnc.cSplitOutLenDefByEnc[2];
	}

	public void reInit(TElStream aStream, int splitOnLen, int splitOutLen)
	{
		fInReadBuf = 0;
		fInOutBuf = 0;
		fWriteMode = false;
		SBEncoding.b64InitializeDecoding(fBase64Decode);
		fBase64Decode.LiberalMode = true;
		SBEncoding.b64InitializeEncoding(fBase64Encode, 64, TSBEOLMarker.emCRLF, false);
		// A three-byte start; read grows this buffer whenever decoding needs more room.
		fOutBuffer = new byte[3];
		super.reInit(aStream, splitOnLen, splitOutLen);
	}

	public void flush()
	{
		byte[] Temp = new byte[0];
		int[] A = new int[1];

		if ((fStream != null) && fWriteMode)
		{
			// Nothing is written when the encoder holds no pending tail bytes.
			if (fBase64Encode.TailBytes != 0)
			{
				// first call only reports the required size
				byte[][] TempRef = new byte[][]{Temp};
				SBEncoding.b64FinalizeEncoding(fBase64Encode, TempRef, 0, A);
				// The buffer is resized to the size reported in A, and the second call then writes
				// the final output into it.
				Temp = (byte[]) system.fpc_setlength_dynarr_generic(TempRef[0], new byte[A[0]], false, true);
				TempRef[0] = Temp;
				SBEncoding.b64FinalizeEncoding(fBase64Encode, TempRef, 0, A);
				Temp = TempRef[0];
				// The encoder is reinitialized so that a later write starts from a fresh context.
				SBEncoding.b64InitializeEncoding(fBase64Encode, 64, TSBEOLMarker.emCRLF, false);

				fStream.write(Temp, 0, A[0]);
				SBUtils.releaseArray(TempRef);
			}
		}
		// The counters are cleared even in read mode, which discards any decoded bytes still
		// buffered.
		fInReadBuf = 0;
		fInOutBuf = 0;
	}

	public int writeEx(byte[] buffer, int offset, int count)
	{
		int result = 0;
		int dataToEncode = 0;
		int dataToEncodeChanged = 0;
		int[] dataToWrite = new int[1];
		int outBufPos = 0;
		byte[] outBuffer = new byte[0];
		fWriteMode = true;
		if (count != 0)
		{
			// The result is the caller's count, not the number of encoded bytes written to the
			// inner stream.
			result = count;
			// The output buffer is sized once, for one chunk plus 1024 bytes of slack. For
			// example, count 5000000 encodes 2048000, 2048000 and then 904000 bytes.
			dataToEncode = (int)(SBUtils.min(count, 2048000L));
			outBuffer = (byte[])system.fpc_setlength_dynarr_generic(outBuffer, new byte[SBEncoding.b64EstimateEncodedSize(fBase64Encode, dataToEncode) + 1024], false, true);
			outBufPos = 0;
			while (count > 0)
			{
				dataToEncodeChanged = (int)(SBUtils.min((long) dataToEncode, (long) count));
				// On input this holds the buffer's capacity; after b64Encode it holds the number
				// of encoded bytes produced.
				dataToWrite[0] = (outBuffer != null) ? outBuffer.length : 0;
				byte[][] outBufferRef = new byte[][]{outBuffer};
				SBEncoding.b64Encode(fBase64Encode, buffer, offset, dataToEncodeChanged, outBufferRef, 0, dataToWrite);
				outBuffer = outBufferRef[0];
				SBStreams.streamWrite(fStream, outBuffer, outBufPos, dataToWrite[0]);
				count -= dataToEncodeChanged;
				offset += dataToEncodeChanged;
			}
			byte[][] releaseRef = new byte[][]{outBuffer};
			SBUtils.releaseArray(releaseRef);
		}
		return result;
	}

	public int read(byte[] buffer, int offset, int count)
	{
		int result = 0;
		int maxToReadFromStream = 0;
		int readFromStream = 0;
		int[] decoded = new int[1];
		int[] finalized = new int[1];
		byte[][] outBufferRef = new byte[1][];
		boolean decodeOk;
		int len = 0;
		int maxLen = 0;
		// The last 8 bytes of fReadBuf are never filled from the inner stream.
		maxLen = fReadBuf.length - 8;
		fWriteMode = false;
		result = 0;
		while (true)
		{
			// The inner stream is only read again when the buffered decoded bytes do not exceed
			// count.
			if (fInOutBuf <= count)
			{
				maxToReadFromStream = maxLen - fInReadBuf;
				readFromStream = fInReadBuf;
				// readFromStream starts from the undecoded bytes already in fReadBuf, and the
				// inner stream is read only while fStreamLen is positive.
				if (fStreamLen > 0)
					readFromStream += readFromInnerStream(fReadBuf, fInReadBuf, maxToReadFromStream);
				decoded[0] = 0;
				if (readFromStream > 0)
				{
					outBufferRef[0] = fOutBuffer;
					decodeOk = SBEncoding.b64Decode(fBase64Decode, fReadBuf, 0, readFromStream, outBufferRef, fInOutBuf, decoded);
					fOutBuffer = outBufferRef[0];
					// On failure, the output buffer is grown to fInOutBuf plus the size held in
					// decoded, and decoding is retried once. A second failure returns whatever has
					// already been copied to the caller.
					if (!decodeOk)
					{
						if (((fOutBuffer != null) ? fOutBuffer.length : 0) < fInOutBuf + decoded[0])
							fOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(fOutBuffer, new byte[fInOutBuf + decoded[0]], false, true);
						outBufferRef[0] = fOutBuffer;
						decodeOk = SBEncoding.b64Decode(fBase64Decode, fReadBuf, 0, readFromStream, outBufferRef, fInOutBuf, decoded);
						fOutBuffer = outBufferRef[0];
						if (!decodeOk)
							return result;
						fInOutBuf += decoded[0];
					}
				}
				decoded[0] = 0;
				finalized[0] = 0;
				// The decoder is finalized when the inner stream produced nothing or its length is
				// zero. It is first asked for the required size, then finalizes at offset
				// fInOutBuf, and is then reinitialized so that later input starts afresh.
				if ((readFromStream == 0) || (fStreamLen == 0))
				{
					// first call only reports the required size
					outBufferRef[0] = fOutBuffer;
					SBEncoding.b64FinalizeDecoding(fBase64Decode, outBufferRef, 0, decoded);
					fOutBuffer = outBufferRef[0];
					if (((fOutBuffer != null) ? fOutBuffer.length : 0) < fInOutBuf + decoded[0])
						fOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(fOutBuffer, new byte[fInOutBuf + decoded[0]], false, true);
					finalized[0] = decoded[0];
					outBufferRef[0] = fOutBuffer;
					SBEncoding.b64FinalizeDecoding(fBase64Decode, outBufferRef, fInOutBuf, finalized);
					fOutBuffer = outBufferRef[0];
					SBEncoding.b64InitializeDecoding(fBase64Decode);
					fBase64Decode.LiberalMode = true;
					fInOutBuf += finalized[0];
				}
			}
			// len becomes the smallest of fInOutBuf, count and count - result. For example,
			// fInOutBuf 10, count 8 and result 0 give len 8, and the remaining 2 bytes are shifted
			// to the front.
			len = ((fInOutBuf < count) ? fInOutBuf : count);
			len = ((fInOutBuf < len) ? fInOutBuf : len);
			if (len + result > count)
				len = count - result;
			// A length of 0 means no decoded data is available, so the loop ends.
			if (len == 0)
				break;
			SBBufferUtils.sbMove(fOutBuffer, 0, buffer, result, len);
			SBBufferUtils.sbMove(fOutBuffer, len, fOutBuffer, 0, fInOutBuf - len);
			result += len;
			fInOutBuf -= len;
			fInReadBuf = 0;
			if (count == result)
				break;
		}
		return result;
	}

	public int getEncodedSize(int inSize)
	{
		int result = 0;
		if (inSize > 0)
		{
			// Every 3 input bytes become 4 output bytes, and each full line adds 2 bytes for CRLF.
			// For example, 10 gives 16, and with fSplitOnLen 8 it gives 16 + 2*2 = 20.
			result = ((inSize + 2) / 3) * 4; // 4/3
			if (fSplitOnLen > 0)
				result += (result / fSplitOnLen) * 2;
		}
		else
			result = 0;
		return result;
	}

	public int getDecodedSize(int inSize)
	{
		int result = 0;
		if (inSize > 0)
		{
			int splitLen;
			// A non-positive split length falls back to 50.
			if (getSplitOnLen() <= 0)
				splitLen = 50;
			else
				splitLen = getSplitOnLen();

			if (splitLen <= 0)
				splitLen = 70;

			if (splitLen > 0)
			{
				// Two bytes are removed per line, counting a partial line as a full one. For
				// example, 104 with splitLen 50 gives 3 lines and 98; adding 3 gives 101, and 101
				// >>> 2 = 25, times 3 = 75.
				inSize -= (((inSize + splitLen - 1) / splitLen) * 2);
			}

			inSize += 3;
			result = ((inSize >>> 2) * 3);
		}
		else
			result = 0;
		return result;
	}

	public static TElBase64Stream create(Class<? extends TElCustomMIMEStream> clazz)
	{
		// dispatch to the class's create__fpcvirtualclassmethod__ through a procedural variable
		CreateProcVar procVar = new CreateProcVar();
		// The procedural variable is bound to this method name on clazz with a single Class
		// parameter.
		FpcBaseProcVarType bound = new CreateProcVar(clazz, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class});
		bound.fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElBase64Stream create(Class<? extends TElMimeEncodingStream> clazz, TElStream aStream, int splitOnLen, int splitOutLen)
	{
		CreateWithStreamProcVar procVar = new CreateWithStreamProcVar();
		FpcBaseProcVarType bound = new CreateWithStreamProcVar(clazz, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, TElStream.class, int.class, int.class});
		// The binding is copied into procVar, which is then invoked with the stream and both split
		// lengths.
		bound.fpcDeepCopy(procVar);
		return procVar.invoke(aStream, splitOnLen, splitOutLen);
	}

	public static TElBase64Stream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> clazz)
	{
		return new TElBase64Stream();
	}

	public static TElBase64Stream create__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz, TElStream aStream, int splitOnLen, int splitOutLen)
	{
		return new TElBase64Stream(aStream, splitOnLen, splitOutLen);
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	public static String getEncodingName(Class<? extends TElMimeEncodingStream> clazz)
	{
		return TElMimeEncodingStream.getEncodingName(clazz);
	}

	public static String getEncodingName__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> clazz)
	{
		// This is the name that identifies the encoding for this class.
		return "Base64";
	}

	protected static int getSplitOutLenDefault(Class<? extends TElMimeEncodingStream> clazz)
	{
		// Routes through the base class's static version.
		return TElMimeEncodingStream.getSplitOutLenDefault(clazz);
	}

	private static final class CreateProcVar
		extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElBase64Stream invoke()
		{
			return (TElBase64Stream) invokeObjectFunc(new Object[0]);
		}
	}

	private static final class CreateWithStreamProcVar
		extends FpcBaseProcVarType
	{
		public CreateWithStreamProcVar()
		{
		}

		public CreateWithStreamProcVar(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public CreateWithStreamProcVar(TMethod method)
		{
			super(method);
		}

		public final TElBase64Stream invoke(TElStream aStream, int splitOnLen, int splitOutLen)
		{
			return (TElBase64Stream) invokeObjectFunc(new Object[]{aStream, splitOnLen, splitOutLen});
		}
	}
}
