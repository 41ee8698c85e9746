/*
 * Compresses data, or decompresses raw deflate data, chunk by chunk, with optional gzip framing.
 * After initialize picks a direction, decodeData strips a gzip header that may arrive split over
 * several chunks: skipHeader drives skipGZHeader one header part at a time and keeps partial bytes
 * in FGZBuffer. decodeData then inflates, carrying unconsumed compressed input to the next call in
 * FZLibBuffer. encodeData compresses each non-empty chunk, prepends a gzip header on the first
 * call and keeps a running CRC-32 and length; a zero-size call after the first finishes the stream
 * and appends the gzip trailer. reset, called from initialize and Destroy, ends whichever zlib
 * stream is still open and clears the per-stream state, including the gzip and deflate flags.
 */
package obnorix.SAMLCommon;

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
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TZStreamRec;
import obnorix.Base.TZlibContext;

/**
 * One instance works in one direction at a time, fixed by the last initialize call; the fields
 * below hold the state that consecutive decodeData or encodeData calls share.
 */
public class TElSAMLCompressedProcessor extends TSBBaseObject
{
	protected long FBytesEncoded;
	protected int FCompLevel;
	protected boolean FDeflated, FGZipped;
	/**
	 * How far the gzip header has been parsed; skipGZHeader advances it one part per call, and
	 * gzAll means the compressed body has begun.
	 */
	protected TSAMLGZHeaderSkipped FGZHeaderSkipped;
	/**
	 * Bytes of a gzip extra field still to drop; set from the two-byte length skipGZHeader reads
	 * and counted down in skipHeader, possibly over several calls.
	 */
	protected int FGZSkipBytes;
	protected boolean FIsEncoder;
	/**
	 * Compressed input that inflate has not consumed yet; decodeData appends each chunk to it and
	 * keeps only the unconsumed tail afterwards.
	 */
	protected byte[] FZLibBuffer;
	/**
	 * Inflate stream record, created and initialised only in decoder mode.
	 */
	protected TZStreamRec FZLibStream;
	/**
	 * Gzip header bytes received but not yet parsed, kept until skipGZHeader can advance.
	 */
	protected byte[] FGZBuffer;

	protected TZlibContext FCtx = new TZlibContext(); 
	protected int FSize; //Total size of the raw data passed for compression
	protected int FCRC32Res; //Current CRC	of raw data	 
	/**
	 * FFirstCall makes encodeData emit the gzip header once; FFinalized keeps reset from ending a
	 * stream that encodeData has already finalized.
	 */
	protected boolean FInitialized = false, FFinalized = true, FFirstCall;
	/**
	 * Gzip flags byte from the header; skipGZHeader clears each optional-part bit once that part
	 * has been consumed.
	 */
	protected byte FGZipFlags;
	
