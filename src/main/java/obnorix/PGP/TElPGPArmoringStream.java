/*
 * Turns binary input into ASCII armor. initialize writes the opening marker line with the boundary
 * text, then each header line and a blank line, and sets up base64 encoding. processBlock folds
 * each block into a running checksum and writes its base64 text. nFinalize flushes the encoder,
 * adds an '=' checksum line and writes the closing marker line. dataAvailable drives all this by
 * pulling input in 64 KiB chunks until end of input is reported. FState 255 marks a finished
 * stream, so later dataAvailable or nFinalize calls write nothing.
 */
package obnorix.PGP;

import org.freepascal.rtl.system;

import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBEOLMarker;

public class TElPGPArmoringStream extends TElPGPStream
{
	/**
	 * Format string for the extra header line; its single %d takes the integer from
	 * SBUtils.getRemainingDays.
	 */
	static String evalHeaderTemplate;
	
	static
	{
		initTypedConsts();
	}
		
	/**
	 * Base64 encoder state shared by processBlock and nFinalize; nFinalize re-initializes it to
	 * encode the checksum on its own.
	 */
	protected TSBBase64Context FContext;
	/**
	 * Boundary text, converted to UTF-8 and written after both the begin marker and the end
	 * marker, so both lines carry the same text.
	 */
	protected String FHeader;
	protected TElStringList FHeaders;
	/**
	 * Running checksum, seeded in initialize and updated by processBlock for every block of raw
	 * input.
	 */
	protected int FCRC;
	protected int FLineLength;
	protected byte[] FSpool;
	
	@Override
	public void Destroy()
	{
		// Each field goes through a one-element array so the release helper can reset it and the
		// result is written back to the field.
		Object[] headersRef = {FHeaders};
		SBUtils.freeAndNil(headersRef);
		FHeaders = (TElStringList)headersRef[0];
		byte[][] spoolRef = {FSpool};
		SBUtils.releaseArray(spoolRef);
		FSpool = spoolRef[0];
		String[] headerRef = {FHeader};
		SBUtils.releaseString(headerRef);
		FHeader = headerRef[0];
		super.Destroy();
	}
	
