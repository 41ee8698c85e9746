package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElPlainTextPart extends TElMultiPartList
{
	
	
	
	
	
	/**
	* Assembles the message part and writes the result into the specified stream.
	* @param stream The stream to assemble the message part to.
	* @param boundary The MIME message's boundary string.
	* @param encoding Transcode table for characters used in the header.
	* @param messageID The message-id associated with the message part.
	* @param version The version string that identifies a message generator.
	* @param lastBoundary Passed on to the assembling of the part.
	* @return The result of the assembling.
	*/
	public int assemble(TElStream stream, String boundary, TElHeaderEncoding encoding, String messageID, String version, boolean lastBoundary)
	{
		// The empty string and the fixed true fill the internalAssemble arguments that this
		// overload does not expose; only lastBoundary comes from the caller.
		return internalAssemble(stream, boundary, encoding, messageID, version, "", TSBBoolean.assign(true), TSBBoolean.assign(lastBoundary));
	}

	
	
	
	
	/**
	* Assigns a parameter message part.
	*/
	public void assign(TElMessagePart Part)
	{
	      // A null part or any part that is not a plain-text part is handled by the inherited assign;
	      // otherwise the part is cleared and the parameters are copied over.
	      if ((Part == null) || !(Part instanceof TElPlainTextPart))
	      {
	    	  super.assign(Part);
	      }
	      else
	      {
	    	  clear();
	    	  ((TElPlainTextPart) Part).copyParam(this);
	      }
	}

	
	
	
	/**
	* Creates a copy of the current part.
	* @return A copy of the current part, or null if copying fails.
	*/
	public TElMessagePart clone_2()
	{
		TElMessagePart result = null;
		TElPlainTextPart temp;
		temp = new TElPlainTextPart(fMessage, fParent);
		result = temp;
		// If copying the parameters fails, the new part is freed and null is returned, so callers
		// must check the result for null.
		if (!copyParam(temp))
		{
			Object[] resultRef = {result};
			SBUtils.freeAndNil(resultRef);
			result = (TElMessagePart) resultRef[0];
		}

		return result;
	}

	public TElPlainTextPart()
	{
		super();
		// Every new part starts as text/plain, so the type is set even before any header is
		// parsed.
		setContentType(SBMIME.cwsText, true);
		setContentSubtype(SBMIME.cwsPlain, true);
	}

	public TElPlainTextPart(TElMessage message, TElMessagePart parent)
	{
		super(message, parent);
		setContentType(SBMIME.cwsText, true);
		setContentSubtype(SBMIME.cwsPlain, true);
	}

	/**
	* Returns the attachment part specified by an index.
	* @param index Zero-based index of the attachment part to return.
	* @return This part if it is an attachment and the index is valid, otherwise null.
	*/
	public TElMessagePart getAttachment(int index)
	{
		// Because the attachment count is at most 1, only index 0 can succeed, and it returns this
		// part, not a child part.
		return index < 0 || getAttachmentsCount() <= index ? null : this;
	}

	/**
	* Returns the number of attachments in the message part. If the current part itself is an attachment, the method returns
	* 		<b> 1 </b>, otherwise <b> 0 </b>.
	*/
	public int getAttachmentsCount()
	{
		return isAttachment() ? 1 : 0;
	}

	/**
	* Returns the charset parameter of the Content-Type header field, or an empty string if there is none.
	*/
	public String getCharset()
	{
		TElMessageHeaderField CTField;
		if (fHeader != null)
		{
			CTField = fHeader.getField(SBMIME.cwsContentType, 0);
			if (CTField != null)
			{
				return CTField.getParamValue(SBMIME.cwsCharset);
			}
		}
		return "";
	}

	/**
	* Returns the content subtype of the contents of the current part.
	*/
	public String getContentSubtype()
	{
		return super.getContentSubtype();
	}

	/**
	* Returns the content type of the current part, or <i> text </i> if none is set.
	*/
	public String getContentType()
	{
		String CT = super.getContentType();
		// An empty stored content type is reported as text, matching isText, which always returns
		// true.
		if (SBStrUtils.stringIsEmpty(CT))
			return SBMIME.cwsText;
		else
			return CT;
	}

	/**
	* Retrieves the decoded contents of the part.
	* @param data Receives the decoded contents of the part.
	*/
	public int getData(TSBString data)
	{
		int result = 0;
		// The output is cleared first, so it is empty, not stale, when internalGetData yields
		// nothing.
		TSBString.assign("").fpcDeepCopy(data);
		String[] vdata = new String[1];
		system.fpc_initialize_array_unicodestring(vdata,0);
		vdata[0] = data.value;
		String[] vcharset = new String[1];
		system.fpc_initialize_array_unicodestring(vcharset,0);
		vcharset[0] = "";
		result = internalGetData(vdata, vcharset, false);
		data.value = vdata[0];
		String charset = vcharset[0];
		return result;
	}

	/**
	* Retrieves the decoded binary contents of the part.
	* @param data Receives the decoded contents of the part.
	*/
	public int getData(TByteArrayConst data, TSBInteger size)
	{
		int result = 0;
		byte[][] vdata = new byte[1][];
		system.fpc_initialize_array_dynarr(vdata,0);
		vdata[0] = data.Data;
		int[] vsize = new int[1];
		vsize[0] = size.value;
		String[] vcharset = new String[1];
		system.fpc_initialize_array_unicodestring(vcharset,0);
		vcharset[0] = "";
		result = internalGetData(vdata, vsize, vcharset, false);
		data.Data = vdata[0];
		size.value = vsize[0];
		String charsetStr = vcharset[0];
		return result;
	}

	/**
	* Retrieves the size of the decoded contents of the part.
	* @param value The size of the decoded contents of the part.
	* @return The parsing result of the part.
	*/
	public int getDataSize(TSBInteger value)
	{
		int result = 0;
		// The size is recomputed by decoding when it is unknown (negative) or the data is delayed;
		// otherwise the length of the in-memory FData is returned directly.
		if (FDataSize < 0 || fDelayedData)
		{// obtain the size from the contents;
			// if there are no contents in memory, create a virtual MemoryStream containing them;
			TNullMIMEStream nullStream = new TNullMIMEStream(0L);
			TElStream orgStream = null;
			try
			{
				// Without a source stream, FData is copied into a temporary memory stream so
				// getConvertedData always has a stream to read from.
				if (fStream == null)
				{
					orgStream = new TElMemoryMIMEStream();
					orgStream.write(FData, 0, FData != null ? FData.length : 0);
				}
				else
					orgStream = fStream;
				TElMessageHeader header = fHeader;
				int streamPosBegin = fStreamPosBegin;
				int bodyLen = fBodyLen;
				String[] vcontent = new String[1];
				system.fpc_initialize_array_unicodestring(vcontent,0);
				vcontent[0] = "";
				String[] vcharset = new String[1];
				system.fpc_initialize_array_unicodestring(vcharset,0);
				vcharset[0] = "";
				// The decoded output goes into the null stream, which only counts bytes; the
				// content and charset outputs are not used here.
				result = getConvertedData(header, orgStream, streamPosBegin, bodyLen, nullStream, vcontent, vcharset, false, false, (FDataSize < 0) || fDelayedData);
				// The decoded length is cached in FDataSize, so later calls take the fast branch
				// unless the data is delayed.
				FDataSize = (int)nullStream.getSize();
				TSBInteger.assign(FDataSize).fpcDeepCopy(value);
			}
			finally
			{
				Object[] nullStreamRef = {nullStream};
				SBUtils.freeAndNil(nullStreamRef);
				nullStream = (TNullMIMEStream) nullStreamRef[0];
				// Only the temporary stream built above is freed; fStream belongs to the part and
				// must stay open.
				if (fStream == null)
				{
					Object[] orgStreamRef = {orgStream};
					SBUtils.freeAndNil(orgStreamRef);
					orgStream = (TElStream) orgStreamRef[0];
				}
			}
		}
		else
			TSBInteger.assign(FData != null ? FData.length : 0).fpcDeepCopy(value);
		// The first nonzero result is kept; a later success never overwrites an earlier error
		// code.
		if (fParsingResult == 0)
			fParsingResult = result;
		return fParsingResult;
	}

	/**
	* Retrieves the decoded string contents of the part.
	* @param text Receives the decoded contents of the part.
	*/
	public int getText(TSBString text)
	{
		int result = 0;
		TSBString.assign("").fpcDeepCopy(text);
		String[] vdata = new String[1];
		system.fpc_initialize_array_unicodestring(vdata,0);
		vdata[0] = "";
		String[] vcontent = new String[1];
		system.fpc_initialize_array_unicodestring(vcontent,0);
		vcontent[0] = text.value;
		result = internalGetData(vdata, vcontent, true);
		String data = vdata[0];
		text.value = vcontent[0];
		return result;
	}

	/**
	* <p> Tests the part to check if it is an attachment. </p><p> The test is based on the part's <b>
	* 			Content-Disposition </b> field: it is an attachment if the field value is <i> attachment </i>, or if the value
	* 			is empty and the parent part is multipart/related. </p>
	*/
	public boolean isAttachment()
	{
		boolean result = false;
		TElMessageHeaderField disField = null;
		result = false;
		if (fHeader != null)
		{
			disField = fHeader.getField(SBMIME.cwsContentDisposition, 0);
			if (disField != null)
			{
				// A part is an attachment when Content-Disposition equals "attachment"
				// (case-insensitive), or when the field is present but empty and the parent is
				// multipart/related. A part with no Content-Disposition field is never an
				// attachment.
				if (SBMIME.wideSameText(disField.getValue(), SBMIME.cwsAttachment) || (disField.getValue() == null ? 0 : disField.getValue().length()) == 0 && getParent() != null && SBMIME.wideSameText(TElMessagePart.getContentTypeForPart(getParent()), SBMIME.cwsMultipartRelated))
					result = true;
			}
		}
		return result;
	}

	/**
	* Returns <b> True </b> if the current part is of the <b> text </b> major MIME type and the <b> plain </b> MIME subtype.
	*/
	public boolean isTextPlain()
	{
		boolean result = false;
		result = isText();
		if (result)
		{
			String vSubtype = getContentSubtype();
			// An empty subtype counts as not plain, even though the major type is text.
			result = (vSubtype == null ? 0 : vSubtype.length()) != 0 && SBMIME.wideSameText(vSubtype, SBMIME.cwsPlain);
			String[] releaseTemp = new String[1];
			system.fpc_initialize_array_unicodestring(releaseTemp,0);
			releaseTemp[0] = vSubtype;
			SBUtils.releaseString(releaseTemp);
			vSubtype = releaseTemp[0];
		}
		return result;
	}

	/**
	* Parses the message part from the stream.
	* @param aHeader The header of the message part.
	* @param stream The stream containing the MIME contents being imported.
	* @param options The parsing options.
	* @param onlyHeader Set to <b> True </b> to make the message part parse its header and not its contents.
	* @return The result of the parsing; zero on success.
	*/
	public int parse(TElMessageHeader aHeader, TElStream stream, String aBoundary, String aBufEnd, String vContentType, short options, boolean RawMode, boolean vIsMessagePart, boolean onlyHeader)
	{
		int result = 0;
		clear();
		setOptions(options);
		short xOptions = fOptions;
		String[] parsingErrStr = new String[1];
		system.fpc_initialize_array_unicodestring(parsingErrStr,0);
		parsingErrStr[0] = "";
		result = internalParse(aHeader, stream, aBoundary, aBufEnd, vContentType, xOptions, RawMode, vIsMessagePart, parsingErrStr, false, onlyHeader);
		String s = parsingErrStr[0];
		// Same rule as in getDataSize: an error already recorded is not replaced by this parse
		// result.
		if (fParsingResult == 0)
			fParsingResult = result;
		// A converting pass runs only for non-attachment parts that have a body; attachments keep
		// their raw contents.
		if (FDataSize > 0 && !isAttachment())
		{
			TElMessageHeader fHeader = this.fHeader;
			int streamPosBegin = this.fStreamPosBegin;
			int bodyLen = this.fBodyLen;
			String[] vcontent = new String[1];
			system.fpc_initialize_array_unicodestring(vcontent,0);
			vcontent[0] = "";
			String[] vcharset = new String[1];
			system.fpc_initialize_array_unicodestring(vcharset,0);
			vcharset[0] = "";
			int convertResult = getConvertedData(fHeader, null, streamPosBegin, bodyLen, null, vcontent, vcharset, true, true, fDelayedData);
			String dt = vcontent[0];
			String charset = vcharset[0];
			// The conversion result replaces the stored result; if conversion succeeded (zero),
			// the parse result is put back below so a parse error is not lost.
			fParsingResult = convertResult;
			String[] releaseOut = new String[1];
			system.fpc_initialize_array_unicodestring(releaseOut,0);
			releaseOut[0] = charset;
			SBUtils.releaseString(releaseOut);
			charset = releaseOut[0];
			if (fParsingResult == 0)
				fParsingResult = result;
		}
		return result;
	}

	/**
	* Sets the character set the string is represented in.
	* @param charset The character set to be assigned to the part.
	*/
	public void setCharset(String charset)
	{
		// remove the Charset parameter from the header and place a new Charset parameter there;
		TElMessageHeaderField CTField = null;
		// fHeader is used without a check, so this requires the part to already have a header.
		CTField = fHeader.getField(SBMIME.cwsContentType, 0);
		if (CTField == null)
		{// No ContentType field in the header; add one;
			// A Content-Type field created here defaults to text/plain before the charset is
			// attached.
			CTField = fHeader.addField(SBMIME.cwsContentType, SBMIME.cwsTextPlain, false);
			if (CTField != null)
			{
				CTField.addParam(SBMIME.cwsCharset, charset);
			}
		}
		else
		{
			// The old charset parameter is deleted first so the field ends up with exactly one
			// charset parameter.
			CTField.deleteParam(SBMIME.cwsCharset);
			CTField.addParam(SBMIME.cwsCharset, charset);
		}
	}

	/**
	* Sets the body of the current message part.
	* @param data The string containing the body of the part.
	*/
	public void setData(String data)
	{
		// Assigning data through setData sets option bit 2; setText does not touch fOptions.
		fOptions |= 2;
		FData = SBUtils.wideBytesOf(data);
		FDataSize = FData!= null ? FData.length : 0;
	}

	/**
	* Sets the body of the message part as data contained in a stream.
	* @param dataStream A stream whose contents are assigned to the body.
	* @param size Number of bytes to assign to the body of the part.
	* @param copyStream If set to <i> False </i>, the part keeps a reference to the source stream.
	*/
	public void setData(TElStream dataStream, int size, boolean copyStream)
	{
		// Previous contents are dropped first, so a null stream leaves the part empty with size 0.
		FData = new byte[0];
		FDataSize = 0;
		fOptions |= 2;
		if (dataStream != null)
		{
			if (!copyStream)
			{
				// Without copying, the part keeps the caller's stream and trusts the given size as
				// the body length; the stream must stay open while the part uses it.
				fDataStream = dataStream;
				FDataSize = size;
			}
			else
			{
				if (SBStreams.streamSize(dataStream) > 0 && size > 0)
				{
					FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[size], false, true);
					FDataSize = (int)dataStream.getPosition();
					dataStream.read(FData, 0, size);
					FDataSize = (int)(dataStream.getPosition() - FDataSize);
				}
			}
		}
	}

	/**
	* Sets the body of the current message part.
	* @param data The byte array containing the body of the part.
	* @param offset An offset within the buffer.
	* @param count Number of bytes to assign.
	*/
	public void setData(byte[] data, int offset, int count)
	{
		fOptions |= 2;
		FData = new byte[0];
		FDataSize = 0;
		// A zero count or a range that runs past the array leaves the part empty. For example,
		// with 10 bytes, offset 4 and count 6 the data is accepted, while count 7 is rejected.
		if (count == 0 || (data != null ? data.length : 0) < offset + count)
			return;
		// Only a sub-range is copied. When the whole array is given, the part stores the caller's
		// array itself, so later changes to that array show in the part.
		if (offset != 0 || (data != null ? data.length : 0) != count)
			FData = SBStrUtils.copy(data, offset, count);
		else
		{
			FData = data;
		}
		FDataSize = FData != null ? FData.length : 0;
	}

	/**
	* Sets the text contents of the message part.
	* @param text The text to assign to the body of the part.
	*/
	public void setText(String text)
	{
		FData = SBUtils.wideBytesOf(text);
		FDataSize = FData != null ? FData.length : 0;
		// Setting text drops any stream set by setData, so the string becomes the only body
		// source.
		fDataStream = null;
	}

	public static TElPlainTextPart create(Class<? extends TElMessagePart> cls)
	{
	    // The class method is dispatched by name and parameter types through reflection, so
	    // create__fpcvirtualclassmethod__ must keep that exact name and signature in subclasses.
	    return new TElPlainTextPart.__fpc_virtualclassmethod_pv_t854(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
	}

	public static TElPlainTextPart create(Class<? extends TElMessagePart> cls, TElMessage message, TElMessagePart parent)
	{
	    // Same dispatch as above, with the message and parent forwarded to the resolved class's
	    // factory.
	    return new TElPlainTextPart.__fpc_virtualclassmethod_pv_t864(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElMessage.class, TElMessagePart.class}).invoke(message, parent);
	}

	
	
	
	public static TElPlainTextPart create__fpcvirtualclassmethod__(Class<? extends TElMessagePart> cls)
	{
		return new TElPlainTextPart();
	}

	
	
	
	/**
	* Creates an instance of the class attached to the given message and parent part.
	* @param message The message the part belongs to.
	* @param parent The parent part of the part.
	* @return The newly created instance.
	*/
	public static TElPlainTextPart create__fpcvirtualclassmethod__(Class<? extends TElMessagePart> cls, TElMessage message, TElMessagePart parent)
	{
		return (new TElPlainTextPart(message, parent));
	}

	public boolean isAudio()
	{
		return false;
	}

	public boolean isImage()
	{
		return false;
	}

	public boolean isMessage()
	{
		return false;
	}

	public boolean isMultipart()
	{
		return false;
	}

	/**
	* Tests the part to check if it is of the <b> text </b> major MIME type.
	*/
	public boolean isText()
	{
		return true;
	}

	public boolean isVideo()
	{
		return false;
	}

	
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	private final static class __fpc_virtualclassmethod_pv_t864 extends FpcBaseProcVarType
	{
		public  __fpc_virtualclassmethod_pv_t864 () {}
		public  __fpc_virtualclassmethod_pv_t864 (Object aData, String aMethodName, java.lang.Class[] aParamTypeInfo) {super(aData, aMethodName, aParamTypeInfo); }
		public  __fpc_virtualclassmethod_pv_t864 (final TMethod t) { super(t); }
		public final TElPlainTextPart invoke(TElMessage message, TElMessagePart parent)
		{
			return (TElPlainTextPart) invokeObjectFunc(new Object[] { message, parent});
		}
	}
	
	
	private final static class __fpc_virtualclassmethod_pv_t854 extends FpcBaseProcVarType
	{
		public  __fpc_virtualclassmethod_pv_t854 () {}
		public  __fpc_virtualclassmethod_pv_t854 (Object aData, String aMethodName, java.lang.Class[] aParamTypeInfo) {super(aData, aMethodName, aParamTypeInfo); }
		public  __fpc_virtualclassmethod_pv_t854 (final TMethod t) { super(t); }
		public final TElPlainTextPart invoke()
		{
			return (TElPlainTextPart) invokeObjectFunc(new Object[] {});
		}
	}
}