	@Override
	public void Destroy()
	{
		byte[][] gzb;
		byte[][] zlb;
		// reset ends any open inflate or compression stream and sets FInitialized to false before
		// the buffers are released.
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
					   TZStreamRec[] t = new TZStreamRec[]{FZLibStream};
					   SBZUncompressUnit.inflateEnd(t);
					   FZLibStream = t[0];
					}
					else
					{
						byte[] a = new byte[65535];
						int[] retLen = new int[]{a.length};
						byte[][] aa= new byte[1][];aa[0] = a;
						SBZlib.finalizeCompressionEx(FCtx, aa, retLen);
						a = aa[0];
					}
				}
			}
		}
		catch(java.lang.Exception __e)
		{
			// The exception is rethrown only when defaultExceptionHandler returns true; otherwise
			// cleanup goes on.
			if (SBBaseClasses.defaultExceptionHandler(__e,this.getInternalObjectID()))
				throw __e;
		}
		gzb = new byte[1][];
		gzb[0] = FGZBuffer;
		SBUtils.releaseArray(gzb);
        FGZBuffer = gzb[0];
		zlb = new byte[1][];
		zlb[0] = FZLibBuffer;
		SBUtils.releaseArray(zlb);
        FZLibBuffer = zlb[0];
		super.Destroy();
	}

	
	
	/**
	 * Removes the gzip header from the front of toProcess[0] across calls and returns true once
	 * the whole header is passed; toProcess[0] is then cut to the bytes after the header, and is
	 * left empty while the header is incomplete. Example: one 20-byte chunk with flags 0 takes
	 * passes of 2, 1, 1 and 6 bytes, then reaches gzAll with 0, leaving the last 10 bytes.
	 */
	protected final boolean skipHeader(byte[][] toProcess)
	{
		boolean result;
		int i;
		int processed; 
		int toSkip;
		int bufLen;
		int gzBufLen;
		int[] processedRef;
		int[] toSkipRef;
		
		result = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", toProcess[0], 0, (toProcess[0]) != null ? (toProcess[0].length) : 0);
		}
		// bufLen counts the new bytes not yet consumed, and i is where they start in toProcess[0].
		bufLen = (toProcess[0]) != null ? (toProcess[0].length) : 0;
		i = 0;
		processed = 0;
		do
		{
			// Each pass advances the header by one part; the loop stops at gzAll or when a pass
			// consumes nothing, meaning more input is needed.
			while (!(FGZHeaderSkipped == TSAMLGZHeaderSkipped.gzAll))
			{
				if (FGZSkipBytes > 0)
				{
					// The extra field runs past this chunk: every remaining new byte is dropped
					// and the rest of the count waits for the next call.
					if (FGZSkipBytes > bufLen)
					{
						FGZSkipBytes = FGZSkipBytes - bufLen;
						bufLen = 0;
						i = 0;
						if (processed != 0)
						{
							FGZBuffer = SBUtils.emptyArray();
						}
						processed = 0;
					}
					else
					{
						// After a pass with progress the remaining bytes already sit in FGZBuffer,
						// so the skipped bytes are removed from its front too.
						if (processed != 0)
						{
							SBBufferUtils.sbMove(FGZBuffer, FGZSkipBytes, FGZBuffer, 0, FGZBuffer.length - FGZSkipBytes);
							FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FGZBuffer, new byte[FGZBuffer.length - FGZSkipBytes], false, true);
						}
						i = i + FGZSkipBytes;
						bufLen = bufLen - FGZSkipBytes;
						FGZSkipBytes = 0;
					}
				}
				if (FGZSkipBytes == 0)
				{					
					// Only when processed is zero are the new bytes, from i on, appended; on later
					// passes they are already in FGZBuffer.
					if (processed == 0)
					{
						gzBufLen = FGZBuffer != null ? FGZBuffer.length : 0;
						FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FGZBuffer, new byte[gzBufLen + bufLen], false, true);
						SBBufferUtils.sbMove(toProcess[0], i, FGZBuffer, gzBufLen, bufLen);
					}
					if (((FGZBuffer != null ? FGZBuffer.length : 0) > 0))
					{
						processedRef = new int[]{processed};
						toSkipRef = new int[]{FGZSkipBytes};
						// skipGZHeader reports in processedRef the bytes this step consumed and in
						// toSkipRef an extra-field length to skip.
						FGZHeaderSkipped = skipGZHeader(FGZBuffer, processedRef, toSkipRef, FGZHeaderSkipped);
						processed = processedRef[0];
						FGZSkipBytes = toSkipRef[0];
					}
					else
					{
						processed = 0;
					}
					if ((processed != 0) || (FGZHeaderSkipped == TSAMLGZHeaderSkipped.gzAll))
					{
						// Part of the consumed header bytes that came from the new data
						toSkip = processed - ((FGZBuffer != null ? FGZBuffer.length : 0) - bufLen);
						// The consumed bytes leave FGZBuffer. Example: one buffered byte plus a
						// 19-byte chunk make 20 bytes; the 2 magic bytes give toSkip = 2 - (20 -
						// 19) = 1, so one new byte is consumed and bufLen becomes 18.
						SBBufferUtils.sbMove(FGZBuffer, processed, FGZBuffer, 0, (FGZBuffer != null ? FGZBuffer.length : 0) - processed);
						FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FGZBuffer, new byte[(FGZBuffer != null ? FGZBuffer.length : 0) - processed], false, true);
						if (toSkip > 0)
						{
							bufLen = bufLen - toSkip;
							i = i + toSkip;
						}
					}
					else
					{
						// No progress: the whole chunk now waits in FGZBuffer, so none of it is
						// handed on.
						bufLen = 0;
						i = 0;
					}
				}
				if (processed == 0)
				{
					break;
				}
			}
			result = FGZHeaderSkipped == TSAMLGZHeaderSkipped.gzAll;
			// The last bufLen bytes of the chunk, those after the header, move to the front and
			// the array is cut to them; once gzAll was reached on an earlier call the loop is
			// skipped and the chunk stays whole.
			SBBufferUtils.sbMove(toProcess[0], ((toProcess[0]) != null ? (toProcess[0].length) : 0) - bufLen, toProcess[0], 0, bufLen);
			toProcess[0] = (byte[]) system.fpc_setlength_dynarr_generic(toProcess[0], new byte[bufLen], false, true);
		}
		while (false);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", "Result: " + SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipHeader", toProcess[0], 0, (toProcess[0]) != null ? (toProcess[0].length) : 0);
		}
		return result;
	}

	/**
	 * Parses one header part from the start of toProcess per call, following curPosition, and
	 * returns the new state. processed[0] gets the bytes consumed, zero when too few are present,
	 * and gzFlags[0] gets an extra-field length only when the extra bit is handled; a bad magic,
	 * method or reserved flag bit throws EElSAMLError.
	 */
	protected final TSAMLGZHeaderSkipped skipGZHeader(byte[] toProcess, int[] processed, int[] gzFlags, TSAMLGZHeaderSkipped curPosition)
	{
		TSAMLGZHeaderSkipped result;
		int toProcessLen;
		int wasProcessed;
		int zeroPos;
		
		processed[0] = 0; gzFlags[0] = 0;
		// The position stays unchanged when more data is needed
		result = curPosition;
		toProcessLen = (toProcess != null ? toProcess.length : 0);
		
		wasProcessed = 0;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", toProcess, 0, toProcessLen);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "GZSkipped: " + SBStrUtils.intToStr(curPosition.fpcOrdinal()));
		}
		label01 :
		do
		{
			switch(curPosition)
			{
				case gzNone 		:
					{
						// Both magic bytes must be present together; with one byte the state stays
						// gzNone.
						if (!(toProcessLen > 1))
						{
							break label01;
						}
						if (!(((toProcess[0] & 0xFF) == 31) && ((toProcess[1] & 0xFF) == 139)))					
						{
							throw new EElSAMLError("Invalid GZIP header.");
						}
						result = TSAMLGZHeaderSkipped.gzMagic;
						wasProcessed = 2;
						break;
					}
				// The first byte is read without a length check; skipHeader calls this only with a
				// non-empty FGZBuffer.
				case gzMagic      :
					{
						if (!((toProcess[0] & 0xFF) == 8))
						{
							throw new EElSAMLError("Invalid GZIP header.");
						}
						result = TSAMLGZHeaderSkipped.gzMethod;
						wasProcessed = 1;
						break;
					}
				case gzMethod       :
					{
						FGZipFlags = (byte)(toProcess[0] & 0xFF);
						// The top three flag bits, mask 0xE0, are reserved and must be zero.
						if (!((short)(FGZipFlags & 0xE0) == 0))
						{
							throw new EElSAMLError("Invalid GZIP header.");
						}
						result = TSAMLGZHeaderSkipped.gzFlags;
						wasProcessed = 1;
						break;
					}
				case gzFlags      :
					{
						// The four-byte time, the extra-flags byte and the OS byte are skipped
						// together, and only when more than six bytes are buffered.
						if (!(toProcessLen > 6))
						{
							break label01;
						}
						result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
						wasProcessed = 6;
						break;
					}
				// Optional parts are taken in a fixed order: extra field (4), name (8), comment
				// (16), header CRC (2). Each handled bit is cleared in FGZipFlags so the next call
				// moves on to the next part. gzExtra, reached once the extra-field length is read,
				// goes on the same way.
				case gzExtra      :
				case gzTimeXFlagsOSCode      :
					{
						if ((short)(FGZipFlags & (short)4) == 0)
						{
							if ((short)(FGZipFlags & (short)8) != 0)
							{
								// A result equal to the length is taken as no terminator yet: all
								// bytes are consumed, bit 8 stays set and the next call keeps
								// scanning the name.
								zeroPos = SBXMLSAMLBind.findZero(toProcess, 0);
								if (toProcessLen != zeroPos)
								{
									wasProcessed = zeroPos + 1;
									FGZipFlags = (byte)(FGZipFlags & (~(short)8));
								}
								else
								{
									wasProcessed = toProcessLen;
								}
								result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
								break;
							} else if ((short)(FGZipFlags & (short)16) != 0)
							{								  
								// The comment is skipped the same way as the name.
								zeroPos = SBXMLSAMLBind.findZero(toProcess, 0);
								if (toProcessLen != zeroPos)
								{
									wasProcessed = zeroPos + 1;
									FGZipFlags = (byte)(FGZipFlags & (~(short)16));
								}
								else
								{
									wasProcessed = toProcessLen;
								}
								result = TSAMLGZHeaderSkipped.gzTimeXFlagsOSCode;
								break;
							}
							else if ((short)(FGZipFlags & (short)2) == 0)
							{
								// No header CRC: the header ends here with nothing consumed.
								result = TSAMLGZHeaderSkipped.gzAll;
								break;
							}
							else if (toProcessLen >= 2)
							{
								// The two-byte header CRC is skipped, not checked.
								wasProcessed = 2;
								FGZipFlags = (byte)(FGZipFlags & (~(short)2));
								result = TSAMLGZHeaderSkipped.gzAll;
								break;
							}
							else
							{
								break label01;
							}
						}
						else
							if (toProcessLen >= 2)
							{
								// Little-endian extra-field length, which skipHeader stores in
								// FGZSkipBytes and drops before the next step; bytes 0x10, 0x00
								// give 16.
								gzFlags[0] = ((toProcess[1] & 0xFF) << 8) + (toProcess[0] & 0xFF);
								wasProcessed = 2;
								result = TSAMLGZHeaderSkipped.gzExtra;
								FGZipFlags = (byte)(FGZipFlags & (~(short)4));
								break;
							}
							else
							{
								break label01;
							}
					}
				default :
					break;
			}
		}
		while (false);
		processed[0] = wasProcessed;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "Processed: " + SBStrUtils.intToStr(processed[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "ToSkip: " + SBStrUtils.intToStr(gzFlags[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "SkipGZHeader", "Result: " + SBStrUtils.intToStr(result.fpcOrdinal()));
		}
		return result;
	}

	/**
	 * Must run before decodeData or encodeData. Re-initializing calls reset, which also clears
	 * FGZipped and FDeflated, so those must be set after this call; FCompLevel is read here, so it
	 * must be set before.
	 */
	public final void initialize(boolean isEncoder)
	{
		if (FInitialized)
			this.reset();
		FIsEncoder = isEncoder;
		FGZHeaderSkipped = TSAMLGZHeaderSkipped.gzNone;
		FZLibBuffer = SBUtils.emptyArray();
		FGZBuffer = SBUtils.emptyArray();
		
		if (!FIsEncoder)
		{
			FZLibStream = new TZStreamRec();
			TZStreamRec[] t = new TZStreamRec[]{FZLibStream};
			// Negative window bits: raw deflate data without zlib header
			SBZUncompressUnit.inflateInit2_(t, -15, SBZCommonUnit.zlibVersion());
			FZLibStream = t[0];
		}		
		else
		{
			SBZlib.initializeCompressionEx(FCtx, FCompLevel, 15);
			// Encoder state: header still pending, CRC at its all-ones start value, no bytes
			// counted.
			FFirstCall = true;
			FCRC32Res = -1;
			FSize = 0;
		}		
		FInitialized = true;
		FFinalized = false;
	}
	
	public long getBytesEncoded() {
		return FBytesEncoded;
	}

	public int getCompressionLevel() {
		return FCompLevel;
	}

	public boolean getDeflated() {
		return FDeflated;
	}

	public boolean getGzipped() {
		return FGZipped;
	}

	/**
	 * FCompLevel is read only in initialize, so a new level applies from the next initialize.
	 */
	public void setCompressionLevel(int value) {
		FCompLevel = value;
	}

	public void setDeflated(boolean value) {
		FDeflated = value;
	}

	/**
	 * Read on every decodeData and encodeData call; reset sets it back to false.
	 */
	public void setGzipped(boolean value) {
		FGZipped = value;
	}
	
	/**
	 * Clears the per-stream state and, when a stream is initialized and not finalized, ends it:
	 * inflateEnd for a decoder, or finalizeCompressionEx into a scratch buffer whose output is
	 * discarded for an encoder. initialize is needed again afterwards.
	 */
	public final void reset()
	{
		FGZBuffer = SBUtils.emptyArray();
		FZLibBuffer = SBUtils.emptyArray();		
		FGZipped = false;
		FDeflated = false;
		FGZHeaderSkipped = TSAMLGZHeaderSkipped.gzNone;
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
					TZStreamRec[] t = new TZStreamRec[]{FZLibStream};
					 SBZUncompressUnit.inflateEnd(t); //Free underlying ZLib structures
					FZLibStream = t[0];
				}
				else
				{
					byte[] a = new byte[65535];
					int[] retLen = new int[]{a.length};
					byte[][] aa= new byte[1][];aa[0] = a;
					SBZlib.finalizeCompressionEx(FCtx, aa, retLen);
					a = aa[0];					
				}
				FFinalized = true;
			}
		}
	}

	/**
	 * Inflates data from dataOffset for dataSize bytes and returns the output this call produced;
	 * endReached is set when inflate reports stream end. processed[0] comes from total_out, which
	 * in zlib counts output since initialization, not only this call's. While a gzip header is
	 * incomplete it returns empty without inflating.
	 */
	public final byte[] decodeData(byte[] data, int dataOffset, int dataSize, int[] processed, TSBBoolean endReached)
	{
		int i, zero;
		byte[] replacement;
		int rc;
		byte[] zBuffer;
		
		byte[] result = SBUtils.emptyArray();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", data, dataOffset, dataSize);
		}
		if(TSBBoolean.not(endReached)) TSBBoolean.assign(false).fpcDeepCopy(endReached);
		processed[0] = 0;
		
		zBuffer =	SBStrUtils.sbCopy(data, dataOffset, dataSize);
		if (FGZipped)
		{
			byte[][] gzData = new byte[][] {zBuffer};
			boolean headerSkipped = this.skipHeader(gzData);
			zBuffer = gzData[0];
			if (!headerSkipped)
			{				   				
				return result;
			}
		}
		
		if (((zBuffer != null ? zBuffer.length : 0) == 0))
		{
			return result;
		}
		result = SBUtils.emptyArray();
		zero = FZLibBuffer != null ? FZLibBuffer.length : 0;
		// New input goes after bytes the previous call left unconsumed, so inflate sees one
		// continuous stream.
		FZLibBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FZLibBuffer, new byte[zero + zBuffer.length], false, true);
		SBBufferUtils.sbMove(zBuffer, 0, FZLibBuffer, zero, zBuffer.length);
		
		zero = 32768;		
		// 32768-byte output window reused for every inflate round.
		replacement = new byte[zero];		
		FZLibStream.next_in =  FZLibBuffer;
		FZLibStream.next_in_index = 0;
		FZLibStream.avail_in =  (FZLibBuffer != null ? FZLibBuffer.length : 0);
		FZLibStream.next_out =  replacement;
		FZLibStream.next_out_index = 0;
		FZLibStream.avail_out =  zero;
		
		// zlib codes: 0 = Z_OK, 1 = Z_STREAM_END; flush mode 2 = Z_SYNC_FLUSH
		do
		{
			TZStreamRec[] t = new TZStreamRec[]{FZLibStream};
			rc = SBZUncompressUnit.inflate(t, 2);
			FZLibStream = t[0];
			// Only this round's bytes, zero minus avail_out, are appended; avail_out 12000 appends
			// 32768 - 12000 = 20768 bytes.
			if (((rc == 0) || (rc == 1)) && (zero  > FZLibStream.avail_out) && (replacement  != null))
		    {
				i = result != null ? result.length : 0;
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[i + (zero  - FZLibStream.avail_out)], false, true);
				SBBufferUtils.sbMove(replacement, 0, result, i, zero  - FZLibStream.avail_out);				  
		    }
		    // FZLibBuffer is cut to the unconsumed tail; after stream end this keeps any bytes
		    // that follow the deflate data, such as a gzip trailer.
		    if ( FZLibStream.avail_in <= 0)
		    	FZLibBuffer = SBUtils.emptyArray();
		    else
		    {
		    	SBBufferUtils.sbMove(FZLibBuffer, (FZLibBuffer != null ? FZLibBuffer.length : 0) - FZLibStream.avail_in, FZLibBuffer, 0, FZLibStream.avail_in);
		    	FZLibBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FZLibBuffer, new byte[FZLibStream.avail_in], false, true);
		    }				
			// On Z_OK with input left, the window and input pointers are reset to the compacted
			// buffer for another round; the loop ends on any other code or when input runs out.
			if (rc == 0)
			{
				if ( FZLibStream.avail_in <= 0)
			    	FZLibBuffer = SBUtils.emptyArray();
				else
				{
					FZLibStream.next_out =  replacement;
					FZLibStream.avail_out =  zero;
					FZLibStream.next_out_index = 0;
					FZLibStream.next_in =  FZLibBuffer;
					FZLibStream.next_in_index = 0;
				}
		    }								
		}
		while (!((rc != 0) || (FZLibStream.avail_in == 0)));
		
		byte[][] x = new byte[1][];
		x[0] = replacement;
		SBUtils.releaseArray(x);
		replacement = x[0];
		byte[][] z = new byte[1][];
		z[0] = zBuffer;
		SBUtils.releaseArray(z);
		zBuffer = z[0];
			
		// Z_OK and stream end are the only accepted codes; any other throws after the work buffers
		// were released.
		if (!((rc == 0) || (rc == 1)))
		{			
			throw new EElSAMLError("Cannot inflate compressed data.");
		}
		else
		{
			if(TSBBoolean.not(endReached)) TSBBoolean.assign(rc == 1).fpcDeepCopy(endReached);
			processed[0] = FZLibStream.total_out;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "Processed: " + SBStrUtils.intToStr(processed[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "EndReached: " + SBUtils.sbBoolToStr(TSBBoolean.assign(endReached)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "DecodeData", result, 0, (result) != null ? (result.length) : 0);
		}
		return result;
	}

	/**
	 * Compresses one chunk and returns the bytes to emit, or finishes the stream when dataSize is
	 * 0. Gzipped output gets a 10-byte header before the first chunk and, after finalization, an
	 * 8-byte trailer of CRC-32 then length, both little-endian. A zero-size first call yields only
	 * the header when gzipped and nothing otherwise.
	 */
	public final byte[] encodeData(byte[] data, int dataOffset, int dataSize)
	{
		byte[] result;
		byte[] zBuffer;
		int r;
		byte[] gzBuffer;
		byte[] header;
		int[] newSize = new int[1];
				
		result = SBUtils.emptyArray();
	    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (dataSize != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", data, dataOffset, dataSize);
		}
		else
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Size: 0");
		}
		
	    zBuffer = SBUtils.emptyArray();	
	    gzBuffer = SBUtils.emptyArray();
	    try
		{
			if (dataSize != 0)
			{
				zBuffer =  SBStrUtils.sbCopy(data, dataOffset, dataSize);
				if ((zBuffer != null ? zBuffer.length : 0) == 0)
				{
					// Nothing to compress; the result is not dumped in this case
					return gzBuffer;
				}
				header = new byte[0];
				if (FGZipped)
				{
					// Running CRC over the raw input, kept uninverted until the trailer; FSize is
					// an int sum, written later as four bytes.
					FCRC32Res = SBCRC.crc32(zBuffer, 0, (zBuffer != null ? zBuffer.length : 0), FCRC32Res);  					 
					FSize = FSize + (zBuffer != null ? zBuffer.length : 0);
					if (FFirstCall)
					{
						// Gzip header: magic 31, 139 (stored as -117), method 8, no flags, zero
						// time and extra flags, OS byte 255 (stored as -1).
						header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[10], false, true);
						header[0] = 31;
						header[1] = -117;
						header[2] = 8;
						header[3] = 0;
						header[4] = 0;
						header[5] = 0;
						header[6] = 0;
						header[7] = 0;
						header[8] = 0;
						header[9] = -1;
					}
				}
				// Worst-case size of the compressed output
				newSize[0] = (zBuffer != null ? zBuffer.length : 0) + ((zBuffer != null ? zBuffer.length : 0) >>> 12) + ((zBuffer != null ? zBuffer.length : 0) >>> 14) + 11;	
				// A 65536-byte chunk reserves 65536 + 16 + 4 + 11 = 65567 bytes.
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[newSize[0]], false, true);
				
				byte[][] compressed = new byte[][]{result};
				// newSize goes in as the capacity of the output array and comes back as the
				// compressed length used for the copy below.
				SBZlib.compress(FCtx, zBuffer, zBuffer != null ? zBuffer.length : 0, compressed, newSize);
				result = compressed[0];
				r = header != null ? header.length : 0;
				// The header array is grown to hold the compressed bytes after it; with no header
				// r is 0 and the output is the compressed bytes alone.
				gzBuffer = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[r + newSize[0]], false, true);
				SBBufferUtils.sbMove(result, 0, gzBuffer, r, newSize[0]);
			}
			else if (!FFirstCall)
			{
				// Finalization, taken for a zero-size call after the first; FFinalized then stops
				// reset from finalizing again.
				newSize[0] = 64 * 1024 - 1;
				// Room for the remaining compressed data
				byte[][] finalized = new byte[][] {(byte[]) system.fpc_setlength_dynarr_generic(gzBuffer, new byte[newSize[0]], false, true)};
				SBZlib.finalizeCompressionEx(FCtx, finalized, newSize);
				FFinalized = true;
				gzBuffer = (byte[]) system.fpc_setlength_dynarr_generic(finalized[0], new byte[newSize[0]], false, true);
				
				if (FGZipped)
				{
				   r = newSize[0];
				   gzBuffer = (byte[]) system.fpc_setlength_dynarr_generic(gzBuffer, new byte[r + 8], false, true);				   
				   // Final inversion of the running CRC before it is written.
				   FCRC32Res = FCRC32Res ^ -1;
				   SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE(FCRC32Res), 0, gzBuffer, r, 4);
				   SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromDWordLE(FSize), 0, gzBuffer, r + 4, 4);
				}			   
			}
			else if (FGZipped)
			{
				// Zero-size first call with gzip returns only the header; clearing FFirstCall in
				// finally keeps later chunks from repeating it.
				gzBuffer = (byte[]) system.fpc_setlength_dynarr_generic(gzBuffer, new byte[10], false, true);
				gzBuffer[0] = 31;
				gzBuffer[1] = -117;
				gzBuffer[2] = 8;
				gzBuffer[3] = 0;
				gzBuffer[4] = 0;
				gzBuffer[5] = 0;
				gzBuffer[6] = 0;
				gzBuffer[7] = 0;
				gzBuffer[8] = 0;
				gzBuffer[9] = -1;
			}
		}	
		finally
		{			
				byte[][] zb = new byte[][]{zBuffer};
				byte[][] rb = new byte[][]{result};
				// The work arrays are released on every path, including the early return for an
				// empty copy.
				SBUtils.releaseArrays(zb, rb);
				zBuffer = zb[0];
				result = rb[0];
				// Cleared even on the early return or an exception, so the header is produced at
				// most once per stream.
				if (FFirstCall)
					FFirstCall = false;
		}				
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLCompressedProcessor", "EncodeData", gzBuffer, 0, (gzBuffer) != null ? (gzBuffer.length) : 0);
		}
		return gzBuffer;
	}

static
{
fpc_init_typed_consts_helper();
}

/**
 * Empty, so the static block above performs no setup.
 */
public static void fpc_init_typed_consts_helper()
{
}

	}
