package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	/**
	 * Builds the canonical request (method, URI, sorted query, sorted lower-case headers, signed
	 * header list, lower-case hex payload hash) and returns its lower-case hex SHA-256. headers[0]
	 * must be the request line "METHOD object"; the remaining entries are "name: value". The
	 * signed header names, separated by ";", are returned through signedHeadersIDs[0]. The result
	 * is empty when headers is null or empty, or when the request line has fewer than two tokens.
	 */
	protected final String calculateSignatureV4(TElStringList headers, byte[] payloadHash, String[] signedHeadersIDs)
	{
		try
		{
			String result;
			int i;
			String s;
			String method;
			String object;
			String path;
			String uri;
			String query;
			String canonicalString;
			String signedHeaders;
			String toSign;
			TElStringList canonicalHeaders = null;
			TElStringTokenizer tkz = null;
			TElStringList tknList = null;
			TElHashFunction hash = null;
			byte[] key;
			Exception error = null;

			TSignatureState state = new TSignatureState();
			result = "";
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (headers != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "Headers:");
					for (i = 0; i <= headers.getCount() - 1; i++)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", headers.getString(i));
					}
				}

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "PayloadHash:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", payloadHash, 0, (payloadHash != null) ? payloadHash.length : 0);
			}

			try
			{
				if ((headers == null) || (headers.getCount() < 1))
				{
					result = "";
					return result;
				}

				s = headers.getString(0);
				boolean ok;
				tkz = new TElStringTokenizer();
				try
				{
					tkz.setReturnEmptyTokens(false);
					tkz.setDelimiters(" ");
					tkz.setSourceString(s);
					String[] token = new String[]{""};
					ok = tkz.getNext(token);

					//method
					method = token[0];

					if (ok)
					{
						token = new String[]{""};
						ok = tkz.getNext(token);
						//object, query
						object = token[0];
					}
					else
					{
						object = "";
					}
				}
				finally
				{
					Object[] ref = {tkz};
					// freeAndNil takes a one-element array so it can clear the caller's reference;
					// copying ref[0] back leaves tkz null after the tokenizer is freed.
					SBUtils.freeAndNil(ref);
					tkz = (TElStringTokenizer) ref[0];
				}

				// A request line without a second token (no object) gives an empty signature.
				if (!ok)
				{
					return result;
				}

				canonicalString = method + "\n";

				//parse uri
				String[] proto = new String[]{""};
				String[] user = new String[]{""};
				String[] password = new String[]{""};
				String[] host = new String[]{""};
				short[] port = new short[]{(short) 0};
				String[] pathRef = new String[]{""};
				String[] anchor = new String[]{""};
				String[] queryRef = new String[]{""};
				SBStrUtils.parseURL(object, true, proto, user, password, host, port, pathRef, anchor, queryRef);
				path = pathRef[0];
				query = queryRef[0];

				// An empty path is canonicalized as "/".
				if (path == null || path.length() == 0)
				{
					path = "/";
				}

				// With URL encoding on, the path is decoded first and then re-encoded, so input
				// that is already percent-encoded is not encoded twice.
				uri = FUseURLEncoding ? SBEncoding.urlEncode(SBEncoding.urlDecode(path, false), "", false) : path;
				canonicalString = canonicalString + uri + "\n";

				if (query != null && query.length() > 0)
				{
					if (SBStrUtils.stringStartsWith(query, "?"))
					{
						// Drops a leading "?" so that only the parameter pairs remain to be
						// tokenized.
						query = SBStrUtils.stringSubstring(query, 2);
					}

					// query parameters are sorted and re-encoded
					tknList = new TElStringList();
					try
					{
						tkz = new TElStringTokenizer();
						try
						{
							tkz.setReturnEmptyTokens(false);
							tkz.setDelimiters("&");
							tkz.setSourceString(query);
							tkz.getAll(tknList);
						}
						finally
						{
							Object[] ref = {tkz};
							SBUtils.freeAndNil(ref);
							tkz = (TElStringTokenizer) ref[0];
						}

						tknList.sort();
						query = "";
						// Every parameter except the last is followed by "&"; the last is appended
						// separately, so there is no trailing separator. The list is never empty
						// here because the query was non-empty.
						for (int j = 0; j <= tknList.getCount() - 2; j++)
						{
							query = query + formatUriParameter(state, tknList.getString(j)) + "&";
						}

						query = query + formatUriParameter(state, tknList.getString(tknList.getCount() - 1));
					}
					finally
					{
						Object[] ref = {tknList};
						SBUtils.freeAndNil(ref);
						tknList = (TElStringList) ref[0];
					}
				}

				// The query line is always written, even when empty, so the canonical string
				// always has the same number of lines.
				canonicalString = canonicalString + query + "\n";

				//write canonical headers

				canonicalHeaders = new TElStringList();
				try
				{
					for (int j = 1; j <= headers.getCount() - 1; j++)
					{
						s = headers.getString(j);
						String[] k = new String[1];
						String[] v = new String[1];
						if (SBStrUtils.stringSplitPV(s, k, v, ':'))
						{
							String name = SBStrUtils.lowerCase(SBStrUtils.stringTrim(k[0]));
							String value = SBStrUtils.stringTrim(v[0]);
							if (value != null && value.length() > 0)
							{
								int first = system.fpc_uchar_to_char(value.charAt(0)) & 0xff;
								// Values starting with a double or single quote keep their
								// whitespace as is; all other values have whitespace eliminated
								// before signing.
								if (first != '\"' && first != '\'')
								{
									// white spaces in quoted strings are significant
									value = eliminateWhitespace(state, value);
								}
							}

							// the index keeps headers with the same name in their original order
							s = name + "[" + SBUtils.intToHex(j, 4) + "]:" + value;
							canonicalHeaders.add(s);
						}
					}

					canonicalHeaders.sort();

					signedHeaders = "";
					String values = "";
					String oldKey = "";
					for (i = 0; i <= canonicalHeaders.getCount() - 1; i++)
					{
						canonicalHeaders.getString(i);
						s = canonicalHeaders.getString(i);
						String[] k = new String[1];
						String[] v = new String[1];
						if (SBStrUtils.stringSplitPV(s, k, v, ':'))
						{
							// Strips the "[hhhh]" index suffix added above to recover the bare
							// header name; the index only served to keep duplicate names in their
							// original order through the sort.
							String name = SBStrUtils.stringSubstring(k[0], 1, SBStrUtils.stringIndexOf(k[0], '[') - 1);
							// Headers with the same name are sorted next to each other; a new name
							// flushes the previous "name:value" line, and a repeated name appends
							// its value after a comma.
							if (SBStrUtils.compareStr(name, oldKey) != 0)
							{
								// key changed
								if (values != null && values.length() > 0)
								{
									// not the first key
									canonicalString = canonicalString + values + "\n";
								}

								values = name + ":" + v[0];
								signedHeaders = signedHeaders + name + ";";
								oldKey = name;
							}
							else
							{
								//same key
								values = values + "," + v[0];
							}
						}
					}

					if (values != null && values.length() > 0)
					{
						canonicalString = canonicalString + values + "\n";
					}

					// A blank line ends the header block before the signed header list.
					canonicalString = canonicalString + "\n";
					if (signedHeaders != null && signedHeaders.length() > 0)
					{
						// Drops the trailing ";" left by the loop.
						signedHeaders = SBStrUtils.stringSubstring(signedHeaders, 0, signedHeaders.length() - 1);
					}

					canonicalString = canonicalString + signedHeaders + "\n";
					signedHeadersIDs[0] = signedHeaders;
				}
				finally
				{
					Object[] ref = {canonicalHeaders};
					SBUtils.freeAndNil(ref);
					canonicalHeaders = (TElStringList) ref[0];
				}

				toSign = canonicalString + SBStrUtils.lowerCase(SBBufferUtils.binaryToString(payloadHash));
				key = SBStrUtils.strToUTF8(toSign);

				// SHA-256
				hash = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
				try
				{
					hash.update(key, 0, (key != null) ? key.length : 0);
					result = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hash.finish()));
				}
				catch (Throwable t)
				{
					Object[] ref = {hash};
					SBUtils.freeAndNil(ref);
					hash = (TElHashFunction) ref[0];
					throw t;
				}
			}
			catch (Exception e)
			{
				// Any failure resets the result to empty; whether the error is rethrown is decided
				// by the default exception handler.
				result = "";
				error = e;
			}

			if (error == null)
			{
				try
				{
					Object[] ref = {hash};
					SBUtils.freeAndNil(ref);
					hash = (TElHashFunction) ref[0];
				}
				catch (Exception e)
				{
					error = e;
				}
			}

			if (error != null && SBBaseClasses.defaultExceptionHandler(error, getInternalObjectID()))
			{
				throw error;
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "SignedHeadersIDs: " + signedHeadersIDs[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "Result: " + result);
			}

			return result;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Dumps the prepared headers for debugging, then forwards them to the original handler, if one
	 * is assigned.
	 */
	protected final void handleHTTPClientPreparedHeadersDummy(TObject Sender, TElStringList Headers)
	{
		int i;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Headers != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPreparedHeadersDummy", "Headers:");
				for (i = 0; i <= Headers.getCount() - 1; i++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPreparedHeadersDummy", Headers.getString(i));
				}
			}
		}

		if (FOriginalPreparedHeaders.method.code != null)
		{
			FOriginalPreparedHeaders.invoke(Sender, Headers);
		}
	}

	/**
	 * Original prepared-headers handler, called after the headers are dumped.*/
	protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();

	/**
	 * Enables URL-encoding within request signature.*/
	protected boolean FUseURLEncoding;
}
