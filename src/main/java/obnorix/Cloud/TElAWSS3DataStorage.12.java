package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;

/**
* Client for Amazon S3 storage.
**/
public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	protected TElHTTPSClient FHTTPClient;
	protected String FSecurityToken;

	protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();

	protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
	protected String FKeyID;

	protected TElMemoryStream FOutputStream;
	protected TElStringList FAWSHeaders;
	protected int FVersion4SignatureHashAlgorithm;

	protected byte[] FLastV4SigHash;

	/**
	 * Sets up the shared HTTP client for one S3 request, signing with V2 or V4. Output goes to the
	 * caller's stream if one is given, otherwise to the internal buffer.
	 */
	protected final void prepareHTTPRequest(String method, String bucket, String resourceID, String subResource,
			String contentType, String contentMD5, byte[] contentV4SigHash, TElStringList headers, boolean useV4Signature,
			TElStream outputStream)
	{
		// Debug tracing of all request inputs; it runs only when a dumper exists and its level is
		// not zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", "Meth: " + method);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", "Bucket: " + bucket);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest",
					"ResourceID: " + resourceID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest",
					"SubResource: " + subResource);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest",
					"ContentType: " + contentType);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest",
					"ContentMD5: " + contentMD5);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", "ContentV4SigHash:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", contentV4SigHash, 0,
					(contentV4SigHash != null ? contentV4SigHash.length : 0));
			if (headers != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
						"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", "Headers:");
				for (int i = 0, stop = headers.getCount() - 1; i <= stop; i++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
							"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", headers.getString(i));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest",
					"UseV4Signature: " + SBUtils.sbBoolToStr(useV4Signature));
		}
		String A;
		// The client is checked only after the inputs have been logged, so an early failure still
		// leaves a trace.
		if (FHTTPClient == null)
			throw new EElAWSS3Error(129039, "HTTP client not found");
		// Follows at most three redirects for this request; the limit is set again on every call,
		// overriding any value set on the shared client.
		FHTTPClient.setMaxRedirections(3);
		FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		FAWSHeaders.clear();
		FHTTPClient.getRequestParameters().setDate(SBDateUtils.utcNow());
		FHTTPClient.getRequestParameters().setContentType(contentType);
		// Custom headers from the previous request are dropped, because the client is reused for
		// every call on this storage.
		FHTTPClient.getRequestParameters().getCustomHeaders().clear();
		if (!useV4Signature)
		{
			FLastV4SigHash = new byte[0];
		}
		else
		{
			// The content hash is sent as lowercase text; an empty or null hash gives an empty
			// header value.
			A = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(contentV4SigHash));
			FHTTPClient.getRequestParameters().getCustomHeaders()
					.add("x-amz-date: "
							+ SBDateUtils.dateTimeToGeneralizedTime(
									FHTTPClient.getRequestParameters().getDate(), "T"));
			FHTTPClient.getRequestParameters().getCustomHeaders()
					.add(getV4SigHashAlgName(FVersion4SignatureHashAlgorithm) + ": " + A);
			// Keeps a private copy of the payload hash so that later changes to the caller's array
			// do not affect signing; V2 requests reset it to an empty array instead.
			FLastV4SigHash = SBBufferUtils.cloneArray(contentV4SigHash);
		}

		if (headers != null)
		{
			for (int i1 = 0, stop1 = headers.getCount() - 1; i1 <= stop1; i1++)
			{
				// Caller headers go after the x-amz-date and payload-hash headers, and the
				// security token is added after them.
				FHTTPClient.getRequestParameters().getCustomHeaders().add(headers.getString(i1));
			}
		}

		// The token header is added only when the token is non-empty; a null token is treated as
		// empty.
		if (((FSecurityToken == null) ? 0 : FSecurityToken.length()) > 0)
		{
			FHTTPClient.getRequestParameters().getCustomHeaders().add("x-amz-security-token: "
					+ FSecurityToken);
		}
		if (!useV4Signature)
		{
			// V2 signing: the Authorization header is computed here
			if (FOnBeforeRequestSigning.method.code != null)
			{
				FOnBeforeRequestSigning.invoke(this, FHTTPClient);
			}
			// Signing runs only after the before-signing event, so headers that a handler adds or
			// changes are covered by the signature.
			String signature = calculateSignature(method, bucket, resourceID, subResource, contentMD5);
			// A null key ID becomes an empty string, so the header is still "AWS :" followed by
			// the signature rather than containing "null".
			A = "AWS " + (FKeyID == null ? "" : FKeyID) + ":" + signature;
			FHTTPClient.getRequestParameters().setAuthorization(A);
			// Keeps a copy of the handler the caller had installed before replacing it with this
			// class's own, so that handler can be found again later.
			FHTTPClient.getOnPreparedHeaders().fpcDeepCopy(FOriginalPreparedHeaders);
			FHTTPClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,
					"handleHTTPClientPreparedHeadersDummy", new Class[]{TObject.class, TElStringList.class}));
		}
		else
		{
			// V4 signing: headers are signed once the HTTP client has prepared them
			FHTTPClient.getRequestParameters().setAuthorization("");
			FHTTPClient.getOnPreparedHeaders().fpcDeepCopy(FOriginalPreparedHeaders);
			FHTTPClient.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this,
					"handleHTTPClientPrepareHeadersForV4Signing", new Class[]{TObject.class, TElStringList.class}));
			FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
		}
		// The internal buffer is emptied on every call, even when the caller supplies its own
		// stream, so no data from an earlier response is left in it.
		FOutputStream.setLength(0L);
		if (outputStream != null)
		{
			FHTTPClient.setOutputStream(outputStream);
		}
		else
		{
			FHTTPClient.setOutputStream(FOutputStream);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				&& (outputStream != null))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", "OutputStream:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud",
					"SBAWSDataStorage", "TElAWSS3DataStorage", "PrepareHTTPRequest", outputStream);
		}
	}
}
