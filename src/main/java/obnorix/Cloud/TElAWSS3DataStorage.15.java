package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;

public class TElAWSS3DataStorage extends obnorix.Cloud.TElCustomDataStorage
{
	static byte[] sha256Empty;
	static char[] alphabetBase;
	static char[] alphabetBaseExt;
	static char[] alphabetEx;
	static String sha256Id;

	protected TElHTTPSClient FHTTPClient;
	protected long FProxyProcessed;
	protected long FProxyTotal;

	protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
	protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
	protected String FKeyID;
	protected String FAccessKey;
	protected TElStringList FAWSHeaders;
	protected boolean FUseURLEncoding;
	protected int FVersion4SignatureHashAlgorithm;
	protected byte[] FLastV4SigHash;
	protected String FRegionID;

	protected final void handleHTTPClientPrepareHeadersForV4Signing(TObject sender, TElStringList request)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && request != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPrepareHeadersForV4Signing", "Headers:");
			int series = request.getCount() - 1;
			for (int i = 0; i <= series; i++)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "HandleHTTPClientPrepareHeadersForV4Signing", request.getString(i));
			}
		}
		// The Authorization header is appended only after all other headers are prepared, because
		// its signature covers them.
		String authStr = calculateAuthValueV4(request);
		String[] authHeader = new String[]{""};
		system.fpc_unicodestr_concat(authHeader, "Authorization: ", authStr);
		request.add(authHeader[0]);
		TSBHTTPHeadersEvent eh = FOriginalPreparedHeaders;
		// The previously installed handler runs after the Authorization header is added, so it
		// sees the signed request.
		if (eh.method.code != null)
		{
			FOriginalPreparedHeaders.invoke(sender, request);
		}
	}

	/**
	 * Returns the HMAC of data keyed by key using the given HMAC algorithm. A null data array is
	 * hashed as empty input. Both the key material and the hash object are freed even if hashing
	 * throws.
	 */
	public static final byte[] hmacSha(AuthValueV4NestedVars frame, int algorithm, byte[] key, byte[] data)
	{
		byte[] result = null;
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		try
		{
			keyMaterial.setKey(key);
			TElHashFunction func = new TElHashFunction(algorithm, keyMaterial);
			try
			{
				func.setKey(keyMaterial);
				func.update(data, 0, (data != null) ? data.length : 0);
				result = func.finish();
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{func});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{keyMaterial});
		}
		return result;
	}

	/**
	 * Builds the full V4 Authorization value "<id> Credential=<keyid>/<scope>,
	 * SignedHeaders=<list>, Signature=<hex>". FLastV4SigHash must already hold the payload hash
	 * for this request.
	 */
	protected final String calculateAuthValueV4(TElStringList headers)
	{
		AuthValueV4NestedVars frame = new AuthValueV4NestedVars();
		String time = "";
		String date = "";

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && headers != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", "Headers:");
			int series = headers.getCount() - 1;
			for (int i = 0; i <= series; i++)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", headers.getString(i));
			}
		}
		// only SHA-256 is supported
		if (FVersion4SignatureHashAlgorithm != 28932)
		{
			throw new EElAWSS3DataStorageError("Unsupported hash algorithm");
		}
		byte[] hash = FLastV4SigHash;
		String[] headersRepr = new String[]{""};
		String headersStr = calculateSignatureV4(headers, hash, headersRepr);

		// take the timestamp and its date part from the x-amz-date header (positions are 1-based)
		int headerCount = headers.getCount() - 1;
		for (int i = 0; i <= headerCount; i++)
		{
			// The header name is matched case-insensitively, and only at the start of the line.
			// The first matching header wins.
			if (SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(headers.getString(i)), "x-amz-date: ") == 1)
			{
				// Position 13 is the first character after the 12-character "x-amz-date: " prefix.
				// For "x-amz-date: 20200101T000000Z", time is "20200101T000000Z" and date is
				// "20200101".
				time = SBStrUtils.stringSubstring(headers.getString(i), 13);
				int dtSplitPos = SBStrUtils.stringIndexOf(time, 'T');
				// If no 'T' separator is present, date stays empty and the scope then starts with
				// "/".
				if (dtSplitPos >= 1)
				{
					date = SBStrUtils.stringSubstring(time, 1, dtSplitPos - 1);
				}
				break;
			}
		}
		String regionId = FRegionID;
		String[] scope = new String[]{""};
		system.fpc_unicodestr_concat_multi(scope, new String[]{date, "/", regionId, "/", "s3", "/aws4_request"});

		String[] canonicalRequest = new String[]{""};
		// The canonical request built here is the V4 string to sign: the algorithm id, the request
		// timestamp, the credential scope and the header/hash block from calculateSignatureV4,
		// each separated by a newline.
		system.fpc_unicodestr_concat_multi(canonicalRequest, new String[]{sha256Id, "\n", time, "\n", scope[0], "\n", headersStr});

		int hashAlgorithm1 = SBConstants.getHMACAlgorithmByHashAlgorithm(FVersion4SignatureHashAlgorithm);

		String[] canonicalKey = new String[]{""};
		system.fpc_unicodestr_concat(canonicalKey, "AWS4", FAccessKey);

		// signing key chain: date, region, service, terminator; then the string to sign
		String secret = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(hmacSha(frame, hashAlgorithm1,
				hmacSha(frame, hashAlgorithm1,
				hmacSha(frame, hashAlgorithm1,
				hmacSha(frame, hashAlgorithm1,
				hmacSha(frame, hashAlgorithm1, SBStrUtils.strToUTF8(canonicalKey[0]),
				SBStrUtils.strToUTF8(date)), SBStrUtils.strToUTF8(regionId)), SBStrUtils.strToUTF8("s3")),
				SBStrUtils.strToUTF8("aws4_request")), SBStrUtils.strToUTF8(canonicalRequest[0]))));

		String result = "";
		String[] auth = new String[]{""};
		system.fpc_unicodestr_concat_multi(auth, new String[]{sha256Id, " Credential=", FKeyID, "/", scope[0], ", SignedHeaders=", headersRepr[0], ", Signature=", secret});

		result = auth[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] resultText = new String[]{""};
			system.fpc_unicodestr_concat(resultText, "Result: ", result);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateAuthValueV4", resultText[0]);
		}
		return result;
	}

	protected final byte[] getEmptyDataV4SigHash()
	{
		byte[] result;
		// SHA-256 uses the precomputed empty-data hash
		if (FVersion4SignatureHashAlgorithm != 28932)
		{
			TElHashFunction func = new TElHashFunction(FVersion4SignatureHashAlgorithm, (TElCustomCryptoProvider)null);
			try
			{
				result = func.finish();
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{func});
			}
		}
		else
		{
			// A copy is returned so callers cannot alter the shared static digest.
			result = SBBufferUtils.cloneArray(sha256Empty, 0, 32);
		}
		return result;
	}

	protected final void finalizeHTTPRequest()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "FinalizeHTTPRequest", "Finalize HTTPRequest");
		}
		// Restores the caller's header handler that the V4 signing hook replaced, before the
		// connection is closed.
		FHTTPClient.setOnPreparedHeaders(FOriginalPreparedHeaders);
		TSBHTTPHeadersEvent prm1 = new TSBHTTPHeadersEvent();
		prm1.fpcDeepCopy(FOriginalPreparedHeaders);
		if (FHTTPClient.getOutputStream() != null)
		{
			FHTTPClient.getOutputStream().setPosition((long)0);
		}
		int series = FHTTPClient.getResponseHeaders().getCount() - 1;
		for (int i = 0; i <= series; i++)
		{
			// Only response headers starting with "x-amz-" are kept. The match is case-sensitive.
			if (SBStrUtils.stringStartsWith(FHTTPClient.getResponseHeaders().getString(i), "x-amz-"))
			{
				FAWSHeaders.add(FHTTPClient.getResponseHeaders().getString(i));
			}
		}
		try
		{
			FHTTPClient.close(true);
		}
		catch (java.lang.Exception _e)
		{
			// Close errors are swallowed unless the default handler asks for them to be rethrown.
			if (SBBaseClasses.defaultExceptionHandler(_e, getInternalObjectID()))
			{
				throw _e;
			}
		}
	}

	/**
	 * Linear search; a null or empty array never contains ch.
	 */
	public static final boolean charPresentInArray(BucketNameNestedVars frame, char ch, char[] arr)
	{
		boolean result = false;
		int series = ((arr != null) ? arr.length : 0) - 1;
		if (series >= 0)
		{
			int i = 0;
			do
			{
				if (arr[i] == ch)
				{
					result = true;
					return result;
				}
			}
			while (!(i++ == series));
		}
		return result;
	}

	public static final char[] copyCharArray(BucketNameNestedVars frame, char[] arr)
	{
		char[] result = (char[]) system.fpc_setlength_dynarr_generic(new char[]{}, new char[((arr != null) ? arr.length : 0)], false, true);
		int series = ((arr != null) ? arr.length : 0) - 1;
		if (series >= 0)
		{
			int i = 0;
			do
			{
				result[i] = arr[i];
			}
			while (!(i++ == series));
		}
		return result;
	}

	/**
	 * Enforces a length of 3 to 63, a first character from the base alphabet, a last character
	 * that is not a separator, and only base or separator characters in between. The
	 * liberal-naming option widens the base alphabet.
	 */
	protected final void validateBucketName(String name)
	{
		BucketNameNestedVars frame = new BucketNameNestedVars();
		int nameLen = name != null ? name.length() : 0;
		if ((nameLen < 3) || (nameLen > 63))
		{
			throw new obnorix.Cloud.EElAWSS3Error(129040, "Invalid bucket name");
		}
		char[] symbols = null;
		if ((getOptions() & SBAWSDataStorage.awsoptLiberalBucketNaming) != 0)
		{
			symbols = copyCharArray(frame, alphabetBaseExt);
		}
		else
		{
			symbols = copyCharArray(frame, alphabetBase);
		}
		char[] exchars = copyCharArray(frame, alphabetEx);
		// A null name has length 0 and is already rejected above, so charAt is reached only for
		// non-null names.
		if (!charPresentInArray(frame, name.charAt(0), symbols))
		{
			throw new obnorix.Cloud.EElAWSS3Error(129040, "Invalid bucket name");
		}
		if (charPresentInArray(frame, name.charAt(nameLen - 1), exchars))
		{
			throw new obnorix.Cloud.EElAWSS3Error(129040, "Invalid bucket name");
		}
		if (nameLen >= 2)
		{
			int series = nameLen - 1;
			int i = 1;
			do
			{
				if (!(charPresentInArray(frame, name.charAt(i), symbols) || charPresentInArray(frame, name.charAt(i), exchars)))
				{
					throw new obnorix.Cloud.EElAWSS3Error(129040, "Invalid bucket name");
				}
			}
			while (!(i++ == series));
		}
		// no two separator characters in a row
		if (nameLen >= 2)
		{
			int series = nameLen - 1;
			int i = 1;
			do
			{
				if (charPresentInArray(frame, name.charAt(i), exchars))
				{
					if (charPresentInArray(frame, name.charAt(i + 1), exchars))
					{
						throw new obnorix.Cloud.EElAWSS3Error(129040, "Invalid bucket name");
					}
				}
			}
			while (!(i++ == series));
		}
	}

	/**
	 * Key names must be 1 to 1024 characters long; null counts as empty.
	 */
	protected final void validateKeyName(String name)
	{
		int nameLen = name != null ? name.length() : 0;
		if ((nameLen < 1) || (name != null && name.length() > 1024))
		{
			throw new obnorix.Cloud.EElAWSS3Error(129040, "Invalid key name");
		}
	}

	/**
	 * The proxy reports progress through read or write hooks depending on direction. The counters
	 * are reset for each new stream.
	 */
	protected final TElStream createProxyStream(TElStream stream, long fileSize, boolean forInput, TSBDataStorageProgressFunc progressFunc)
	{
		TElProxyStream result ;
		result = new TElProxyStream(stream);
		TSBDataStorageProgressFunc prm1 = new TSBDataStorageProgressFunc();
		progressFunc.fpcDeepCopy(prm1);
		if (!forInput)
		{
			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class}));
		}
		else
		{
			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));
		}
		FProxyProcessed = (long)0;
		FProxyTotal = fileSize;
		prm1.fpcDeepCopy(FProxyCurrProgressFunc);
		return result;
	}

	protected final void handleProxyAfterRead(TObject sender, long count)
	{
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, (long)FProxyTotal, (long)FProxyProcessed);
		FProxyProcessed += count;
	}

	protected final void handleProxyAfterWrite(TObject sender, long count)
	{
		// A total of -1 means the size was unknown at creation time; it is taken from the response
		// Content-Length on the first write, with a zero-progress report first.
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHTTPClient.getContentLength();
			if (FProxyProcessed == 0)
			{
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, (long)FProxyTotal, (long)FProxyProcessed);
			}
		}
		FProxyProcessed += count;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, (long)FProxyTotal, (long)FProxyProcessed);
	}

	protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long fullSize, long currentPosition)
	{
		// The callback may set cancel, which aborts the operation with an
		// EElAWSS3DataStorageError. No callback means no report and no cancellation.
		TSBBoolean cancel = new TSBBoolean();
		TSBDataStorageProgressFunc prm1 = new TSBDataStorageProgressFunc();
		progressFunc.fpcDeepCopy(prm1);
		if (prm1.method.code != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			prm1.invoke(operation, fullSize, currentPosition, null, cancel);
			if (TSBBoolean.assign(cancel))
			{
				throw new obnorix.Cloud.EElAWSS3DataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Returns -1 when the stream size cannot be determined and the default handler lets the error
	 * go.
	 */
	protected final long tryGetStreamSize(TElStream stream)
	{
		long result = 0;
		try
		{
			result = SBStreams.streamSize(stream);
		}
		catch (java.lang.Exception _e)
		{
			if (SBBaseClasses.defaultExceptionHandler(_e, getInternalObjectID()))
			{
				throw _e;
			}
			result = -1;
		}
		return result;
	}

	/**
	 * An empty or null key maps to "/". Otherwise a single leading slash is removed and exactly
	 * one is prefixed, so "a/b" and "/a/b" both give "/a/b". URL encoding, when enabled, applies
	 * to the key after the slash is dropped.
	 */
	protected final String encodeKey(String key)
	{
		String result = "";
		int strLength = (key == null) ? 0 : key.length();
		if (strLength == 0)
		{
			result = "/";
		}
		else
		{
			// drop a leading slash (positions are 1-based)
			if (key.charAt(0) == (char)47)
			{
				key = SBStrUtils.stringSubstring(key, 2);
			}
			if (!FUseURLEncoding)
			{
				String[] prm1 = new String[]{""};
				system.fpc_unicodestr_concat(prm1, "/", key);
				result = prm1[0];
			}
			else
			{
				String[] prm1 = new String[]{""};
				system.fpc_unicodestr_concat(prm1, "/", SBEncoding.urlEncode(key));
				result = prm1[0];
			}
		}
		return result;
	}

}
