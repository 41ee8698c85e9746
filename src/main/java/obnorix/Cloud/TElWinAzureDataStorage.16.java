package obnorix.Cloud;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElWinAzureDataStorage extends TElCustomDataStorage 
{
	protected TElHTTPSClient FHTTPClient;
	protected TSBWinAzureBeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBWinAzureBeforeRequestSigningEvent();
	protected TElStringList FAzHeaders = new TElStringList();
	protected TElMemoryStream FOutputStream = new TElMemoryStream();

	// Collapses every run of whitespace in the value into a single space.
	public static final String normalizeHeaderValue(final CanonicalizedHeadersNestedVars outer, final String aValue)
	{
		String Result = "";
		final UnfoldNestedVars nestedVars = new UnfoldNestedVars();
		final int l = (aValue == null) ? 0 : aValue.length();
		boolean blankBoundary;
		int i;
		// Null or empty input gives "". Leading and trailing blanks are kept, each collapsed to
		// one space.
		if (l >= 1)
		{
			i = 0;
			blankBoundary = false;
			do
			{
				final char c = aValue.charAt(i);
				i++;
				// Non-blank characters reset the run. Only the first blank of a run is written
				// out, as a single space, so "a \t b" becomes "a b".
				if (!isWhiteSpaceChar(nestedVars, c))
				{
					final String[] buf = new String[1];
					system.fpc_initialize_array_unicodestring(buf, 0);
					buf[0] = Result;
					system.fpc_unicodestr_concat(buf, Result, system.fpc_uchar_to_unicodestr(c));
					Result = buf[0];
					blankBoundary = false;
				}
				else if (!blankBoundary)
				{
					final String[] buf = new String[1];
					system.fpc_initialize_array_unicodestring(buf, 0);
					buf[0] = Result;
					system.fpc_unicodestr_concat(buf, Result, " ");
					Result = buf[0];
					blankBoundary = true;
				}
			} while (!(l <= i));
		}
		return Result;
	}

	protected final String getCanonicalizedHeadersString()
	{
		String Result;
		final CanonicalizedHeadersNestedVars nestedVars = new CanonicalizedHeadersNestedVars();
		final TElStringList lst = new TElStringList();
		try
		{
			// Reads the headers already placed on the client, so it only gives the right result
			// after prepareHTTPRequest has filled the custom headers.
			final int lastHeader = FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1;
			if (lastHeader >= 0)
			{
				int i = -1;
				do
				{
					i++;
					final String header = FHTTPClient.getRequestParameters().getCustomHeaders().getString(i);
					final String[] name = new String[1];
					system.fpc_initialize_array_unicodestring(name, 0);
					final String[] value = new String[1];
					system.fpc_initialize_array_unicodestring(value, 0);
					// Splits at the first colon (char 58); a header without a colon fails to parse
					// and is left out of the canonical string.
					final boolean parsed = SBStrUtils.stringSplitPV(header, name, value, (char)58);
					if (parsed)
					{
						final String headerName = SBStrUtils.stringTrim(name[0]);
						final String headerValue = SBStrUtils.stringTrimStart(value[0]);
						// stringIndexOf is one-based here, so any result of 1 or more means
						// "x-ms-" occurs somewhere in the name, not only at its start.
						if (SBStrUtils.stringIndexOf(headerName, "x-ms-") >= 1)
						{
							// the hex index keeps headers of the same name in their original order after sorting
							final String[] node = new String[1];
							system.fpc_initialize_array_unicodestring(node, 0);
							node[0] = header;
							final String[] parts = new String[5];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = headerName;
							parts[1] = "[";
							// The index becomes a 4-digit hex tag, e.g. header 10 gives
							// "x-ms-meta-a[000A]:v". Sorting on "name[index]" orders names first
							// and keeps repeats of one name in request order.
							parts[2] = SBUtils.intToHex(i, 4);
							parts[3] = "]:";
							parts[4] = normalizeHeaderValue(nestedVars, headerValue);
							system.fpc_unicodestr_concat_multi(node, parts);
							lst.add(node[0]);
						}
					}
				} while (lastHeader > i);
			}
			// The sort must come before the merge loop below, which relies on equal names being
			// adjacent.
			lst.sort();
			final int lastLine = lst.getCount() - 1;
			String current;
			if (lastLine >= 0)
			{
				String prevName = "";
				current = "";
				Result = "";
				int i = -1;
				do
				{
					i++;
					final String line = lst.getString(i);
					final String[] name = new String[1];
					system.fpc_initialize_array_unicodestring(name, 0);
					final String[] value = new String[1];
					system.fpc_initialize_array_unicodestring(value, 0);
					final boolean parsed = SBStrUtils.stringSplitPV(line, name, value, (char)58);
					if (parsed)
					{
						// Takes the name back out of "name[index]", dropping the bracket and the
						// index. The value is everything after the first colon, which is the one
						// following "]".
						final String n = SBStrUtils.stringSubstring(name[0], 1, SBStrUtils.stringIndexOf(name[0], '[') - 1);
						// Lines arrive sorted, so all lines of one name are adjacent. A new name
						// flushes the finished entry; a repeat joins its value with a comma, e.g.
						// "x-ms-a:1,2".
						if (SBStrUtils.compareStr(n, prevName) != 0)
						{
							// An empty current means nothing is pending yet, so the first line
							// adds no leading newline.
							if (((current == null) ? 0 : current.length()) > 0)
							{
								final String[] appended = new String[1];
								system.fpc_initialize_array_unicodestring(appended, 0);
								appended[0] = Result;
								final String[] parts = new String[3];
								system.fpc_initialize_array_unicodestring(parts, 0);
								parts[0] = Result;
								parts[1] = current;
								parts[2] = "\n";
								system.fpc_unicodestr_concat_multi(appended, parts);
								Result = appended[0];
							}
							final String[] entry = new String[1];
							system.fpc_initialize_array_unicodestring(entry, 0);
							entry[0] = current;
							final String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = n;
							parts[1] = ":";
							parts[2] = value[0];
							system.fpc_unicodestr_concat_multi(entry, parts);
							current = entry[0];
							prevName = n;
						}
						else
						{
							final String[] entry = new String[1];
							system.fpc_initialize_array_unicodestring(entry, 0);
							entry[0] = current;
							final String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = current;
							parts[1] = ",";
							parts[2] = value[0];
							system.fpc_unicodestr_concat_multi(entry, parts);
							current = entry[0];
						}
					}
				} while (lastLine > i);
			}
			else
			{
				current = "";
				Result = "";
			}
			// Flushes the last pending entry. Every emitted entry ends in "\n", and with no
			// matching headers the result is "".
			if (((current == null) ? 0 : current.length()) > 0)
			{
				final String[] appended = new String[1];
				system.fpc_initialize_array_unicodestring(appended, 0);
				appended[0] = Result;
				final String[] parts = new String[3];
				system.fpc_initialize_array_unicodestring(parts, 0);
				parts[0] = Result;
				parts[1] = current;
				parts[2] = "\n";
				system.fpc_unicodestr_concat_multi(appended, parts);
				Result = appended[0];
			}
		}
		finally
		{
			// The temporary list is freed even if parsing or sorting throws.
			final Object[] realArg = new Object[]{lst};
			SBUtils.freeAndNil(realArg);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			final TElDumper dum = SBDumper.Dumper;
			final String internalObjectID = getInternalObjectID();
			final String[] msg = new String[1];
			system.fpc_initialize_array_unicodestring(msg, 0);
			msg[0] = "";
			system.fpc_unicodestr_concat(msg, "Result: ", Result);
			dum.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"GetCanonicalizedHeadersString",
					msg[0]);
		}
		return Result;
	}

	protected final void prepareHTTPRequest(
			final String verb, 
			final String accName,
			final String aContainer,
			final String aBlobName,
			final TElStringList queryParams,
			final String ContentType,
			final String ContentMD5,
			final long ContentLength,
			final TElStringList addHeaders,
			final String SharedAccessSignature,
			final String aApiVersion,
			final TElStream Stream)
	{
		String apiVersion = aApiVersion;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			final TElDumper dum = SBDumper.Dumper;
			final String internalObjectID = getInternalObjectID();
			final String[] verbMsg = new String[1];
			system.fpc_initialize_array_unicodestring(verbMsg, 0);
			verbMsg[0] = "";
			system.fpc_unicodestr_concat(verbMsg, "Verb: ", verb);
			dum.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					verbMsg[0]);
			final TElDumper dum1 = SBDumper.Dumper;
			final String internalObjectID1 = getInternalObjectID();
			final String[] accMsg = new String[1];
			system.fpc_initialize_array_unicodestring(accMsg, 0);
			accMsg[0] = "";
			system.fpc_unicodestr_concat(accMsg, "AccName: ", accName);
			dum1.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID1,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					accMsg[0]);
			final TElDumper dum2 = SBDumper.Dumper;
			final String internalObjectID2 = getInternalObjectID();
			final String[] containerMsg = new String[1];
			system.fpc_initialize_array_unicodestring(containerMsg, 0);
			containerMsg[0] = "";
			system.fpc_unicodestr_concat(containerMsg, "Container: ", aContainer);
			dum2.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID2,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					containerMsg[0]);
			final TElDumper dum3 = SBDumper.Dumper;
			final String internalObjectID3 = getInternalObjectID();
			final String[] blobMsg = new String[1];
			system.fpc_initialize_array_unicodestring(blobMsg, 0);
			blobMsg[0] = "";
			system.fpc_unicodestr_concat(blobMsg, "BlobName: ", aBlobName);
			dum3.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID3,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					blobMsg[0]);
			if (!(queryParams == null))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBWinAzureDataStorage",
						"TElWinAzureDataStorage",
						"PrepareHTTPRequest",
						"QueryParams:");
				final int last = queryParams.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								getInternalObjectID(),
								"Cloud",
								"SBWinAzureDataStorage",
								"TElWinAzureDataStorage",
								"PrepareHTTPRequest",
								queryParams.getString(i));
					} while (last > i);
				}
			}
			final TElDumper dum4 = SBDumper.Dumper;
			final String internalObjectID4 = getInternalObjectID();
			final String[] typeMsg = new String[1];
			system.fpc_initialize_array_unicodestring(typeMsg, 0);
			typeMsg[0] = "";
			system.fpc_unicodestr_concat(typeMsg, "ContentType: ", ContentType);
			dum4.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID4,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					typeMsg[0]);
			final TElDumper dum5 = SBDumper.Dumper;
			final String internalObjectID5 = getInternalObjectID();
			final String[] md5Msg = new String[1];
			system.fpc_initialize_array_unicodestring(md5Msg, 0);
			md5Msg[0] = "";
			system.fpc_unicodestr_concat(md5Msg, "ContentMD5: ", ContentMD5);
			dum5.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID5,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					md5Msg[0]);
			final TElDumper dum6 = SBDumper.Dumper;
			final String internalObjectID6 = getInternalObjectID();
			final String[] lengthMsg = new String[1];
			system.fpc_initialize_array_unicodestring(lengthMsg, 0);
			lengthMsg[0] = "";
			system.fpc_unicodestr_concat(lengthMsg, "ContentLength: ", SBStrUtils.intToStr(ContentLength));
			dum6.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID6,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					lengthMsg[0]);
			if (!(addHeaders == null))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBWinAzureDataStorage",
						"TElWinAzureDataStorage",
						"PrepareHTTPRequest",
						"Headers:");
				final int last = addHeaders.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								getInternalObjectID(),
								"Cloud",
								"SBWinAzureDataStorage",
								"TElWinAzureDataStorage",
								"PrepareHTTPRequest",
								addHeaders.getString(i));
					} while (last > i);
				}
			}
			final TElDumper dum7 = SBDumper.Dumper;
			final String internalObjectID7 = getInternalObjectID();
			final String[] sasMsg = new String[1];
			system.fpc_initialize_array_unicodestring(sasMsg, 0);
			sasMsg[0] = "";
			// the signature itself is a secret and is not written to the log
			system.fpc_unicodestr_concat(sasMsg, "SharedAccessSignature: ",
					(((SharedAccessSignature == null) ? 0 : SharedAccessSignature.length()) == 0) ? "" : "<hidden>");
			dum7.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID7,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					sasMsg[0]);
			final TElDumper dum8 = SBDumper.Dumper;
			final String internalObjectID8 = getInternalObjectID();
			final String[] versionMsg = new String[1];
			system.fpc_initialize_array_unicodestring(versionMsg, 0);
			versionMsg[0] = "";
			system.fpc_unicodestr_concat(versionMsg, "Version: ", aApiVersion);
			dum8.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID8,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					versionMsg[0]);
		}
		if (!(FHTTPClient == null))
		{
			FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
			FHTTPClient.setMaxRedirections(3);
			FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
			// Response headers from the previous call are dropped here and collected again in
			// finalizeHTTPRequest.
			FAzHeaders.clear();
			FHTTPClient.getRequestParameters().setDate(SBDateUtils.utcNow());
			FHTTPClient.getRequestParameters().setContentType(ContentType);
			// Custom headers are rebuilt from scratch on every request, so headers from an earlier
			// call never leak into this one.
			FHTTPClient.getRequestParameters().getCustomHeaders().clear();
			if (!(addHeaders == null))
			{
				final int last = addHeaders.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						FHTTPClient.getRequestParameters().getCustomHeaders().add(addHeaders.getString(i));
					} while (last > i);
				}
			}
			// x-ms-date is built from the same Date value set on the request, so both carry one
			// timestamp.
			FHTTPClient.getRequestParameters().getCustomHeaders().add("x-ms-date: "+TElHTTPUtils.dateTimeToHTTPTime(FHTTPClient.getRequestParameters().getDate()));
			// An empty or null version falls back to a fixed default, and the signature uses that
			// same value.
			if (((apiVersion == null) ? 0 : apiVersion.length()) == 0)
				apiVersion = "2015-04-05";
			FHTTPClient.getRequestParameters().getCustomHeaders().add("x-ms-version: "+apiVersion);
			// Content length is set only for PUT and POST; other verbs leave it as the client has
			// it.
			if (SBStrUtils.compareStr(verb,"PUT") == 0 || SBStrUtils.compareStr(verb,"POST") == 0)
				FHTTPClient.getRequestParameters().setContentLength(ContentLength
				);
			// The event runs after all x-ms- headers are added and before signing, so any headers
			// it changes are covered by the signature.
			final TSBWinAzureBeforeRequestSigningEvent handler = FOnBeforeRequestSigning;
			if (!(handler.method.code == null))
			{
				final TSBWinAzureBeforeRequestSigningEvent evt = FOnBeforeRequestSigning;
				evt.invoke(this, FHTTPClient);
			}
			// With a shared access signature no SharedKey header is sent and the Authorization
			// value is cleared. Otherwise the request is signed with the account key.
			if (!(((SharedAccessSignature == null) ? 0 : SharedAccessSignature.length()) == 0))
			{
				FHTTPClient.getRequestParameters().setAuthorization("");
			}
			else
			{
				final String signature = calculateSignature(verb, accName, aContainer, aBlobName, queryParams, ContentMD5, apiVersion);
				final String[] auth = new String[1];
				system.fpc_initialize_array_unicodestring(auth, 0);
				auth[0] = "";
				final String[] parts = new String[4];
				system.fpc_initialize_array_unicodestring(parts, 0);
				parts[0] = "SharedKey ";
				parts[1] = accName;
				parts[2] = ":";
				parts[3] = signature;
				system.fpc_unicodestr_concat_multi(auth, parts);
				final String authStr = auth[0];
				FHTTPClient.getRequestParameters().setAuthorization(authStr);
			}
			// The internal buffer is emptied before each request even when a caller stream is
			// used, so finalizeHTTPRequest never rewinds stale data.
			FOutputStream.setLength(0L);
			if(Stream != null) FHTTPClient.setOutputStream(Stream);
			else FHTTPClient.setOutputStream(FOutputStream);
		}
		else
			throw new EElWinAzureDataStorageError(129039, "HTTP client not found");
	}

	protected final void finalizeHTTPRequest()
	{
		// Rewinds the buffer so the response body can be read from the start.
		FOutputStream.setPosition(0L);
		final int last = FHTTPClient.getResponseHeaders().getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				// Only response headers that begin with "x-ms-" are kept. Unlike the request side,
				// this is a prefix test.
				if (SBStrUtils.stringStartsWith(FHTTPClient.getResponseHeaders().getString(i), "x-ms-"))
				{
					FAzHeaders.add(FHTTPClient.getResponseHeaders().getString(i));
				}
			} while (last > i);
		}
		try
		{
			// The connection is closed after each request. The default handler decides whether a
			// failure here is rethrown or swallowed.
			FHTTPClient.close(true);
		}
		catch (final Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;
		}
	}

	// Returns the trimmed value of the first custom request header whose lower-cased name equals aName.
	public static final String findCustomHeaderValue(final CalculateSignatureNestedVars outer, final String aName)
	{
		String Result = "";
		String name = "";
		String value = "";
		final int last = outer.$self.FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				final String header = outer.$self.FHTTPClient.getRequestParameters().getCustomHeaders().getString(i);
				final String[] n = new String[1];
				system.fpc_initialize_array_unicodestring(n, 0);
				final String[] v = new String[1];
				system.fpc_initialize_array_unicodestring(v, 0);
				final boolean parsed = SBStrUtils.stringSplitPV(header, n, v, (char)58);
				name = n[0];
				value = v[0];
				// The header name is lower-cased but aName is not, so callers must pass aName in
				// lower case. Only the first match counts.
				if (parsed && SBStrUtils.compareStr(name = SBStrUtils.stringToLower(name), aName) == 0)
				{
					// Gives "" when no header matches or the header has no colon.
					Result = SBStrUtils.stringTrim(value);
					break;
				}
			} while (last > i);
		}
		final String[] nameRef = new String[1];
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		nameRef[0] = name;
		SBUtils.releaseString(nameRef);
		final String[] valueRef = new String[1];
		system.fpc_initialize_array_unicodestring(valueRef, 0);
		valueRef[0] = value;
		SBUtils.releaseString(valueRef);
		return Result;
	}

	public static final void hashCustomHeader(final CalculateSignatureNestedVars outer, final String aName)
	{
		final String s = findCustomHeaderValue(outer, aName);
		final byte[] a = SBStrUtils.strToUTF8(s);
		// A missing or empty header adds nothing but its newline, so the hashed line is empty
		// rather than absent.
		if (((s == null) ? 0 : s.length()) > 0)
		{
			outer.HF.update(a);
		}
		// Every header position adds a newline to the hash, so the field order and count stay
		// fixed whether or not the value exists.
		final byte[] realArg = TByteArrayConst.assign(SBConstants.LFByteArray);
		outer.HF.update(realArg);
		final byte[][] realArg0 = new byte[1][];
		system.fpc_initialize_array_dynarr(realArg0, 0);
		realArg0[0] = a;
		SBUtils.releaseArray(realArg0);
	}
}