	@Override
	protected void initialize()
	{
		byte[] temp = new byte[0];
		
		try
		{
			FSpool = new byte[0];
			
			// the base64 line length has to be a multiple of 4
			while ((FLineLength & 3) != 0)
				FLineLength++;
			
			// Opening line is five dashes, the begin marker, the boundary and five dashes, ended
			// by CRLF.
			writeToOutput(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
			writeToOutput(TByteArrayConst.assign(SBPGPConstants.BEGIN_LINE), 0, SBUtils.constLength(SBPGPConstants.BEGIN_LINE));
			temp = SBStrUtils.strToUTF8(FHeader);
			writeToOutput(temp, 0, ((temp != null) ? (temp.length) : (0)));
			writeToOutput(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
			writeToOutput(TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
			// time-limited builds announce the remaining days in an extra header
			if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
				FHeaders.add(String.format(evalHeaderTemplate, SBUtils.getRemainingDays()));
			
			// Each header is written on its own CRLF-terminated line; with no headers the loop
			// runs zero times.
			for (int i = 0, stop = FHeaders.getCount() - 1; i <= stop; i++)
			{
				temp = SBStrUtils.strToUTF8(FHeaders.getString(i));
				writeToOutput(temp, 0, ((temp != null) ? (temp.length) : (0)));
				writeToOutput(SBUtils.bytesOfString(TByteArrayConst.assign_2(SBConstants.CRLFByteArray)), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
			}
			
			// This blank line separates the headers from the body and is written even when there
			// are no headers.
			writeToOutput(TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
			FState = 0;
			// Starting value for the checksum; processBlock passes it to crc24 and stores the
			// result.
			FCRC = 11994318;
			// Encoder wraps lines at FLineLength characters with CRLF line ends; FLineLength was
			// already rounded above, e.g. a value of 70 becomes 72.
			SBEncoding.b64InitializeEncoding(FContext, FLineLength, TSBEOLMarker.emCRLF, true);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {temp});
		}
	}
	
	@Override
	protected void processBlock(byte[] data, int offset, int size)
	{
		byte[] temp = new byte[0];
		int templen;
		
		try
		{
			// The checksum covers the raw input bytes, not the base64 text, and is updated before
			// encoding.
			FCRC = SBPGPUtils.crc24(data, offset, size, FCRC);
			// first call only reports the needed output size
			byte[][] tempRef = {temp};
			int[] lenRef = {0};
			SBEncoding.b64Encode(FContext, data, offset, size, tempRef, 0, lenRef);
			temp = tempRef[0];
			templen = lenRef[0];
			// If the size query reports zero, nothing is written for this block.
			if (templen > 0)
			{
				// Second call gets a buffer of the reported size; lenRef comes back holding the
				// count actually written.
				temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[templen], false, true);
				tempRef = new byte[][] {temp};
				lenRef = new int[] {templen};
				boolean encoded = SBEncoding.b64Encode(FContext, data, offset, size, tempRef, 0, lenRef);
				temp = tempRef[0];
				templen = lenRef[0];
				if (!encoded)
					throw new EElPGPException("Internal exception [%d]");
				
				writeToOutput(temp, 0, templen);
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {temp});
		}
	}
	
	@Override
	protected void nFinalize()
	{
		byte[] temp = new byte[0];
		byte[] crc = new byte[0];
		int templen;
		int crc_int;
		
		try
		{
			// Guard so a second call cannot write another checksum and end line.
			if (FState == 255)
				return;
			
			// first call only reports the needed output size
			byte[][] tempRef = {temp};
			int[] lenRef = {0};
			SBEncoding.b64FinalizeEncoding(FContext, tempRef, 0, lenRef);
			temp = tempRef[0];
			templen = lenRef[0];
			// Output of this call is whatever input the encoder still holds from earlier blocks.
			if (templen > 0)
			{
				temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[templen], false, true);
				tempRef = new byte[][] {temp};
				lenRef = new int[] {templen};
				boolean finalized = SBEncoding.b64FinalizeEncoding(FContext, tempRef, 0, lenRef);
				temp = tempRef[0];
				templen = lenRef[0];
				if (!finalized)
					throw new EElPGPException("Internal exception [%d]");
				
				writeToOutput(temp, 0, templen);
			}
			
			// CRC-24 checksum line
			crc = (byte[])system.fpc_setlength_dynarr_generic(crc, new byte[3], false, true);
			crc_int = FCRC;
			// Most significant byte first, e.g. 0x123456 gives 0x12, 0x34, 0x56.
			crc[0] = (byte)(crc_int >>> 16 & 0xFF);
			crc[1] = (byte)(crc_int >>> 8 & 0xFF);
			crc[2] = (byte)(crc_int & 0xFF);
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[4], false, true);
			// Line length 0 and no end-of-line marker keep the checksum on one line; three bytes
			// always encode to exactly four base64 characters, so the 4-byte buffer fits.
			SBEncoding.b64InitializeEncoding(FContext, 0, TSBEOLMarker.emNone, false);
			tempRef = new byte[][] {temp};
			lenRef = new int[] {4};
			boolean encoded = SBEncoding.b64Encode(FContext, crc, 0, 3, tempRef, 0, lenRef);
			temp = tempRef[0];
			if (!encoded)
				throw new EElPGPException("Internal exception [%d]");
			
			writeToOutput(TByteArrayConst.assign(SBConstants.EqualCharByteArray), 0, SBUtils.constLength(SBConstants.EqualCharByteArray));
			writeToOutput(temp, 0, 4);
			writeToOutput(TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
			writeToOutput(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
			writeToOutput(TByteArrayConst.assign(SBPGPConstants.END_LINE), 0, SBUtils.constLength(SBPGPConstants.END_LINE));
			temp = SBStrUtils.strToUTF8(FHeader);
			writeToOutput(temp, 0, ((temp != null) ? (temp.length) : (0)));
			writeToOutput(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), 0, SBUtils.constLength(SBConstants.FiveDashesByteArray));
			FState = 255;
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {temp});
			SBUtils.releaseArray(new byte[][] {crc});
		}
	}
	
	@Override
	public void dataAvailable()
	{
		TSBBoolean eof = new TSBBoolean();
		byte[] temp = new byte[0];
		int readCnt;
		
		if (FState == 255)
			return;
		
		try
		{
			TSBBoolean.assign(false).fpcDeepCopy(eof);
			TSBBoolean.assign(false).fpcDeepCopy(eof);
			// A fresh 64 KiB buffer each call; readCnt may be smaller, and only that many bytes
			// are processed.
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[65536], false, true);
			byte[][] tempRef = {temp};
			readCnt = readFromInput(tempRef, 65536, eof);
			temp = tempRef[0];
			processBlock(temp, 0, readCnt);
			// The trailer is written only after the last block has been encoded; the finish event
			// follows it and fires only if a handler is set.
			if (TSBBoolean.assign(eof))
			{
				nFinalize();
				if (FOnFinish.method.code != null)
					FOnFinish.invoke(this);
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {temp});
		}
	}
	
	public static void initTypedConsts()
	{
		evalHeaderTemplate = "Generator: ObnoRix. This is a TIME-LIMITED version that will expire in %d days.";
	}
	
	public TElPGPArmoringStream()
	{
		FContext = new TSBBase64Context();
		// Default line length; getHeaders returns this same list, so headers must be added before
		// initialize writes them.
		FLineLength = 64;
		FHeaders = new TElStringList();
	}
	
	public String getBoundary()
	{
		return FHeader;
	}
	
	public TElStringList getHeaders()
	{
		return FHeaders;
	}
	
	public int getLineLength()
	{
		return FLineLength;
	}
	
	public void setBoundary(String Value)
	{
		FHeader = Value;
	}
	
	/**
	 * Stored as given; initialize rounds it up to a multiple of 4, so getLineLength may return a
	 * larger value afterwards.
	 */
	public void setLineLength(int Value)
	{
		FLineLength = Value;
	}
	
	
}
