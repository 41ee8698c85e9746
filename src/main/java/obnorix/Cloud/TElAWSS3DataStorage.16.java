package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElAWSS3DataStorage extends TElCustomDataStorage {
	protected TElHTTPSClient FHTTPClient;
	protected String FSecurityToken;
	protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();
	protected TSBAWSProtocol FProtocol = TSBAWSProtocol.awspREST;

	protected TSBAWSAuthType FAuthType;
	protected String FKeyID;
	protected String FAccessKey;

	protected boolean FUseSSL;
	protected TElMemoryStream FOutputStream;
	protected TElStringList FAWSHeaders;
	protected boolean FUseCRCCheck;
	protected boolean FUseDelayedPut;
	protected boolean FUseURLEncoding;

	protected boolean FUseVersion4Signatures;
	protected int FVersion4SignatureHashAlgorithm;
	protected String FSecMetadataID;

	protected int FOptions;
	protected long FMultipartUploadPartSize;
	protected long FMultipartUploadThreshold;
	protected int FRetryCount;

	protected TSBAWSS3BucketAccessType FBucketAccessType;
	protected String FBaseURL;
	protected String FRegionID;
	protected TSBAWSS3Region FRegion;
	/**
	 * Builds the request URL for a bucket and object. objectName and query are appended exactly as
	 * given, with no separator added, so a non-empty objectName is expected to start with "/" and
	 * a query with "?". Null parts count as empty.
	 */
	protected final String composeResourceURL(String HTTPPrefix, String bucketName, String objectName, String query) {
		String result;
		boolean virtualHosted;
		// Access type ordinal 1 always uses virtual-hosted style and ordinal 2 always uses path
		// style. Any other value chooses per bucket by scanning its name.
		if (FBucketAccessType.fpcOrdinal() != 1) {
			if (FBucketAccessType.fpcOrdinal() == 2) {
				virtualHosted = false;
			} else {
				// bucket names holding upper-case letters can only be reached path-style
				virtualHosted = true;
				// The scan compares each character against the 26 entries of the table. The inner
				// break only ends the table scan for that character, so the outer loop still runs
				// to the end of the name.
				int bucketLength = bucketName == null ? 0 : bucketName.length();
				for (int i = 0; i < bucketLength; i++) {
					for (int j = 0; j <= 25; j++) {
						char sc = bucketName.charAt(i);
						if (sc == composeResourceURL$$410$UPPERCASE_ALPHABET[j]) {
							virtualHosted = false;
							break;
						}
					}
				}
			}
		} else {
			virtualHosted = true;
		}

		if (!virtualHosted) { // path-style
			if ((bucketName == null ? 0 : bucketName.length()) > 0) {
				String[] dest = new String[] { "" };
				system.fpc_unicodestr_concat_multi(dest, new String[] { HTTPPrefix, this.FBaseURL, "/", bucketName, objectName, query });
				result = dest[0];
				if ((objectName == null ? 0 : objectName.length()) == 0 && (query == null ? 0 : query.length()) == 0) {
					result += "/";
				}
			} else {
				// With no bucket, a "/" is inserted only if objectName lacks one, so the base is
				// never joined straight onto the key.
				if ((objectName != null) && (objectName.length() > 0) && (objectName.charAt(0) == '/')) {
					String[] dest = new String[] { "" };
					system.fpc_unicodestr_concat_multi(dest, new String[] { HTTPPrefix, this.FBaseURL, objectName, query });
					result = dest[0];
				} else {
					String[] dest = new String[] { "" };
					system.fpc_unicodestr_concat_multi(dest, new String[] { HTTPPrefix, this.FBaseURL, "/", objectName, query });
					result = dest[0];
				}
			}
		} else { // virtual-hosted style
			if ((bucketName == null ? 0 : bucketName.length()) > 0) {
				String[] dest = new String[] { "" };
				system.fpc_unicodestr_concat_multi(dest, new String[] { HTTPPrefix, bucketName, ".", this.FBaseURL, objectName, query });
				result = dest[0];
			} else {
				String[] dest = new String[] { "" };
				system.fpc_unicodestr_concat_multi(dest, new String[] { HTTPPrefix, this.FBaseURL, objectName, query });
				result = dest[0];
			}
		}
		return result;
	}

	/**
	 * Detaches the output stream before closing, so the client no longer writes into it. Does
	 * nothing if no client is set.
	 */
	public final void closeSession() {
		if (FHTTPClient != null) {
			FHTTPClient.setOutputStream(null);
			FHTTPClient.close(false);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}
	static char[] composeResourceURL$$410$UPPERCASE_ALPHABET;

	public TElStringList getAWSHeaders() {
		return FAWSHeaders;
	}

	public String getAccessKey() {
		return FAccessKey;
	}

	public TSBAWSAuthType getAuthType() {
		return FAuthType;
	}

	public String getBaseURL() {
		return FBaseURL;
	}

	public TSBAWSS3BucketAccessType getBucketAccessType() {
		return FBucketAccessType;
	}

	@Override
	public boolean getEmbeddedMetadataMode() {
		return super.getEmbeddedMetadataMode();
	}

	public TElHTTPSClient getHTTPClient() {
		return FHTTPClient;
	}

	/**
	 * The scheme depends only on FUseSSL and is independent of the port or the base URL.
	 */
	protected final String getHTTPPrefix() {
		String result;

		if (!FUseSSL) {
			result = "http://";
		} else {
			result = "https://";
		}
		return result;
	}

	public String getKeyID() {
		return FKeyID;
	}

	public long getMultipartUploadPartSize() {
		return FMultipartUploadPartSize;
	}

	public long getMultipartUploadThreshold() {
		return FMultipartUploadThreshold;
	}

	public TSBAWSS3BeforeRequestSigningEvent getOnBeforeRequestSigning() {
		// Returns a deep copy of the handler, so changing the returned object does not change the
		// handler stored here.
		TSBAWSS3BeforeRequestSigningEvent event = new TSBAWSS3BeforeRequestSigningEvent();
		FOnBeforeRequestSigning.fpcDeepCopy(event);
		return event;
	}

	public int getOptions() {
		return FOptions;
	}

	public TElMemoryStream getOutputStream() {
		return FOutputStream;
	}

	public TSBAWSProtocol getProtocol() {
		return FProtocol;
	}

	public TSBAWSS3Region getRegion() {
		return FRegion;
	}

	public String getRegionID() {
		return FRegionID;
	}

	public int getRetryCount() {
		return FRetryCount;
	}

	public String getSecMetadataID() {
		return FSecMetadataID;
	}

	public String getSecurityToken() {
		return FSecurityToken;
	}

	public boolean getUseCRCCheck() {
		return FUseCRCCheck;
	}

	public boolean getUseDelayedPut() {
		return FUseDelayedPut;
	}

	public boolean getUseSSL() {
		return FUseSSL;
	}

	public boolean getUseURLEncoding() {
		return FUseURLEncoding;
	}

	public boolean getUseVersion4Signatures() {
		return FUseVersion4Signatures;
	}

	/**
	 * Maps an algorithm constant to a header name. Values other than 0x7101, 0x7104 and 0x7106,
	 * including values below 0x7101, give "x-amz-content-unknown".
	 */
	protected final String getV4SigHashAlgName(int algorithm) {
		String result;
		if (algorithm >= 0x7101) {
			if (algorithm == 0x7101) {
				result = "x-amz-content-sha1";
			} else if (algorithm == 0x7104) {
				result = "x-amz-content-sha256";
			} else if (algorithm == 0x7106) {
				result = "x-amz-content-sha512";
			} else {
				result = "x-amz-content-unknown";
			}
		} else {
			result = "x-amz-content-unknown";
		}
		return result;
	}

	public int getVersion4SignatureHashAlgorithm() {
		return FVersion4SignatureHashAlgorithm;
	}

	public final String performIAMRequest(String method, TElStringList headers,
			TElStringList params) {
		return "";
	}

	public void setAccessKey(String value) {
		this.FAccessKey = value;
	}

	public void setAuthType(TSBAWSAuthType value) {
		this.FAuthType = value;
	}

	public void setBucketAccessType(TSBAWSS3BucketAccessType value) {
		this.FBucketAccessType = value;
	}

	@Override
	public void setEmbeddedMetadataMode(boolean value) {
		super.setEmbeddedMetadataMode(value);
	}

	public final void setHTTPClient(TElHTTPSClient value) {
		this.FHTTPClient = value;
	}

	public void setKeyID(String value) {
		this.FKeyID = value;
	}

	public void setMultipartUploadPartSize(long value) {
		this.FMultipartUploadPartSize = value;
	}

	public void setMultipartUploadThreshold(long value) {
		this.FMultipartUploadThreshold = value;
	}

	public void setOnBeforeRequestSigning(TSBAWSS3BeforeRequestSigningEvent value) {
		// Copies the value into the stored handler instead of keeping the caller's object. A null
		// value throws NullPointerException.
		value.fpcDeepCopy(FOnBeforeRequestSigning);
	}

	public void setOptions(int value) {
		this.FOptions = value;
	}

	public void setProtocol(TSBAWSProtocol value) {
		this.FProtocol = value;
	}

	public void setRegionID(String value) {
		this.FRegionID = value;
	}

	public void setRetryCount(int value) {
		this.FRetryCount = value;
	}

	public void setSecMetadataID(String value) {
		this.FSecMetadataID = value;
	}

	public void setSecurityToken(String value) {
		this.FSecurityToken = value;
	}

	public void setUseCRCCheck(boolean value) {
		this.FUseCRCCheck = value;
	}

	public void setUseDelayedPut(boolean value) {
		this.FUseDelayedPut = value;
	}

	public void setUseSSL(boolean value) {
		this.FUseSSL = value;
	}

	public void setUseURLEncoding(boolean value) {
		this.FUseURLEncoding = value;
	}

	public void setUseVersion4Signatures(boolean value) {
		this.FUseVersion4Signatures = value;
	}

	public void setVersion4SignatureHashAlgorithm(int value) {
		this.FVersion4SignatureHashAlgorithm = value;
	}
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t)throws T{
		throw (T)t;
	}

}
