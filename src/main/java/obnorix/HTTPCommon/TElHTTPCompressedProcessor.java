/*
 * Decodes and encodes HTTP bodies compressed with gzip or deflate, one chunk per call. Call
 * initialize first: it chooses decoder or encoder, then decodeData or encodeData is fed successive
 * chunks. For decoding, a gzip header is parsed across chunks by skipHeader and skipGZHeader; the
 * deflate body is inflated from FZLibBuffer, which carries unconsumed input between calls. For
 * encoding, each chunk is compressed through FCtx; with gzip on, a 10-byte header goes before the
 * first output, and a final call with count 0 flushes the compressor and appends the CRC and size
 * trailer. reset and Destroy end whichever engine is still open.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZCommonUnit;
import obnorix.Base.SBZUncompressUnit;
import obnorix.Base.SBZlib;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZStreamRec;
import obnorix.Base.TZlibContext;

public class TElHTTPCompressedProcessor extends TElHTTPEncodingProcessor
{
	/**
	 * Compression state for the encoder; it is set up in initialize and flushed by the count-0
	 * call to encodeData or by reset.
	 */
	protected TZlibContext FCtx;
	protected boolean FInitialized;
	/**
	 * True while no engine is open, so reset and Destroy skip inflateEnd or the final flush.
	 */
	protected boolean FFinalized;
	protected int FCompLevel;
	/**
	 * FLG byte from the gzip header; skipGZHeader clears each optional-field bit once that field
	 * has been passed.
	 */
	protected byte FGZipFlags;
	/**
	 * Gzip header bytes that have been received but not yet parsed; they may span several chunks.
	 */
	protected byte[] FGZBuffer;
	/**
	 * Input held back until at least 10 bytes are available, the size of the fixed gzip header.
	 */
	protected byte[] FHeader;
	/**
	 * Bytes of the FEXTRA payload still to be dropped, taken from its 2-byte length field.
	 */
	protected int FGZSkipBytes;
	protected boolean FGZipped;
	protected boolean FDeflated;
	/**
	 * True until the first chunk has been processed; it gates the zlib retry when decoding and the
	 * header output when encoding.
	 */
	protected boolean FFirstCall;
	/**
	 * Header parse state; it stays gzNone until the magic bytes are seen.
	 */
	protected TGZHeaderSkipped FGZHeaderSkipped;
	/**
	 * Compressed input that inflate has not yet consumed, kept for the next call.
	 */
	protected byte[] FZLibBuffer;
	protected TZStreamRec FZLibStream;
	// for encoding
	protected int FCRC32Res;
	/**
	 * Plain byte count for the gzip trailer; it wraps past 2^31, and the low 32 bits are what get
	 * written.
	 */
	protected int FSize;

	/**
	 * FFinalized starts true so that reset and Destroy open no engine teardown before initialize
	 * has run.
	 */
	public TElHTTPCompressedProcessor() {
		FCtx = new TZlibContext();
		FInitialized = false;
		FFinalized = true;
	}

	@Override
	public void Destroy()
	{
		byte[] tmpArray1 = new byte[0];
		// reset ends any open engine and clears FInitialized before the block below is reached.
		reset();

		try
		{
			if (FInitialized)
			{
				FInitialized = false;
				if (!FFinalized)
				{
					if (!FIsEncoder)
					{
						TZStreamRec[] streamRef = {FZLibStream};
						SBZUncompressUnit.inflateEnd(streamRef);
						FZLibStream = streamRef[0];
					}
					else
					{
						tmpArray1 = (byte[]) system.fpc_setlength_dynarr_generic(tmpArray1, new byte[65535], false, true);
						TZlibContext context = FCtx;
						byte[][] tmpDyn0 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpDyn0, 0);
						tmpDyn0[0] = tmpArray1;
						int[] tmpArray0 = {65535};
						SBZlib.finalizeCompressionEx(context, tmpDyn0, tmpArray0);
						tmpArray1 = tmpDyn0[0];
						int resultSize = tmpArray0[0];
					}

				}

			}

		} 
		catch (Exception e) 
		{
		    // The default handler decides whether the exception is rethrown or swallowed.
		    if (SBBaseClasses.defaultExceptionHandler(e, ""))
		        throw (RuntimeException) e;
		}
		// The buffers are released even if teardown threw and the exception was swallowed.
		byte[][] tmpDyn1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpDyn1, 0);
		tmpDyn1[0] = FGZBuffer;
		SBUtils.releaseArray(tmpDyn1);
		FGZBuffer = tmpDyn1[0];
		byte[][] tmpDyn2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpDyn2, 0);
		tmpDyn2[0] = FZLibBuffer;
		SBUtils.releaseArray(tmpDyn2);
		FZLibBuffer = tmpDyn2[0];
		super.Destroy();
	}

	@Override
	public void initialize(boolean encoder)
	{
		// Re-initializing first tears down the previous engine; reset also clears the gzip and
		// deflate flags.
		if (FInitialized)
		{
			reset();
		}

		FIsEncoder = encoder;
		FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
		FZLibBuffer = new byte[0];
		FGZBuffer = new byte[0];
		if (!FIsEncoder)
		{
			FZLibStream = new TZStreamRec();
			TZStreamRec[] streamRef = {FZLibStream};
			// Negative window bits select raw deflate in zlib, so a zlib-wrapped body is handled
			// later by the retry in decodeData.
			SBZUncompressUnit.inflateInit2_(streamRef, -1 * 15, SBZCommonUnit.zlibVersion());
			FZLibStream = streamRef[0];
		}
		else
		{
			// FCompLevel is read only here, so setCompressionLevel takes effect at the next
			// initialize.
			SBZlib.initializeCompressionEx(FCtx, FCompLevel, 15);
			// The CRC seed is all ones; encodeData inverts the running value before writing the
			// trailer.
			FCRC32Res = -1;
			FSize = 0;
		}

		FInitialized = true;
		FFinalized = false;
		FFirstCall = true;
	}

	/**
	 * Restarts inflate with window bits 15, which expects a zlib header. decodeData calls it only
	 * after the first raw-deflate attempt fails on input that looks like a zlib stream.
	 */
	protected final void reinitializeDecompression()
	{
		TZStreamRec[] streamRef = {FZLibStream};
		SBZUncompressUnit.inflateInit2_(streamRef, 15, SBZCommonUnit.zlibVersion());
		FZLibStream = streamRef[0];
	}

	/**
	 * Clears all per-stream buffers and flags and, if an engine is still open, ends inflate or
	 * flushes the compressor. Because it clears FGZipped and FDeflated, those flags must be set
	 * again afterwards.
	 */
	public final void reset()
	{
		byte[] tmpArray2 = new byte[0];
		FGZBuffer = new byte[0];
		FZLibBuffer = new byte[0];
		FHeader = new byte[0];
		FGZipped = false;
		FDeflated = false;

		FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
		FGZSkipBytes = 0;
		FFirstCall = true;
		FCRC32Res = -1;
		FSize = 0;

		if (FInitialized)
		{
			FInitialized = false;
			if (!FFinalized)
			{
				if (!FIsEncoder)
				{
					TZStreamRec[] streamRef = {FZLibStream};
					SBZUncompressUnit.inflateEnd(streamRef);
					FZLibStream = streamRef[0];
				}
				else
				{
					// The flushed compressor output goes into a local 65535-byte array and is
					// discarded.
					tmpArray2 = (byte[]) system.fpc_setlength_dynarr_generic(tmpArray2, new byte[65535], false, true);
					TZlibContext context = FCtx;
					byte[][] tmpDyn3 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpDyn3, 0);
					tmpDyn3[0] = tmpArray2;
					int[] tmpLoc3 = {65535};
					SBZlib.finalizeCompressionEx(context, tmpDyn3, tmpLoc3);
					tmpArray2 = tmpDyn3[0];
					int resultSize = tmpLoc3[0];
				}

				FFinalized = true;
			}

		}

	}

	/**
	 * Feeds the chunk in data[0] through the gzip header parser and leaves only the bytes after
	 * the header in data[0]. It returns true once the whole header has been passed. pos and count
	 * track the part of the chunk not yet accounted for, and intConsumed is nonzero once the chunk
	 * has been copied into FGZBuffer.
	 */
	protected final boolean skipHeader(byte[][] data)
	{
		int intConsumed = 0;
		int pos = 0;
		int count = 0;
		if (data[0] != null)
		{
			count = data[0].length;
		}

		// ordinal 9 marks a completely skipped GZIP header
		while (FGZHeaderSkipped.fpcOrdinal() != 9)
		{
			// Drop pending FEXTRA payload first; it may be longer than this chunk and carry over
			// to the next call.
			if (FGZSkipBytes > 0)
			{
				if (FGZSkipBytes > count)
				{
					// The whole chunk is payload; if it was already copied into FGZBuffer, that
					// copy is discarded as well.
					FGZSkipBytes = FGZSkipBytes - count;
					count = 0;
					pos = 0;
					if (intConsumed != 0)
					{
						FGZBuffer = SBUtils.emptyArray();
					}
					intConsumed = 0;
				}
				else
				{
					// The payload ends inside this chunk; remove it from FGZBuffer when the chunk
					// is already there, and advance past it in data.
					if (intConsumed != 0)
					{
						SBBufferUtils.sbMove(FGZBuffer, FGZSkipBytes, FGZBuffer, 0, FGZBuffer.length - FGZSkipBytes);
						FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FGZBuffer, new byte[FGZBuffer.length - FGZSkipBytes], false, true);
					}
					pos = pos + FGZSkipBytes;
					count = count - FGZSkipBytes;
					FGZSkipBytes = 0;
				}

			}

			if (FGZSkipBytes == 0)
			{
				// Append the unprocessed chunk to the header buffer only on the first pass, so it
				// is never copied twice.
				if (intConsumed == 0)
				{
					int tmpLoc4;
					if (FGZBuffer != null)
					{
						tmpLoc4 = FGZBuffer.length;
					}
					else
					{
						tmpLoc4 = 0;
					}

					byte[] tmpDyn4 = FGZBuffer;
					FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpDyn4, new byte[tmpLoc4 + count], false, true);
					SBBufferUtils.sbMove(data[0], pos, FGZBuffer, tmpLoc4, count);
				}

				if ((FGZBuffer != null ? FGZBuffer.length : 0) > 0)
				{
					int[] consumedRef = {intConsumed};
					int[] skippedRef = {FGZSkipBytes};
					TGZHeaderSkipped finished = skipGZHeader(FGZBuffer, consumedRef, skippedRef, FGZHeaderSkipped);
					intConsumed = consumedRef[0];
					FGZSkipBytes = skippedRef[0];
					FGZHeaderSkipped = finished;
				}
				else
				{
					intConsumed = 0;
				}


				if ((intConsumed != 0) || (FGZHeaderSkipped.fpcOrdinal() == 9))
				{
					// Part of what was consumed may have been buffered in earlier calls, so only
					// the rest comes from this chunk. For example, with 3 old bytes and 5 new
					// bytes the buffer holds 8; consuming 4 gives 4 - (8 - 5) = 1, so pos becomes
					// 1 and count 4.
					int realConsumed = intConsumed - ((FGZBuffer != null ? FGZBuffer.length : 0) - count);
					SBBufferUtils.sbMove(FGZBuffer, intConsumed, FGZBuffer, 0, (FGZBuffer != null ? FGZBuffer.length : 0) - intConsumed);
					byte[] tmpDyn5 = FGZBuffer;
					FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpDyn5, new byte[(FGZBuffer != null ? FGZBuffer.length : 0) - intConsumed], false, true);
					if (realConsumed > 0)
					{
						count = count - realConsumed;
						pos = pos + realConsumed;
					}

				}
				else
				{
					// Nothing could be parsed; the whole chunk now sits in FGZBuffer, so no byte
					// of data remains for the body.
					count = 0;
					pos = 0;
				}

			}

			if (intConsumed == 0)
				break;
		}
		boolean result = FGZHeaderSkipped.fpcOrdinal() == 9;
		// The leftover is taken from the end of data, which equals pos only while pos + count
		// covers the whole chunk.
		SBBufferUtils.sbMove(data[0], (data[0] != null ? data[0].length : 0) - count, data[0], 0, count);
		data[0] = (byte[]) system.fpc_setlength_dynarr_generic(data[0], new byte[count], false, true);
		return result;
	}

	/**
	 * Advances the gzip header parse by one step on aData. It reports the bytes used in aConsumed
	 * and any FEXTRA payload to drop in aSkipped, and returns the new state. When too few bytes
	 * are present, it consumes nothing and keeps the state, and the caller waits for more data.
	 */
	protected final TGZHeaderSkipped skipGZHeader(byte[] aData, int[] aConsumed, int[] aSkipped, TGZHeaderSkipped aPart)
	{
		TGZHeaderSkipped function_result = aPart;
		int length = 0;
		int zPos = 0;
		if (aData != null)
		{
			length = aData.length;
		}

		aConsumed[0] = 0;
		aSkipped[0] = 0;

		switch (aPart)
		{
			case gzNone:
				// The first two bytes must be the gzip magic 1F 8B; anything else is rejected at
				// once.
				if (length > 1)
				{
					if ((((aData[0] & 0xFF) == 0x1F)) && ((((aData[1]) & 0xFF) == 0x8B)))
					{
						function_result = TGZHeaderSkipped.gzMagic;
						aConsumed[0] = 2;
					}
					else
					{

						throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
					}

				}
				break;

			case gzMagic:
				if (((aData[0]) & 0xFF) != 8)
				{

					throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
				}

				function_result = TGZHeaderSkipped.gzMethod;
				aConsumed[0] = 1;
				break;

			case gzMethod:
				FGZipFlags = (byte)(((aData[0]) & 0xFF));
				// Bits 0xE0 are reserved in the gzip flag byte and must be zero.
				if (((((short)((aData[0] & 0xff) & 0xE0)) != 0)))
				{

					throw new EElHTTPSCompressionError(100357, "Invalid GZIP header.");
				}

				function_result = TGZHeaderSkipped.gzFlags;
				aConsumed[0] = 1;
				break;

			case gzFlags:
				// Skips MTIME (4 bytes), XFL and OS as one 6-byte block, but only once more than 6
				// bytes are buffered.
				if (length > 6)
				{
					function_result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
					aConsumed[0] = 6;
				}
				break;

			case gzExtra:
			case gzTimeXFlagsOSCode:
				// optional header fields, one per call, each clearing its flag bit; gzExtra, reached
				// once the FEXTRA length is read, goes on the same way
				if ((((short)((short)(FGZipFlags & 0xff) & 4) != 0)))
				{
					if (length >= 2)
					{
						// The FEXTRA length is little-endian; for example, bytes 05 01 give 0x0105
						// = 261 payload bytes to skip.
						aSkipped[0] = (((((aData[1]) & 0xFF)) << 8) + ((aData[0]) & 0xFF));
						aConsumed[0] = 2;
						function_result = TGZHeaderSkipped.gzExtra;
						FGZipFlags = (byte)((FGZipFlags & 0xFB));
					}
				}
				else if ((((short)((short)(FGZipFlags & 0xff) & 8) != 0)))
				{
					zPos = SBHTTPSCommon.findZero(aData, 0);
					// A result equal to length is treated as no terminator yet. The whole buffer
					// is then consumed while the FNAME bit stays set, so the search resumes on the
					// next chunk.
					if (length != zPos)
					{
						aConsumed[0] = zPos + 1;
						FGZipFlags = (byte)((FGZipFlags & 0xF7));
					}
					else
					{
						aConsumed[0] = length;
					}

					function_result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
				}
				else if ((((short)((short)(FGZipFlags & 0xff) & 0x10) != 0)))
				{
					zPos = SBHTTPSCommon.findZero(aData, 0);
					if (length != zPos)
					{
						aConsumed[0] = zPos + 1;
						FGZipFlags = (byte)((FGZipFlags & 0xEF));
					}
					else
					{
						aConsumed[0] = length;
					}

					function_result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
				}
				else if ((((short)((short)(FGZipFlags & 0xff) & 2) != 0)))
				{
					// FHCRC is a 2-byte header CRC that is only skipped, not checked. Clearing it
					// ends the header.
					if (length >= 2)
					{
						aConsumed[0] = 2;
						FGZipFlags = (byte)((FGZipFlags & 0xFD));
						function_result = TGZHeaderSkipped.gzAll;
					}

				}
				else
				{
					// No optional field is left, so the header is complete and nothing more is
					// consumed.
					function_result = TGZHeaderSkipped.gzAll;
				}
				break;

			default:
		}


		return function_result;
	}

	@Override
	public byte[] decodeData(byte[] buffer, int aOffset, int count, int[] processed, TSBBoolean endReached)
	{
		byte[] tmpArray3 = new byte[0];
		byte[] result;
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != TSBDumperDetailLevel.ddlNone.fpcOrdinal())))
		{
			final TElDumper dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "Buffer:");
			final TElDumper binaryDumper = SBDumper.Dumper;
			binaryDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", buffer, aOffset, count);
		}

		result = SBUtils.emptyArray();
		processed[0] = 0;

		if (TSBBoolean.not(endReached))
		{
			TSBBoolean falseValue = TSBBoolean.assign(false);
			falseValue.fpcDeepCopy(endReached);
		}


		byte[] data = SBStrUtils.sbCopy(buffer, aOffset, count);
		// While gzip parsing has not started, input is held until at least 10 bytes exist; for
		// example, chunks of 4 and then 7 bytes are decoded together as 11.
		if (FGZipped && ((FHeader != null ? FHeader.length : 0) + count < 10) && (FGZHeaderSkipped.fpcOrdinal() == TGZHeaderSkipped.gzNone.fpcOrdinal()))
		{
			FHeader = SBBufferUtils.sbConcatArrays(FHeader, data);
			return result;
		}



		if (FGZipped && ((FHeader != null ? FHeader.length : 0) > 0))
		{
			data = SBBufferUtils.sbConcatArrays(FHeader, data);
			FHeader = new byte[0];
		}


		if (FGZipped)
		{
			byte[][] tmpDyn7 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpDyn7, 0);
			tmpDyn7[0] = data;
			// Until the header is fully passed, nothing is inflated and an empty array is
			// returned.
			final boolean b = skipHeader(tmpDyn7);
			data = tmpDyn7[0];
			if (!b)
			{
				return result;
			}

		}




		if (!((data != null ? data.length : 0) != 0))
		{
			return result;
		}

		result = new byte[0];
		byte[] tmpDyn8 = FZLibBuffer;
		final int i = tmpDyn8!=null ? tmpDyn8.length : 0;
		byte[] tmpDyn9 = FZLibBuffer;
		// New body bytes go after any input left unconsumed by the previous call.
		SBBufferUtils.sbMove(data, 0, FZLibBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpDyn9, new byte[i + (data!=null ? data.length : 0)], false, true), i, data!=null ? data.length : 0);
		// Each inflate pass writes into this 32768-byte window, which is then copied into result.
		byte[] scratch = (byte[]) system.fpc_setlength_dynarr_generic(tmpArray3, new byte[32768], false, true);

		FZLibStream.next_in = FZLibBuffer;
		FZLibStream.next_in_index = 0;
		final TZStreamRec stream = FZLibStream;
		byte[] inputBuffer = FZLibBuffer;
		stream.avail_in = inputBuffer != null ? inputBuffer.length : 0;
		FZLibStream.next_out = scratch;
		FZLibStream.next_out_index = 0;
		FZLibStream.avail_out = 32768;
		int code = 0;
		do
		{
			TZStreamRec[] streamRef = {FZLibStream};
			code = SBZUncompressUnit.inflate(streamRef, SBZCommonUnit.Z_SYNC_FLUSH);
			FZLibStream = streamRef[0];

			// raw deflate failed on data that starts with a zlib header: retry as a zlib stream
			if ((code != SBZCommonUnit.Z_OK) && (code != SBZCommonUnit.Z_STREAM_END) && FFirstCall && (count >= 2) && (((buffer[aOffset + 0]) & 0x0F) == 8) && (((((((buffer[aOffset + 1]) & 0xFF)) | ((((((short)((buffer[aOffset + 0]) & 0xFF))) << 8)))) % 31) == 0)))
			{

				// The check reads the raw caller buffer: its low nibble must be 8 (deflate) and
				// the first two bytes, as a big-endian 16-bit value, must be divisible by 31, as a
				// zlib header requires.
				reinitializeDecompression();


				FZLibStream.next_in = FZLibBuffer;
				FZLibStream.next_in_index = 0;
				final TZStreamRec retryStream = FZLibStream;
				byte[] retryBuffer = FZLibBuffer;
				retryStream.avail_in = retryBuffer != null ? retryBuffer.length : 0;
				FZLibStream.next_out = scratch;
				FZLibStream.next_out_index = 0;
				FZLibStream.avail_out = 32768;
				TZStreamRec[] streamRef1 = {FZLibStream};
				code = SBZUncompressUnit.inflate(streamRef1, SBZCommonUnit.Z_SYNC_FLUSH);
				FZLibStream = streamRef1[0];
			}

			// The retry is tried only on the first chunk of a stream.
			FFirstCall = false;


			// Bytes produced equal the window size minus avail_out; for example, with avail_out at
			// 1000, 31768 bytes are added to result.
			if (((code == SBZCommonUnit.Z_OK) || (code == SBZCommonUnit.Z_STREAM_END)) && ((scratch != null ? scratch.length : 0) > FZLibStream.avail_out))
			{
				int oldLength = result != null ? result.length : 0;
				final TZStreamRec grownStream = FZLibStream;
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(oldLength + (scratch != null ? scratch.length : 0)) - grownStream.avail_out], false, true);

				final TZStreamRec copiedStream = FZLibStream;
				SBBufferUtils.sbMove(scratch, 0, result, oldLength, (scratch != null ? scratch.length : 0) - copiedStream.avail_out);
			}




			// Unconsumed input is shifted to the front of FZLibBuffer so the next pass or call
			// resumes from it.
			if (FZLibStream.avail_in > 0)
			{
				SBBufferUtils.sbMove(FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - FZLibStream.avail_in, FZLibBuffer, 0, FZLibStream.avail_in);
				byte[] tmpDyn10 = FZLibBuffer;
				final TZStreamRec remainingStream = FZLibStream;
				FZLibBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpDyn10, new byte[remainingStream.avail_in], false, true);
			}
			else
				FZLibBuffer = new byte[0];





			// Input remains, so the output window and input pointer are reset for another inflate
			// pass.
			if ((code == SBZCommonUnit.Z_OK) && (FZLibStream.avail_in > 0))
				{
					FZLibStream.next_out = scratch;
					FZLibStream.avail_out = 32768;
					FZLibStream.next_out_index = 0;
					FZLibStream.next_in = FZLibBuffer;
					FZLibStream.next_in_index = 0;
				}
				else
				{
				if ((code == SBZCommonUnit.Z_OK))
					FZLibBuffer = new byte[0];



				}

		}
		while (!((code != SBZCommonUnit.Z_OK) || (FZLibStream.avail_in == 0)));

		byte[][] tmpDyn11 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpDyn11,0);
		tmpDyn11[0] = scratch;
		SBUtils.releaseArray(tmpDyn11);
		scratch = tmpDyn11[0];
		byte[][] tmpDyn13 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpDyn13,0);
		tmpDyn13[0] = data;
		SBUtils.releaseArray(tmpDyn13);
		data = tmpDyn13[0];
		// The exception is raised only after the work buffers have been released.
		if ((code != SBZCommonUnit.Z_OK) && (code != SBZCommonUnit.Z_STREAM_END))
			throw new EElHTTPSCompressionError(100357, "Cannot inflate compressed data.");



		// endReached is only set when it was not already true; it then turns true once inflate
		// reports the end of the stream.
		if (TSBBoolean.not(endReached))
		{
			TSBBoolean endValue = TSBBoolean.assign(code == SBZCommonUnit.Z_STREAM_END);
			endValue.fpcDeepCopy(endReached);
		}

		// The whole chunk is reported as processed, because anything not inflated has been
		// buffered.
		processed[0] = count;
		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != TSBDumperDetailLevel.ddlNone.fpcOrdinal())))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "Processed: " + SBStrUtils.intToStr(processed[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(endReached)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "DecodeData", result, 0, result != null ? result.length : 0);
		}
		return result;
	}

	/**
	 * With count nonzero, compresses the chunk and, for gzip, updates the CRC and size and puts
	 * the header before the first output. With count 0 after data has been sent, it flushes the
	 * compressor and, for gzip, appends the trailer. With count 0 as the very first call, it emits
	 * only the gzip header when gzip is on. After the flushing call, nothing more should be
	 * encoded before re-initializing.
	 */
	@Override
	public byte[] encodeData(byte[] buffer, int aOffset, int count)
	{
		$SBHTTPSCommon$$_fpc_nestedvars$511 nestedVars = new $SBHTTPSCommon$$_fpc_nestedvars$511();
		byte[] result = new byte[0];
		byte[] tmpArray4 = new byte[0];

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != TSBDumperDetailLevel.ddlNone.fpcOrdinal())))
		{
			final TElDumper dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", "Buffer:");
			final TElDumper binaryDumper = SBDumper.Dumper;
			binaryDumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", buffer, aOffset, count);
		}

		byte[] data = SBUtils.emptyArray();
		if (count != 0) 
		{
		    data = SBStrUtils.sbCopy(buffer,aOffset,count);
		    if ((data != null ? data.length : 0) == 0)
		    	return result;
		    
		    byte[] gzStart = new byte[0];
		    
		    if (FGZipped) 
			{


				// The CRC and size cover the uncompressed bytes, as the gzip trailer requires.
				FCRC32Res = SBCRC.crc32(data,0,data!=null? data.length: 0,FCRC32Res);
				FSize = FSize + (data != null ? data.length : 0);
				if (FFirstCall) 
				{
					// Fixed header: magic, deflate method, no flags, zero mtime, zero XFL, and OS
					// 0xFF, which gzip defines as unknown.
					gzStart = (byte[]) system.fpc_setlength_dynarr_generic(gzStart,new byte[10],false, true);
					gzStart[0] = (byte) 0x1F;
					gzStart[1] = (byte) 0x8B;
					gzStart[2] = (byte) 8;
					gzStart[3] = (byte) 0;
					gzStart[4] = (byte) 0;
					gzStart[5] = (byte) 0;
					gzStart[6] = (byte) 0;
					gzStart[7] = (byte) 0;
					gzStart[8] = (byte) 0;
					gzStart[9] = (byte) 0xFF;
					FFirstCall = false;
				}
			
			}

			// This sizes the output array; the same slot returns the number of bytes compress
			// actually wrote, which is then used as the copy length.
			int estimate = $encodeData$1614$outputEstimation(nestedVars, (data != null ? (data.length) : 0));
			tmpArray4 = (byte[]) system.fpc_setlength_dynarr_generic(tmpArray4, new byte[estimate], false, true);
			final TZlibContext context = FCtx;
			final byte[] msg = data;
			final int length = (data != null ? data.length : 0);
			byte[][] tmpDyn14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpDyn14, 0);
			tmpDyn14[0] = tmpArray4;
			int[] tmpArray5 = {estimate};
			SBZlib.compress(context, msg, length, tmpDyn14, tmpArray5);
			tmpArray4 = tmpDyn14[0];
			estimate = tmpArray5[0];
			int rLen = gzStart != null ? gzStart.length : 0;
			// Grows the header array (empty unless this is the first gzip call) and appends the
			// compressed bytes after it.
			result = (byte[]) system.fpc_setlength_dynarr_generic(gzStart, new byte[rLen + estimate], false, true);
			SBBufferUtils.sbMove(tmpArray4, 0, result, rLen, estimate);
			FFirstCall = false;
			
			
		}
		else if (!FFirstCall) 
		{
		    
			// The final flush is assumed to fit in 65535 bytes; the array is then trimmed to the
			// length reported.
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[65535], false, true);
			    
			byte[][] tmpDyn15 = new byte[1][];
			int[] tmpArray6 = {65535};
			system.fpc_initialize_array_dynarr(tmpDyn15, 0);
			tmpDyn15[0] = result;
			final TZlibContext context = FCtx;
			SBZlib.finalizeCompressionEx(context, tmpDyn15, tmpArray6);
			result = tmpDyn15[0];
			int estimate = tmpArray6[0];
			FFinalized = true;
 
			
			result = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[estimate],false,true);
			if (FGZipped) 
			{
			    
				// The trailer is CRC32 then size, each 4 bytes little-endian, placed after the
				// flushed data.
				FCRC32Res = ~FCRC32Res;
				final byte[] dword = SBBufferUtils.getByteArrayFromDWordLE(FCRC32Res);
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[estimate + 8],false,true);
				SBBufferUtils.sbMove(dword,0,result,estimate,4);
				final byte[] st = SBBufferUtils.getByteArrayFromDWordLE(FSize);
				SBBufferUtils.sbMove(st,0,result,estimate + 4,4);
			
			}

			
		}
		else if (FGZipped) 
			{
			// With no data yet, only the 10-byte header is sent, and FFirstCall is cleared so the
			// later count-0 call flushes.
			result = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[10],false,true);
			result[0] = (byte)0x1F;
			result[1] = (byte)0x8B;
			result[2] = (byte)8;
			result[3] = (byte)0;
			result[4] = (byte)0;
			result[5] = (byte)0;
			result[6] = (byte)0;
			result[7] = (byte)0;
			result[8] = (byte)0;
			result[9] = (byte)0xFF;
			FFirstCall = false;
		
		}

		byte[][] tmpDyn16 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpDyn16, 0);
		tmpDyn16[0] = data;
		byte[][] tmpDyn17 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpDyn17, 0);
		tmpDyn17[0] = tmpArray4;
		SBUtils.releaseArrays(tmpDyn16, tmpDyn17);
		data = tmpDyn16[0];
		tmpArray4 = tmpDyn17[0];

		if ((SBDumper.Dumper != null) && ((SBDumper.Dumper.getLevel().fpcOrdinal() != TSBDumperDetailLevel.ddlNone.fpcOrdinal())))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"","HTTPCommon","SBHTTPSCommon","TElHTTPCompressedProcessor","EncodeData","Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPCompressedProcessor", "EncodeData", result, 0, result != null ? result.length : 0);
		}

		return result;
	}

	/**
	 * Worst-case output size: plainSize plus plainSize/4096 plus plainSize/16384 plus 11. For
	 * 100000 bytes this gives 100000 + 24 + 6 + 11 = 100041.
	 */
	public static final int $encodeData$1614$outputEstimation ($SBHTTPSCommon$$_fpc_nestedvars$511 nestedvars, int plainSize)
	{
		int result = 0;
		result = plainSize + (plainSize >>> 12) + (plainSize >>> 14) + 11;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getCompressionLevel()
	{
		return FCompLevel;
	}

	public boolean getDeflated()
	{
		return FDeflated;
	}

	public boolean getGzipped()
	{
		return FGZipped;
	}

	public void setCompressionLevel(int Value)
	{
		FCompLevel = Value;
	}

	public void setDeflated(boolean Value)
	{
		FDeflated = Value;
	}

	/**
	 * reset, including the one inside a repeated initialize, clears this flag, so it must be set
	 * again after re-initializing.
	 */
	public void setGzipped(boolean Value)
	{
		FGZipped = Value;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
