/*
 * Parses one part of a multipart body into header lines and content, either from a byte array or
 * directly from a stream. For a stream, parseStream calls readHeaderFromStream to find the blank
 * line that ends the header and split it into FHeaders. It then calls processHeader to pick out
 * the boundary, name and file name, and findNextBoundary to measure the content. Only the
 * content's offset and size are kept, and getContent reads the bytes back on demand. For an array,
 * parse copies the content into FContent at once, and whether FStream is null decides which of the
 * two modes getContent uses.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

public class TElHTTPMultipartReaderPart extends TObject
{
	/**
	 * Filled only by parse; whenever FStream is null, getContent returns this very array, not a
	 * copy.
	 */
	protected byte[] FContent =  SBUtils.emptyArray();
	protected TElStringList FHeaders = new TElStringList();
	/**
	 * Becomes true when a CONTENT-TYPE value contains multipart/; nothing here sets it back to
	 * false.
	 */
	protected boolean FIsMultipart = false;
	protected String FName = "";
	protected String FFileName = "";
	/**
	 * Boundary parameter taken by processHeader from a multipart CONTENT-TYPE header, with an
	 * opening double quote skipped.
	 */
	protected String FBoundary = "";

	/**
	 * Set by parseStream and cleared by parse; Destroy does not free it.
	 */
	protected TElStream FStream = null;
	/**
	 * Absolute stream offset of the first content byte, just past the blank line that ends the
	 * header.
	 */
	protected long FContentStartPos;
	/**
	 * Content length in bytes, not counting the line break that precedes the next boundary.
	 */
	protected long FContentSize;
	/**
	 * Length of the single line break chosen by readHeaderFromStream (the CRLF or the LF
	 * constant); parseStream uses it both to trim that break from the content and to skip it.
	 */
	protected int FHeaderDelimLen;

	public long getContentSize()
	{
		return FContentSize;
	}

	public long getContentStartPos()
	{
		return FContentStartPos;
	}


	public String getFileName()
	{
		return FFileName;
	}

	public TElStringList getHeaders()
	{
		return FHeaders;
	}

	public boolean getIsMultipart()
	{
		return FIsMultipart;
	}

	public final boolean getIsStream()
	{
		return (FStream != null);
	}

	public String getName()
	{
		return FName;
	}

	/**
	 * Returns the absolute stream offset where the bytes of boundaryStr next occur, scanning
	 * forward from the current position in chunks; the stream is left after the last chunk read.
	 * It throws EElHTTPSContentError when the rest of the stream fits in one chunk and still holds
	 * no match.
	 */
	protected final long findNextBoundary(TElStream stream, String boundaryStr)
	{
		byte[] boundary;
		boundary = SBUtils.bytesOfString(boundaryStr);

		// The chunk size is the first power-of-two multiple of 512 that is not below the boundary
		// length, then doubled: a 40-byte boundary gives 1024 and a 600-byte one gives 2048. The
		// buffer also has room for one boundary length of carried tail.
		int bufferSize = 512;
		while ((((boundary == null) ? 0 : boundary.length) > bufferSize))
		{
			bufferSize = bufferSize << 1;
		}

		bufferSize = bufferSize << 1;

		byte[] buffer;
		buffer = new byte[0];
		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize + (((boundary == null) ? 0 : boundary.length))], false, true);
		final long streamPos = SBStreams.streamPosition(stream);
		final long streamSize = SBStreams.streamSize(stream);
		long remainingBytes = streamSize - streamPos;
		int bufferLen = (int)(SBUtils.min(remainingBytes, ((buffer == null) ? 0 : buffer.length)));

		int bytesRead;

		bytesRead = bufferLen;

		int carryLen;
		carryLen = 0;

		{
			byte[][] PbufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(PbufferRef, 0);
			PbufferRef[0] = buffer;
			SBStreams.streamRead(stream, PbufferRef, 0, bytesRead);
			buffer = PbufferRef[0];
		}

		int boundaryPos;
		long result;
		result = -1L;
		do
		{
			// bytesRead bounds the valid data, so a match at a higher index lies in stale bytes
			// left over from an earlier, fuller read.
			boundaryPos = SBStrUtils.sbPos(boundary, buffer, 0);
			if (((boundaryPos < 0) || (boundaryPos > bytesRead)))
			{
				if ((bufferSize >= remainingBytes))
				{
					throw new EElHTTPSContentError("Error parsing multipart content.");
				}

				// keep the tail of the buffer so a boundary split between reads is still found
				SBBufferUtils.sbMove(buffer, bufferSize, buffer, 0, (((boundary == null) ? 0 : boundary.length)));

				// Only the newly read bytes count against remainingBytes; the carried tail was
				// already counted on the previous pass.
				remainingBytes -= (bytesRead - carryLen);
				bufferLen = (int)(SBUtils.min(remainingBytes, (long)(bufferSize)));
				{
					byte[][] PbufferRef = new byte[1][];
					system.fpc_initialize_array_dynarr(PbufferRef, 0);
					PbufferRef[0] = buffer;
					SBStreams.streamRead(stream, PbufferRef, (((boundary == null) ? 0 : boundary.length)), bufferLen);
					buffer = PbufferRef[0];
				}

				carryLen = (((boundary == null) ? 0 : boundary.length));
				bytesRead = bufferLen + carryLen;
			}
			else
			{
				// The stream position minus bytesRead is the offset of buffer[0]; for example,
				// position 5000, bytesRead 1064 and a match at 100 give 4036.
				result = SBStreams.streamPosition(stream) - bytesRead + boundaryPos;
			}
		}
		while (boundaryPos < 0);
		SBUtils.releaseArray(new byte[][]{boundary});
		SBUtils.releaseArray(new byte[][]{buffer});
		return result;
	}

	/**
	 * In stream mode, every call reads the content afresh into a new array of FContentSize bytes
	 * and then restores the stream position. FContentSize is cast to int, so the read is limited
	 * to the int range.
	 */
	public final byte[] getContent()
	{
		byte[] result;
		byte[] buf;
		if ((!getIsStream()))
		{
			buf = FContent;
			result = buf;
		}
		else
		{
			final long oldPos = FStream.getPosition();
			FStream.setPosition(FContentStartPos);
			buf = new byte[0];
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[(int)(FContentSize)], false, true);
			{
				byte[][] PbufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(PbufRef, 0);
				PbufRef[0] = buf;
				SBStreams.streamRead(FStream, PbufRef, 0, (int)(FContentSize));
				buf = PbufRef[0];
			}
			FStream.setPosition(oldPos);
			result = buf;
		}
		return result;
	}

	/**
	 * Expects the stream to be positioned at the start of a part's header. The order of calls
	 * matters: processHeader needs FHeaders filled, and the size calculation needs
	 * FContentStartPos and FHeaderDelimLen from readHeaderFromStream.
	 */
	public final void parseStream(TElStream stream, String boundaryStr)
	{


		FStream = stream;
		readHeaderFromStream(stream);
		processHeader();
		// The line break before the boundary is not part of the content: with a 2-byte break,
		// content starting at 200 and a boundary at 1202 give a size of 1000.
		FContentSize = findNextBoundary(stream, boundaryStr) - FContentStartPos - FHeaderDelimLen;
		final long len = (boundaryStr == null) ? 0 : boundaryStr.length();
		// Moves past the content, the line break and the boundary so the next part can be parsed;
		// the boundary is skipped by its character count.
		SBStreams.streamSetPosition(stream, FContentStartPos + FContentSize + FHeaderDelimLen + len);

	}

	/**
	 * Scans every header once, so a later CONTENT-TYPE or CONTENT-DISPOSITION overwrites the
	 * values taken from an earlier one. Positions here are 1-based, as the charAt(semiPos - 1)
	 * reads show.
	 */
	protected final void processHeader()
	{


		String contentType;
		String contentDisp;
		int semiPos;
		int i;
		int tempI;
		String tempS;
		int sTLast;
		int sTI;
		String sTITemp;
		boolean quoted;
		TElStringList SL;

		i = 0 - 1;
		tempI = FHeaders.getCount() - 1;
		if (tempI >= 0)
		{
			do
			{
				i++;
				if (system.fpc_unicodestr_compare_equal(FHeaders.name(i), "CONTENT-TYPE") == 0)
				{
					contentType = FHeaders.value(i);
					// A match at any position from 1 upward counts, so multipart/ may appear
					// anywhere in the value.
					semiPos = SBStrUtils.stringIndexOf(contentType, "multipart/");
					if (semiPos >= 1)
					{
						FIsMultipart = true;
						semiPos = SBStrUtils.stringIndexOf(contentType, "boundary=");
						if (semiPos >= 1)
						{
							// Steps past the nine characters of boundary= to the value: in
							// multipart/mixed; boundary=abc the key starts at 18, so semiPos
							// becomes 27, the position of the a.
							semiPos += 9;

							// skip an opening quote around the boundary value
							if ((contentType).charAt(semiPos - 1) == 34)
							{
								semiPos++;
							}
							tempS = "";
							// Copies characters until the string ends or a character fails
							// isBoundaryChar.
							while ((((contentType == null) ? 0 : contentType.length()) >= semiPos) && SBHTTPSCommon.isBoundaryChar((contentType).charAt(semiPos - 1)))
							{
								tempS = tempS + system.fpc_uchar_to_unicodestr((contentType).charAt(semiPos - 1));
								semiPos++;
							}
							FBoundary = tempS;
						}
					}
				}
				else
				{
					if (system.fpc_unicodestr_compare_equal(FHeaders.name(i), "CONTENT-DISPOSITION") == 0)
					{
						contentDisp = FHeaders.value(i);
						// Splits the disposition on semicolons, trimming spaces, dropping empty
						// pieces and keeping double-quoted sections intact.
						TElStringTokenizer t = new TElStringTokenizer();
						try
						{
							t.setSourceString(contentDisp);
							t.setReturnEmptyTokens(false);
							t.setDelimiters(";");
							t.setTrimSpaces(true);
							t.setOpeningQuote((char)(34));
							t.setClosingQuote((char)(34));
							SL = t.getAll();
							sTI = 0 - 1;
							sTLast = SL.getCount() - 1;
							if (sTLast >= 0)
							{
								do
								{
									sTI++;
									sTITemp = SL.getString(sTI);
									if (SBStrUtils.stringStartsWith(sTITemp, "name="))
									{
										// Position 6 is the first character after name=; a leading
										// double quote moves it to 7, and a matching trailing
										// quote is removed, so name="field1" yields field1.
										semiPos = 6;
										quoted = (((sTITemp == null) ? 0 : sTITemp.length()) >= semiPos) && ((sTITemp).charAt(semiPos - 1) == 34);
										if (quoted)
										{
											semiPos++;
										}
										sTITemp = SBStrUtils.stringSubstring(sTITemp, semiPos);
										if (quoted && (sTITemp).charAt(((sTITemp == null) ? 0 : sTITemp.length()) - 1) == 34)
										{
											sTITemp = SBStrUtils.stringRemove(sTITemp, ((sTITemp == null) ? 0 : sTITemp.length()), 1);
										}
										FName = sTITemp;
									}
									if (SBStrUtils.stringStartsWith(sTITemp, "filename="))
									{
										// Position 10 is the first character after filename=;
										// quotes are stripped the same way as for name=.
										semiPos = 10;
										quoted = (((sTITemp == null) ? 0 : sTITemp.length()) >= semiPos) && ((sTITemp).charAt(semiPos - 1) == 34);
										if (quoted)
										{
											semiPos++;
										}
										sTITemp = SBStrUtils.stringSubstring(sTITemp, semiPos);
										if (quoted && (sTITemp).charAt(((sTITemp == null) ? 0 : sTITemp.length()) - 1) == 34)
										{
											sTITemp = SBStrUtils.stringRemove(sTITemp, ((sTITemp == null) ? 0 : sTITemp.length()), 1);
										}
										FFileName = sTITemp;
									}
								}
								while (!(sTI == sTLast));
							}
							/*FreeAndNil*/
							SBUtils.freeAndNil(new Object[]{SL});
						}
						finally
						{
							/*FreeAndNil*/
							SBUtils.freeAndNil(new Object[]{t});
						}
					}
				}
			}
			while (!(i == tempI));
		}
	}

	/**
	 * Reads forward from the current position in 1024-byte steps until a blank line (the CRLFCRLF
	 * bytes, or else the LFLF bytes) is found, collecting the header in headerBuf. It throws
	 * EElHTTPSContentError when no blank line turns up and at most 1024 bytes were left to search.
	 * On return FHeaders is filled and the stream sits at the first content byte.
	 */
	protected final void readHeaderFromStream(TElStream stream)
	{
		byte[] headerBuf;
		byte[] searchBuf;
		final long streamPos = SBStreams.streamPosition(stream);
		final long streamSize = SBStreams.streamSize(stream);
		long remainingBytes = streamSize - streamPos;
		int bufferLen;
		int SB_BUF_SIZE;
		searchBuf = new byte[0];
		headerBuf = new byte[0];
		byte[] delimiter;
		delimiter = SBUtils.emptyArray();
		SB_BUF_SIZE = 1024;
		searchBuf = (byte[])system.fpc_setlength_dynarr_generic(searchBuf, new byte[SB_BUF_SIZE + 4], false, true);
		bufferLen = (int)(SBUtils.min(remainingBytes, ((searchBuf == null) ? 0 : searchBuf.length)));
		
		{
			byte[][] PsearchBufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(PsearchBufRef, 0);
			PsearchBufRef[0] = searchBuf;
			SBStreams.streamRead(stream, PsearchBufRef, 0, bufferLen);
			searchBuf = PsearchBufRef[0];
		}

		int delPos;
		long headerStartPos;
		while (true)
		{
			// CRLFCRLF is tried first and LFLF only when it is missing; the delimiter that is kept
			// is a single line break, not the blank-line pattern.
			delPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), searchBuf, 0);
			if (((delPos < 0) || (delPos > bufferLen)))
			{
				delPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), searchBuf, 0);
				if (((delPos >= 0) && (delPos <= bufferLen)))
				{
					delimiter = TByteArrayConst.assign(SBConstants.LFByteArray);
				}
			}
			else
			{
				delimiter = TByteArrayConst.assign(SBConstants.CRLFByteArray);
			}
			if (((delPos < 0) || (delPos > bufferLen)))
			{
				if ((remainingBytes <= SB_BUF_SIZE))
				{
					throw new EElHTTPSContentError("Error parsing multipart content.");
				}

				// Grows headerBuf by 1024 bytes and appends the first 1024 bytes that were
				// searched.
				headerBuf = (byte[])system.fpc_setlength_dynarr_generic(headerBuf, new byte[((headerBuf == null) ? 0 : headerBuf.length) + SB_BUF_SIZE], false, true);
				SBBufferUtils.sbMove(searchBuf, 0, headerBuf, ((headerBuf == null) ? 0 : headerBuf.length) - SB_BUF_SIZE, SB_BUF_SIZE);
				// carry the last 4 bytes over so a delimiter split between reads is still found
				searchBuf[0] = searchBuf[SB_BUF_SIZE];
				searchBuf[1] = searchBuf[SB_BUF_SIZE + 1];
				searchBuf[2] = searchBuf[SB_BUF_SIZE + 2];
				searchBuf[3] = searchBuf[SB_BUF_SIZE + 3];
				remainingBytes -= bufferLen;
				bufferLen = (int)(SBUtils.min(remainingBytes, ((searchBuf == null) ? 0 : searchBuf.length) - 4));
				
				{
					byte[][] PsearchBufRef = new byte[1][];
					system.fpc_initialize_array_dynarr(PsearchBufRef, 0);
					PsearchBufRef[0] = searchBuf;
					SBStreams.streamRead(stream, PsearchBufRef, 4, bufferLen);
					searchBuf = PsearchBufRef[0];
				}
			}
			else
			{
				break;
			}
		}
		// The length of headerBuf plus delPos is the header's length up to the blank line, and one
		// line break more is kept so that splitHeaders sees the last line terminated; for example,
		// CRLFCRLF at delPos 50 from position 0 gives a 52-byte headerBuf and content starting at
		// 54.
		headerStartPos = ((headerBuf == null) ? 0 : headerBuf.length) + delPos;
		headerBuf = (byte[])system.fpc_setlength_dynarr_generic(headerBuf, new byte[(int)(headerStartPos + ((delimiter == null) ? 0 : delimiter.length))], false, true);
		SBBufferUtils.sbMove(searchBuf, 0, headerBuf, ((headerBuf == null) ? 0 : headerBuf.length) - delPos - ((delimiter == null) ? 0 : delimiter.length), (delPos + ((delimiter == null) ? 0 : delimiter.length)));
		
		FHeaderDelimLen = (((delimiter == null) ? 0 : delimiter.length));
		SBHTTPSCommon.splitHeaders(FHeaders, headerBuf, delimiter);
		headerStartPos = streamPos + ((headerBuf == null) ? 0 : headerBuf.length);
		SBStreams.streamSetPosition(stream, headerStartPos + (((delimiter == null) ? 0 : delimiter.length)));
		FContentStartPos = streamPos + ((headerBuf == null) ? 0 : headerBuf.length) + (((delimiter == null) ? 0 : delimiter.length));
	}

	/**
	 * Parses a part held in content from offset for len bytes, without a stream;
	 * httpHeaderGetDelimiter reports the line break, the header delimiter and where the header
	 * ends, and a false result raises EElHTTPSContentError. FStream is cleared first so that
	 * getContent returns the copied bytes.
	 */
	public final void parse(byte[] content, int offset, int len)
	{
		byte[] headerDelimiter;
		headerDelimiter = SBUtils.emptyArray();
		byte[] delimiter;
		delimiter = SBUtils.emptyArray();
		byte[] headerBuf = null;
		FStream = null;
		int headerEndPos = 0;
		int headerPartSize;
		boolean result;
		byte[][] PdelimiterRef = new byte[1][];
		system.fpc_initialize_array_dynarr(PdelimiterRef, 0);
		PdelimiterRef[0] = delimiter;
		byte[][] PheaderDelimiterRef = new byte[1][];
		system.fpc_initialize_array_dynarr(PheaderDelimiterRef, 0);
		PheaderDelimiterRef[0] = headerDelimiter;
		int[] PheaderEndPosRef = new int[1];
		PheaderEndPosRef[0] = headerEndPos;
		result = SBHTTPSCommon.httpHeaderGetDelimiter(content, offset, len, PdelimiterRef, PheaderDelimiterRef, PheaderEndPosRef);
		delimiter = PdelimiterRef[0];
		headerDelimiter = PheaderDelimiterRef[0];
		headerEndPos = PheaderEndPosRef[0];
		if (!result)
		{
			throw new EElHTTPSContentError("Error parsing multipart content.");
		}

		headerPartSize = headerEndPos - offset;
		headerBuf = SBStrUtils.sbCopy(content, offset, headerPartSize);
		SBHTTPSCommon.splitHeaders(FHeaders, headerBuf, delimiter);
		// Content starts two header delimiters after the header end and stops one delimiter before
		// the part's end: with a 2-byte header delimiter, offset 0, len 100 and a header end at
		// 40, it starts at 44 and is 54 bytes long.
		FContent = SBStrUtils.sbCopy(content, headerEndPos + ((headerDelimiter == null) ? 0 : headerDelimiter.length) * 2, len - ((headerBuf == null) ? 0 : headerBuf.length) - ((headerDelimiter == null) ? 0 : headerDelimiter.length) * 3);
		// Runs after splitHeaders, so it sees the headers that were just split.
		processHeader();
		SBUtils.releaseArray(new byte[][]{headerBuf});
		SBUtils.releaseArray(new byte[][]{delimiter});
		SBUtils.releaseArray(new byte[][]{headerDelimiter});
	}

	/**
	 * Frees the header list and releases the stored content before the inherited cleanup.
	 */
	@Override
	public void Destroy()
	{

		/*FreeAndNil*/
		Object[] PheadersRef = {FHeaders};
		SBUtils.freeAndNil(PheadersRef);
		FHeaders = (TElStringList)PheadersRef[0];

		byte[][] PcontentRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(PcontentRef1, 0);
		PcontentRef1[0] = FContent;
		SBUtils.releaseArray(PcontentRef1);
		FContent = PcontentRef1[0];
		FName = "";

		FFileName = "";

		FBoundary = "";

		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
