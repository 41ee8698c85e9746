package obnorix.HTTPClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TElHTTPRequestParams FRequestParameters;

	public final int postWebForm(String Host, TElStringList Fields, String FileField, String Filename, TElStream FileStream, String ContentType, boolean CloseStream, String Charset)
	{
		int result;
		TSBBoolean eq = new TSBBoolean();
		int i = -1;
		String boundary = "";
		String name = "";
		String value = "";
		String pair = "";
		// Parameter logging runs only when a dumper is set with a non-zero level. The file stream
		// itself is dumped at trace level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] logLine = new String[1];
			system.fpc_initialize_array_unicodestring(logLine, 0);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "URL: ", Host);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			if (Fields == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields:");
				int lcv1 = Fields.getCount() - 1;
				if (lcv1 >= 0)
				{
					int j = -1;
					do
					{
						j++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", Fields.getString(j));
					} while (lcv1 > j);
				}
			}
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "FileField: ", FileField);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "FileName: ", Filename);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			if (FileStream == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Content: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "FileStream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", FileStream);
			}
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "ContentType: ", ContentType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "Charset: ", Charset);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "CloseStream: ", SBUtils.sbBoolToStr(CloseStream));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
		}
		TSBBoolean.assign(false).fpcDeepCopy(eq);
		// The list is cleared first so that only the parts built in this call are queued, and in
		// the order they are added below.
		FDataStreams.clear();
		// The content length is set to -1 on every call, whatever body is built below.
		FRequestParameters.setContentLength(-1L);
		if (FileStream == null)
		{
			if (!SBStrUtils.stringIsEmpty(ContentType))
			{
				FRequestParameters.setContentType(ContentType);
			}
			else
			{
				FRequestParameters.setContentType("application/x-www-form-urlencoded");
			}
			// When both Fields and FileStream are null, no data stream is queued and the request
			// goes out with no body.
			if (Fields != null)
			{
				byte[] Content = new byte[0];
				int lcv2 = Fields.getCount() - 1;
				if (lcv2 >= 0)
				{
					do
					{
						i++;
						String nvp = Fields.getString(i);
						String[] nameRef = new String[1];
						system.fpc_initialize_array_unicodestring(nameRef, 0);
						nameRef[0] = name;
						String[] valueRef = new String[1];
						system.fpc_initialize_array_unicodestring(valueRef, 0);
						valueRef[0] = value;
						splitParam(nvp, nameRef, valueRef, eq);
						name = nameRef[0];
						value = valueRef[0];
						if (!TSBBoolean.assign(eq))
						{
							// This is reached when splitParam reports no separator. A name ending
							// in "=" (char 61) has that character stripped before it is sent.
							if (name.charAt((name == null ? 0 : name.length()) - 1) != (char)61)
							{
								// A field with no "=" at all is sent as the encoded name alone,
								// with no "=" after it.
								pair = SBEncoding.urlEncode(name, Charset);
							}
							else
							{
								// a field given as "name=" is sent with an empty value
								String trimmedName = SBStrUtils.stringSubstring(name, 1, (name == null ? 0 : name.length()) - 1);
								String[] pairRef = new String[1];
								system.fpc_initialize_array_unicodestring(pairRef, 0);
								pairRef[0] = pair;
								system.fpc_unicodestr_concat(pairRef, SBEncoding.urlEncode(trimmedName, Charset), "=");
								pair = pairRef[0];
								String[] trimmedRef = new String[1];
								system.fpc_initialize_array_unicodestring(trimmedRef, 0);
								trimmedRef[0] = trimmedName;
								SBUtils.releaseString(trimmedRef);
							}
						}
						else
						{
							String[] pairRef = new String[1];
							system.fpc_initialize_array_unicodestring(pairRef, 0);
							pairRef[0] = pair;
							String[] pairParts = new String[3];
							system.fpc_initialize_array_unicodestring(pairParts, 0);
							pairParts[0] = SBEncoding.urlEncode(name, Charset);
							pairParts[1] = "=";
							pairParts[2] = SBEncoding.urlEncode(value, Charset);
							system.fpc_unicodestr_concat_multi(pairRef, pairParts);
							pair = pairRef[0];
						}
						byte[] pairBytes;
						// i starts at -1 and is incremented before use, so i is 0 only for the
						// first field; every later pair gets a leading "&". For example, fields
						// "a=1" and "b=2" give "a=1&b=2".
						if (i != 0)
						{
							String[] separated = new String[1];
							system.fpc_initialize_array_unicodestring(separated, 0);
							separated[0] = "";
							system.fpc_unicodestr_concat(separated, "&", pair);
							pairBytes = SBUtils.bytesOfString(separated[0]);
						}
						else
						{
							pairBytes = SBUtils.bytesOfString(pair);
						}
						// Each step builds a new array from the old content plus the new pair,
						// then releases both inputs. The growth is quadratic in the number of
						// fields.
						byte[] joined = SBBufferUtils.sbConcatArrays(Content, pairBytes);
						byte[][] contentRef = new byte[1][];
						system.fpc_initialize_array_dynarr(contentRef, 0);
						contentRef[0] = Content;
						SBUtils.releaseArray(contentRef);
						byte[][] pairBytesRef = new byte[1][];
						system.fpc_initialize_array_dynarr(pairBytesRef, 0);
						pairBytesRef[0] = pairBytes;
						SBUtils.releaseArray(pairBytesRef);
						Content = joined;
					} while (lcv2 > i);
				}
				TElMemoryStream contentStream = new TElMemoryStream();
				contentStream.write(Content, 0, Content != null ? Content.length : 0);
				byte[][] contentRef = new byte[1][];
				system.fpc_initialize_array_dynarr(contentRef, 0);
				contentRef[0] = Content;
				SBUtils.releaseArray(contentRef);
				contentStream.setPosition(0L);
				// The body stream is passed with true, so the data stream wrapper takes ownership
				// of this memory stream.
				FDataStreams.add_2(new TElDataStream(contentStream, true));
			}
		}
		else
		{
			// If no ContentType is given, the file part is labelled application/octet-stream.
			String partContentType = !SBStrUtils.stringIsEmpty(ContentType) ? ContentType : "application/octet-stream";
			// This literal is 44 characters long. It is used as-is as the delimiter line in the
			// body, and without its first two dashes in the header parameter.
			boundary = "-----------------------------114782935826962";
			String[] headerValue = new String[1];
			system.fpc_initialize_array_unicodestring(headerValue, 0);
			headerValue[0] = "";
			// the Content-Type parameter leaves out the two leading dashes of the delimiter line
			system.fpc_unicodestr_concat(headerValue, "multipart/form-data; boundary=", SBStrUtils.stringSubstring(boundary, 3, 44 - 2));
			FRequestParameters.setContentType(headerValue[0]);
			byte[] Content = new byte[0];
			// i is still -1 here because only one of the two branches runs, so the loop below also
			// starts at the first field.
			if ((Fields != null) && (Fields.getCount() > 0))
			{
				int lcv3 = Fields.getCount() - 1;
				if (lcv3 >= 0)
				{
					do
					{
						i++;
						String nvp = Fields.getString(i);
						String[] nameRef = new String[1];
						system.fpc_initialize_array_unicodestring(nameRef, 0);
						nameRef[0] = name;
						String[] valueRef = new String[1];
						system.fpc_initialize_array_unicodestring(valueRef, 0);
						valueRef[0] = value;
						splitParam(nvp, nameRef, valueRef, eq);
						name = nameRef[0];
						value = valueRef[0];
						// In multipart mode, a field without "=" is sent with an empty value
						// rather than being dropped.
						if (TSBBoolean.not(eq))
						{
							value = "";
						}
						pair = encodeFormData(name, value, boundary);
						// Field parts are converted with strToUTF8, while the file header and
						// trailer below use bytesOfString.
						byte[] pairBytes = SBStrUtils.strToUTF8(pair);
						byte[] joined = SBBufferUtils.sbConcatArrays(Content, pairBytes);
						byte[][] contentRef = new byte[1][];
						system.fpc_initialize_array_dynarr(contentRef, 0);
						contentRef[0] = Content;
						SBUtils.releaseArray(contentRef);
						byte[][] pairBytesRef = new byte[1][];
						system.fpc_initialize_array_dynarr(pairBytesRef, 0);
						pairBytesRef[0] = pairBytes;
						SBUtils.releaseArray(pairBytesRef);
						Content = joined;
					} while (lcv3 > i);
				}
			}
			TElMemoryStream fieldsStream = new TElMemoryStream();
			fieldsStream.write(Content, 0, Content != null ? Content.length : 0);
			byte[][] contentRef = new byte[1][];
			system.fpc_initialize_array_dynarr(contentRef, 0);
			contentRef[0] = Content;
			SBUtils.releaseArray(contentRef);
			fieldsStream.setPosition(0L);
			// Queue order is fixed: fields, file part header, file content, closing delimiter.
			// Reordering them would corrupt the multipart body.
			FDataStreams.add_2(new TElDataStream(fieldsStream, true));
			TElMemoryStream fileHeaderStream = new TElMemoryStream();
			String[] fileHeader = new String[1];
			system.fpc_initialize_array_unicodestring(fileHeader, 0);
			fileHeader[0] = "";
			String[] fileHeaderParts = new String[11];
			system.fpc_initialize_array_unicodestring(fileHeaderParts, 0);
			// The file part header begins directly with the delimiter. The fields before it are
			// built by encodeFormData with the same boundary.
			fileHeaderParts[0] = boundary;
			fileHeaderParts[1] = "\r\n";
			fileHeaderParts[2] = "Content-Disposition: form-data; name=\"";
			fileHeaderParts[3] = encodeFieldValue(FileField, Charset);
			fileHeaderParts[4] = "\"; filename=\"";
			fileHeaderParts[5] = encodeFieldValue(Filename, Charset);
			fileHeaderParts[6] = "\"";
			fileHeaderParts[7] = "\r\n";
			fileHeaderParts[8] = "Content-Type: ";
			fileHeaderParts[9] = partContentType;
			// The blank line formed by the final "\r\n\r\n" separates the part headers from the
			// raw file bytes that follow.
			fileHeaderParts[10] = "\r\n\r\n";
			system.fpc_unicodestr_concat_multi(fileHeader, fileHeaderParts);
			byte[] fileHeaderBytes = SBUtils.bytesOfString(fileHeader[0]);
			fileHeaderStream.write(fileHeaderBytes, 0, fileHeaderBytes != null ? fileHeaderBytes.length : 0);
			fileHeaderStream.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(fileHeaderStream, true));
			// Ownership of FileStream follows CloseStream. With false, the caller keeps the stream
			// and must close it.
			FDataStreams.add_2(new TElDataStream(FileStream, CloseStream));
			String[] trailer = new String[1];
			system.fpc_initialize_array_unicodestring(trailer, 0);
			trailer[0] = "";
			String[] trailerParts = new String[4];
			system.fpc_initialize_array_unicodestring(trailerParts, 0);
			// The leading CRLF ends the file data. The "--" after the boundary marks it as the
			// closing delimiter, so no part may follow.
			trailerParts[0] = "\r\n";
			trailerParts[1] = boundary;
			trailerParts[2] = "--";
			trailerParts[3] = "\r\n";
			system.fpc_unicodestr_concat_multi(trailer, trailerParts);
			byte[] trailerBytes = SBUtils.bytesOfString(trailer[0]);
			TElMemoryStream trailerStream = new TElMemoryStream();
			trailerStream.write(trailerBytes, 0, trailerBytes != null ? trailerBytes.length : 0);
			byte[][] trailerBytesRef = new byte[1][];
			system.fpc_initialize_array_dynarr(trailerBytesRef, 0);
			trailerBytesRef[0] = trailerBytes;
			SBUtils.releaseArray(trailerBytesRef);
			trailerStream.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(trailerStream, true));
		}
		// All queued streams are sent by this call. The strings released afterwards are only the
		// locals built here.
		result = performRequest(2, Host);
		String[] released = new String[1];
		system.fpc_initialize_array_unicodestring(released, 0);
		released[0] = boundary;
		SBUtils.releaseString(released);
		released[0] = name;
		SBUtils.releaseString(released);
		released[0] = value;
		SBUtils.releaseString(released);
		released[0] = pair;
		SBUtils.releaseString(released);
		// The result is logged only when a dumper exists and its level is non-zero, matching the
		// check at the start.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] logLine = new String[1];
			system.fpc_initialize_array_unicodestring(logLine, 0);
			logLine[0] = "";
			system.fpc_unicodestr_concat(logLine, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", logLine[0]);
		}
		return result;
	}

	public final int postMultipart(String URL, TSBHTTPMultipartMode MultipartMode, TElHTTPMultipartWriterList Parts)
	{
		int result;
		// This overload passes empty field name, file name and single content type.
		result = postMultipart(URL, MultipartMode, "", "", "", Parts);
		return result;
	}

	public final int postMultipart(String URL, TSBHTTPMultipartMode MultipartMode, String FieldName, String FileName, String SingleContentType, TElHTTPMultipartWriterList Parts)
	{
		int result;
		// This overload adds an empty final string argument.
		result = postMultipart(URL, MultipartMode, FieldName, FileName, SingleContentType, Parts, "");
		return result;
	}

	/**
	 * Builds the header block for one multipart part. Each header line ends with CRLF. The blank
	 * line that separates headers from the body is not added here.
	 */
	public static final String formatPartHeaders(MultipartContext Context, TElHTTPMultipartWriterPart Part)
	{
		TElStringList Headers = new TElStringList();
		String result;
		try
		{
			String contentDisposition = Part.getContentDisposition();
			result = "";
			// form-data parts without their own disposition get one from the field and file names
			if ((contentDisposition == null ? 0 : contentDisposition.length()) == 0 && Context.MultipartMode.fpcOrdinal() == 0)
			{
				String[] dispositionRef = new String[1];
				system.fpc_initialize_array_unicodestring(dispositionRef, 0);
				dispositionRef[0] = "";
				String[] dispositionParts = new String[3];
				system.fpc_initialize_array_unicodestring(dispositionParts, 0);
				dispositionParts[0] = "form-data; name=\"";
				dispositionParts[1] = Context.self.encodeFieldValue(Part.getFieldName(), Context.Charset);
				dispositionParts[2] = "\"";
				system.fpc_unicodestr_concat_multi(dispositionRef, dispositionParts);
				String disposition = dispositionRef[0];
				String filename = Part.getFilename();
				// The filename parameter is added only for a non-empty filename. Both the name and
				// the filename go through encodeFieldValue with the context charset.
				if ((filename == null ? 0 : filename.length()) > 0)
				{
					String[] withFilename = new String[1];
					system.fpc_initialize_array_unicodestring(withFilename, 0);
					withFilename[0] = disposition;
					String[] filenameParts = new String[4];
					system.fpc_initialize_array_unicodestring(filenameParts, 0);
					filenameParts[0] = disposition;
					filenameParts[1] = "; filename=\"";
					filenameParts[2] = Context.self.encodeFieldValue(Part.getFilename(), Context.Charset);
					filenameParts[3] = "\"";
					system.fpc_unicodestr_concat_multi(withFilename, filenameParts);
					disposition = withFilename[0];
				}
				Context.self.setHeaderByName(Headers, "Content-Disposition", disposition);
				String[] releasedDisposition = new String[1];
				system.fpc_initialize_array_unicodestring(releasedDisposition, 0);
				releasedDisposition[0] = disposition;
				SBUtils.releaseString(releasedDisposition);
			}
			String contentType = Part.getContentType();
			if ((contentType == null ? 0 : contentType.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Type", Part.getContentType());
			}
			String contentID = Part.getContentID();
			if ((contentID == null ? 0 : contentID.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-ID", Part.getContentID());
			}
			String contentTransferEncoding = Part.getContentTransferEncoding();
			if ((contentTransferEncoding == null ? 0 : contentTransferEncoding.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Transfer-Encoding", Part.getContentTransferEncoding());
			}
			String contentDescription = Part.getContentDescription();
			if ((contentDescription == null ? 0 : contentDescription.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Description", Part.getContentDescription());
			}
			// An explicit disposition is set after the other standard headers. It is never
			// combined with the generated one, because generation only happens when it is empty.
			String explicitDisposition = Part.getContentDisposition();
			if ((explicitDisposition == null ? 0 : explicitDisposition.length()) > 0)
			{
				Context.self.setHeaderByName(Headers, "Content-Disposition", Part.getContentDisposition());
			}
			// Custom headers are merged last, after all the standard ones.
			if (Part.getCustomHeaders().getCount() > 0)
			{
				TElHTTPUtils.mergeHeaders(Part.getCustomHeaders(), Headers);
			}
			int lcv5 = Headers.getCount() - 1;
			if (lcv5 >= 0)
			{
				int cntr = -1;
				do
				{
					cntr++;
					String[] resultRef = new String[1];
					system.fpc_initialize_array_unicodestring(resultRef, 0);
					resultRef[0] = result;
					String[] lineParts = new String[3];
					system.fpc_initialize_array_unicodestring(lineParts, 0);
					lineParts[0] = result;
					lineParts[1] = Headers.getString(cntr);
					lineParts[2] = "\r\n";
					system.fpc_unicodestr_concat_multi(resultRef, lineParts);
					result = resultRef[0];
				} while (lcv5 > cntr);
			}
		}
		finally
		{
			// The header list is freed in finally, so it is released even if building a line
			// throws.
			Object[] headersRef = {Headers};
			SBUtils.freeAndNil(headersRef);
		}
		return result;
	}

}
