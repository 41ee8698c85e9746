/*
 * Decodes and encodes the HTTP chunked transfer coding. decodeData is a resumable state machine.
 * The fields keep the current state, the parsed chunk length and how much of the chunk has been
 * copied, so a body split across many buffers is decoded by repeated calls. Each call returns the
 * payload bytes it could extract and reports through processed how much input it used; input after
 * that point is left for the caller to offer again. encodeData frames one buffer as a single
 * chunk, and encodeLastData also appends the zero-length chunk that ends the body.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;

public class TElHTTPChunkedProcessor extends TElHTTPEncodingProcessor
{
	protected byte[] FChunkBuffer;
	
	/**
	 * Length of the current chunk as parsed from its hex size line; -1 while no size has been
	 * read.
	 */
	protected int FChunkLength;
	
	/**
	 * Payload bytes of the current chunk already copied out, kept across calls.
	 */
	protected int FChunkRead;
	
	protected TSBHTTPChunkState FChunkState;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// The chunk buffer is released through SBUtils via a one-slot array, and the field takes
		// back whatever the helper leaves, before the base class cleans up.
		byte[][] tempRefArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempRefArray, 0);
		tempRefArray[0] = FChunkBuffer;
		SBUtils.releaseArray(tempRefArray);
		FChunkBuffer = tempRefArray[0];
		super.Destroy();
	}	

	@Override
	public void initialize(boolean encoder)
	{
		FChunkLength = -1;
		FChunkRead = 0;
		// decodeData switches on this field, and the shown code sets it first here, so initialize
		// must run before the first decode call.
		FChunkState = TSBHTTPChunkState.chSize;
		FChunkBuffer = new byte[0];
		FIsEncoder = encoder;
	}

	@Override
	public byte[] decodeData(byte[] src, int index, int size, int[] processed, TSBBoolean endReached)
	{
		byte[] result;
		int I;
		int J;
		byte[] Line;
		int Position;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", src, index, size);
		}
		
		// endReached and processed are out parameters; both are reset so a call that uses nothing
		// reports zero bytes and not finished.
		TSBBoolean.assign(false).fpcDeepCopy(endReached);
		
		processed[0] = 0;
		SBUtils.emptyArray();
		result = new byte[0];
		
		// index advances together with processed, so index + size - processed[0] always equals the
		// end of the caller's data; the bounds checks below rely on this.
		while (processed[0] < size)
		{
			switch (FChunkState.fpcOrdinal())
			{
				case 0 :
				// chSize: hexadecimal chunk length terminated by CRLF
					if (size - processed[0] >= 3)
					{
						// At least three bytes (a digit plus CRLF) are required; the length fields
						// are reset before each size line is parsed.
						FChunkLength = -1;
						FChunkRead = 0;
						// The search starts at index and yields an absolute position, which is
						// checked against the end of the caller's window.
						Position = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), src, index);
						if ((Position != -1) && (Position + 2 <= index + size - processed[0]))
						{
							I = (Position - index);
							Line = SBStrUtils.sbCopy(src, index, I);
							// The trimmed line is parsed as hex through the $ prefix, so 1a gives
							// 26; a line that fails to parse yields -1.
							FChunkLength = SBStrUtils.strToIntDef("$"+SBStrUtils.stringTrim(SBUtils.stringOfBytes(Line)), -1);
							byte[][] tempRefArray = new byte[1][];
							system.fpc_initialize_array_dynarr(tempRefArray, 0);
							tempRefArray[0] = Line;
							SBUtils.releaseArray(tempRefArray);
							Line = tempRefArray[0];
							
							processed[0] = processed[0] + I + 2;
							index = index + I + 2;
							
							// A size of zero, or -1 from a failed parse, marks the last chunk.
							TSBBoolean.assign((FChunkLength <= 0)).fpcDeepCopy(endReached);
							
							// The double negation tests endReached itself: the last chunk moves to
							// chHeader to consume the final CRLF or trailer, and any other chunk
							// moves to chData.
							if (!TSBBoolean.not(endReached))
							{
								FChunkState = TSBHTTPChunkState.chHeader;
							}
							else
							{
								FChunkState = TSBHTTPChunkState.chData;
							}
						}
						else
						{
							// Incomplete size line: the bytes decoded so far are returned, the
							// state stays chSize, and the line is parsed again from its start on
							// the next call.
							return result;
						}
					}
					else
					{
						return result;
					}
					break;
					
				case 3 :
				// chHeader: CRLF after chunk data, or trailer ending with CRLFCRLF
					if (size - processed[0] >= 2)
					{
						// A bare CRLF ends a data chunk; anything else is read as trailer fields
						// closed by an empty line.
						if (((src[index] & 255) == 13) && ((src[index + 1] & 255) == 10))
						{
							processed[0] = processed[0] + 2;
							index = index + 2;
						}
						else
						{
							I = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), src, index);
							if ((I != -1) && (I + 4 <= index + size - processed[0]))
							{
								processed[0] = processed[0] + I - index + 4;
								index = I + 4;
							}
							else
							{
								return result;
							}
						}
						
						FChunkState = TSBHTTPChunkState.chSize;
						FChunkRead = 0;
						FChunkLength = -1;
					}
					else
					{
						return result;
					}
					break;
					
				case 2 :
				// chData: chunk payload
					if (FChunkLength - FChunkRead >= size - processed[0])
					{
						// At most the rest of the chunk and at most the input left is copied: with
						// length 26, 10 already read and 100 bytes left, 16 are copied; with 5
						// bytes left, 5 are copied and the chunk resumes on the next call.
						I = size - processed[0];
					}
					else
					{
						I = FChunkLength - FChunkRead;
					}
					
					// J is the old result length, the offset where the new bytes are appended.
					J = (result != null) ? result.length : 0;
					result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[((result != null) ? result.length : 0) + I], false, true));
					SBBufferUtils.sbMove(src, index, result, J, I);
					
					index = index + I;
					processed[0] = processed[0] + I;
					FChunkRead = FChunkRead + I;
					
					// A finished chunk is still followed by its CRLF, which chHeader consumes.
					if (FChunkLength == FChunkRead)
					{
						FChunkState = TSBHTTPChunkState.chHeader;
						FChunkRead = 0;
						FChunkLength = -1;
					}
					break;
			}
		}
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Processed: "+SBStrUtils.intToStr(processed[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "EndReached: "+SBUtils.sbBoolToStr(TSBBoolean.assign(endReached)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "DecodeData", result, 0, (result != null) ? result.length : 0);
		}
		
		return result;
	}

	@Override
	public byte[] encodeData(byte[] buffer, int index, int size)
	{
		byte[] szs;
		byte[] result;
		
		result = new byte[0];

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", buffer, index, size);
		}
		
		// The output is the hex size, CRLF, the payload and CRLF, so its length is size + 4 + the
		// hex text length: 26 bytes with a two-digit size give 32 bytes, with the payload at
		// offset 4.
		szs = SBUtils.bytesOfString(SBUtils.intToHex(size, 0));
		
		result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[size + 4 + ((szs != null) ? szs.length : 0)], false, true));
		SBBufferUtils.sbMove(szs, 0, result, 0, (szs != null) ? szs.length : 0);
		
		result[((szs != null) ? szs.length : 0)] = 13;
		result[((szs != null) ? szs.length : 0) + 1] = 10;
		
		SBBufferUtils.sbMove(buffer, index, result, ((szs != null) ? szs.length : 0) + 2, size);
		result[((szs != null) ? szs.length : 0) + size + 2] = 13;
		result[((szs != null) ? szs.length : 0) + size + 2 + 1] = 10;
		
		// Only payload bytes are counted, not the framing.
		FBytesEncoded = FBytesEncoded + size;
		
		byte[][] tempRefArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempRefArray, 0);
		tempRefArray[0] = szs;
		SBUtils.releaseArray(tempRefArray);
		szs = tempRefArray[0];
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", 
				"HTTPCommon", "SBHTTPSCommon", "TElHTTPChunkedProcessor", "EncodeData", result, 0, (result != null) ? result.length : 0);
		}
		
		
		return result;
	}

	public final byte[] encodeLastData(byte[] buffer, int index, int size)
	{
		byte[] result;
		byte[] last;
		
		result = encodeData(buffer, index, size);
		// A zero size has already produced the terminating chunk, so it is not added twice.
		if (size == 0)
		{
			return result;
		}
		// the terminating zero-length chunk
		last = encodeData(buffer, 0, 0);
		
		result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[((result != null) ? result.length : 0) + ((last != null) ? last.length : 0)], false, true));
		// After the resize result.length already includes last, so subtracting gives the old
		// length as the offset of the tail.
		SBBufferUtils.sbMove(last, 0, result, ((result != null) ? result.length : 0) - ((last != null) ? last.length : 0), (last != null) ? last.length : 0);
		
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
