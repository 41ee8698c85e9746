/*
 * Implements an S3 data-storage backend on top of an HTTPS client supplied through setHTTPClient.
 * Objects are written with one PUT or a multipart upload, read whole or by byte range, copied on
 * the server, deleted, listed and described; bucket settings travel as XML or text bodies. Every
 * request runs in one order: prepareHTTPRequest resets FOutputStream and FAWSHeaders, fills
 * headers, installs a signing hook and chooses the output stream; the client call runs;
 * finalizeHTTPRequest restores the hook, rewinds the output and gathers the x-amz- response
 * headers. The process methods then parse the body left in FOutputStream, and raiseServerError
 * turns a rejected status into an exception.
 */
package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBEncoding;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBoolean;
import obnorix.XML.SBXMLUtils;
import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBString;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TSBObject;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.Base.TSBLong;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElStringTokenizer;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
  /**
   * HTTP client used for every request. Only setHTTPClient assigns it, and prepareHTTPRequest
   * throws 129039 while it is null, so it must be set before any storage or bucket call.
   */
  protected TElHTTPSClient FHTTPClient;
  /**
   * Progress callback that createProxyStream copies in for the current transfer; the proxy read
   * and write handlers pass it to reportProgress.
   */
  protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
  /**
   * Bytes that have passed through the current proxy stream. createProxyStream resets it to zero,
   * and the proxy handlers add each chunk's count.
   */
  protected long FProxyProcessed;
  /**
   * Expected size of the current transfer, or -1 when unknown. On the first write,
   * handleProxyAfterWrite replaces -1 with the client's content length.
   */
  protected long FProxyTotal;
  /**
   * Optional callback that prepareHTTPRequest invokes just before the V2 signature is computed, so
   * it can still change what gets signed. It is not called when V4 signing is used.
   */
  protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();
	/**
	 * Original prepared-headers handler, called after the headers are dumped.*/
  protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TSBAWSProtocol FProtocol = TSBAWSProtocol.awspREST;
  protected TSBAWSAuthType FAuthType;
  /**
   * When not empty, prepareHTTPRequest adds it as an x-amz-security-token header after the
   * caller's headers. With V2 signing that header is then covered by the signature, because it
   * contains x-amz-.
   */
  protected String FSecurityToken;
  /**
   * Key identifier placed in the Authorization value: after "AWS " for V2 signing and after
   * "Credential=" for V4 signing.
   */
  protected String FKeyID;
  /**
   * Secret used as the HMAC key. V2 uses its bytes directly; V4 prefixes it with "AWS4" and
   * derives the signing key from that.
   */
  protected String FAccessKey;
  protected boolean FUseSSL;
  /**
   * Default sink for response bodies. prepareHTTPRequest truncates it on every request, so each
   * response must be read before the next request is prepared.
   */
  protected TElMemoryStream FOutputStream;
  /**
   * x-amz- response headers of the most recent finalized request. prepareHTTPRequest clears it and
   * finalizeHTTPRequest refills it; user metadata is read back from it after reads and info
   * requests.
   */
  protected TElStringList FAWSHeaders;
  /**
   * When true, a single-PUT upload gets a Content-MD5 header from the digest computed while
   * buffering. dsRawWriteObject rejects this outside passthrough mode with error 129028.
   */
  protected boolean FUseCRCCheck;
  protected boolean FUseDelayedPut;
	/**
	 * Enables URL-encoding within request signature.*/
  protected boolean FUseURLEncoding;
  /**
   * Passed as the useV4Signature argument by every request method. It chooses between the V2
   * Authorization header computed in prepareHTTPRequest and the V4 header added in the
   * prepared-headers hook.
   */
  protected boolean FUseVersion4Signatures;
  /**
   * Digest id for payload hashes. The default 28932 is 0x7104, which getV4SigHashAlgName maps to
   * the x-amz-content-sha256 header. calculateAuthValueV4 throws for any other value.
   */
  protected int FVersion4SignatureHashAlgorithm;
  /**
   * Payload hash of the request last prepared with V4 signing, kept so the header hook can read it
   * later. It is emptied when V2 signing is chosen.
   */
  protected byte[] FLastV4SigHash;
  /**
   * Name after "x-amz-meta-" of the header that carries security metadata as base64. Reads match
   * entries against the same name.
   */
  protected String FSecMetadataID;
  /**
   * Bit set of awsopt flags. awsoptUseHeadRequests picks HEAD over a one-byte ranged GET for info
   * and existence checks, awsoptDetailedList makes listings fetch each object's info, and
   * awsoptLiberalBucketNaming widens the bucket-name alphabet.
   */
  protected int FOptions;
  /**
   * Requested bytes per multipart part. dsRawWriteObject raises it to at least 5*1024*1024 before
   * use.
   */
  protected long FMultipartUploadPartSize;
  /**
   * An object of known size below this value is sent with one PUT. At or above it, or when the
   * size is unknown (-1), the object goes as a multipart upload.
   */
  protected long FMultipartUploadThreshold;
  /**
   * Extra attempts per multipart part: each part is tried FRetryCount + 1 times. Other requests
   * are not retried here.
   */
  protected int FRetryCount;
  /**
   * Ordinal 1 forces virtual-hosted URLs and ordinal 2 forces path-style URLs. Any other value
   * lets composeResourceURL decide from the characters of the bucket name.
   */
  protected TSBAWSS3BucketAccessType FBucketAccessType;
  /**
   * Host name only; setBaseURL strips any scheme and path. composeResourceURL joins it with the
   * prefix, the bucket and the object path.
   */
  protected String FBaseURL;
  /**
   * Region used in the V4 credential scope and as the second link of the signing-key chain.
   * setRegion overwrites it; setRegionID changes it without touching FBaseURL.
   */
  protected String FRegionID;
  protected TSBAWSS3Region FRegion;
  /**
   * 32-byte constant filled in the static block. getEmptyDataV4SigHash returns a copy of it when
   * the V4 algorithm is 28932.
   */
  static byte[] sha256Empty = new byte[32];
  static byte[] emptyDataV4SigHash = new byte[32];
  /**
   * Characters allowed in bucket names by default. The static block fills all 36 entries;
   * alphabetBaseExt repeats them as its first 36 entries.
   */
  static char[] alphabetBase = new char[36];
  /**
   * Wider alphabet used when awsoptLiberalBucketNaming is set: the 36 entries of alphabetBase
   * followed by 26 more.
   */
  static char[] alphabetBaseExt = new char[62];
  /**
   * The two separator characters for bucket names. validateBucketName forbids one as the last
   * character and forbids two of them side by side.
   */
  static char[] alphabetEx = new char[2];
  /**
   * Copy of the last 26 entries of alphabetBaseExt. composeResourceURL, through its alias, falls
   * back to path-style URLs when a bucket name contains any of them.
   */
  static char[] uppercaseAlphabet = new char[26];
  /**
   * Algorithm label that starts both the V4 string to sign and the V4 Authorization value.
   */
  static String sha256Id;
  static String xAmzDatePrefix;
  
  /**
   * Sets the defaults: access-key authentication, SSL, URL encoding on, V2 signatures, HEAD
   * requests for info checks, 5242880-byte (5*1024*1024) parts, multipart from 5368709119 bytes,
   * no retries, automatic bucket addressing, and host s3.amazonaws.com with region us-east-1.
   * FHTTPClient stays null until setHTTPClient is called.
   */
  public TElAWSS3DataStorage()
  {
    super();
    FSecurityHandler = null;
    this.FAuthType = TSBAWSAuthType.awsaAccessKey;
    this.FKeyID = "";
    this.FAccessKey = "";
    this.FUseSSL = true;
    this.FOutputStream = new TElMemoryStream();
    this.FAWSHeaders = new TElStringList();
    this.FUseCRCCheck = false;
    this.FUseDelayedPut = true;
    this.FUseURLEncoding = true;
    this.FUseVersion4Signatures = false;
    this.FVersion4SignatureHashAlgorithm = 28932;
    this.FLastV4SigHash = new byte[0];
    this.FSecMetadataID = "eldosdefsecinfo";
    // Sets only the HEAD-request flag. Listings therefore stay shallow, and bucket names use the
    // default alphabet until setOptions changes it.
    this.FOptions = SBAWSDataStorage.awsoptUseHeadRequests;
    this.FMultipartUploadPartSize = 5242880;
    // 5368709119 is 5*1024*1024*1024 - 1. Objects of 5368709118 bytes or fewer go as one PUT, and
    // larger ones are split.
    this.FMultipartUploadThreshold = 5368709119L;
    this.FRetryCount = 0;
    this.FBucketAccessType = TSBAWSS3BucketAccessType.awsbatAuto;
    this.FBaseURL = "s3.amazonaws.com";
    this.FRegionID = "us-east-1";
    this.FRegion = TSBAWSS3Region.awsrDefault;
  }
  
  /**
   * Frees the two members this class creates before the base class cleans up. FHTTPClient is left
   * alone here.
   */
  @Override
  public void Destroy()
  {
    {
      // The one-element array acts as a by-reference slot: whatever freeAndNil leaves in it is
      // copied back into the field.
      Object[] ref = new Object[1];
      ref[0] = this.FOutputStream;
      SBUtils.freeAndNil(ref);
      this.FOutputStream = (TElMemoryStream)ref[0];
    }
    {
      Object[] ref = new Object[1];
      ref[0] = this.FAWSHeaders;
      SBUtils.freeAndNil(ref);
      this.FAWSHeaders = (TElStringList)ref[0];
    }
    super.Destroy();
  }
  
  /**
   * Always throws an EElAWSS3DataStorageError with code 129029 and the HTTP status. When the
   * client's current output stream holds an Error XML document, the texts of its Code and Message
   * children are added to the message. It reads whatever that stream holds at the time, so callers
   * invoke it right after finalizeHTTPRequest rewinds the stream and before another request is
   * prepared.
   */
  protected final void raiseServerError(int ErrorCode)
  {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "RaiseServerError", ("Code: " + SBStrUtils.intToStr(ErrorCode)));
    }
    String ErrorDetails = SBStrUtils.EmptyString;
    String ErrorCode1 = SBStrUtils.EmptyString;
    // An empty body skips XML parsing, which leaves both texts empty and selects the short message
    // form.
    if (SBStreams.streamSize(this.FHTTPClient.getOutputStream()) != 0)
    {
      TElXMLDOMDocument XML = new TElXMLDOMDocument();
      try
      {
        XML.loadFromStream(this.FHTTPClient.getOutputStream());
        // Only an element named Error is examined. Any other body yields no details and the short
        // form.
        TElXMLDOMNode N = XML.findNode("Error");
        if (N != null)
        {
          TElXMLDOMNode CodeNode = N.findNode("Code");
          if (CodeNode != null)
          {
            // The Code text fills the "Error code:" slot of the long message and the Message text
            // fills the "Message:" slot, in the order the format arguments are passed.
            ErrorDetails = ((TElXMLDOMElement)CodeNode).getTextContent();
          }
          TElXMLDOMNode MessageNode = N.findNode("Message");
          if (MessageNode != null)
          {
            ErrorCode1 = ((TElXMLDOMElement)MessageNode).getTextContent();
          }
        }
      }
      finally
      {
        {
          Object[] ref = new Object[1];
          ref[0] = XML;
          SBUtils.freeAndNil(ref);
          XML = (TElXMLDOMDocument)ref[0];
        }
      }
    }
    // For a 403 with an empty body the message reads "HTTP request failed with code 403 (" +
    // reason phrase + ")". Either text alone is enough to select the long form.
    if (SBStrUtils.stringIsEmpty(ErrorDetails) && SBStrUtils.stringIsEmpty(ErrorCode1))
    {
      throw new EElAWSS3DataStorageError(129029, ErrorCode, SBStrUtils.format("HTTP request failed with code %d (%s)", new Object[] { Integer.valueOf(ErrorCode), this.FHTTPClient.getServerReasonPhrase() }));
    }
    else
    {
      throw new EElAWSS3DataStorageError(129029, ErrorCode, SBStrUtils.format(("HTTP request failed with code %d (%s)\r\nError code: %s\r\nMessage: %s"), new Object[] { Integer.valueOf(ErrorCode), this.FHTTPClient.getServerReasonPhrase(), ErrorDetails, ErrorCode1 }));
    }
  }
  
  /**
   * The test uses unsigned comparisons. For ordinal 5: 5 >= 3, 5 != 4, and 5 - 6 wraps to a huge
   * unsigned value that is >= 2, so the result is false. For ordinal 7: 7 - 6 = 1 is below 2, so
   * the last test fails and the result is true.
   */
  @Override
  protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature Feature)
  {
    // Features with ordinals 0, 1, 2, 4, 6 and 7 are supported
    int Ord = Feature.fpcOrdinal();
    if ((Integer.compareUnsigned(Ord, 3) >= 0) && (Ord != 4) && (Integer.compareUnsigned(Ord - 6, 2) >= 0))
    {
      return false;
    }
    return true;
  }
  
  /**
   * Block writes are not possible here: the call always throws 129026, after taking its own copy
   * of the progress callback.
   */
  @Override
  protected void dsRawWriteBlock(TElStream Storage, long Start, long Count, byte[] Buffer, boolean BufferOffset, long[] OutSize, TElCustomDataStorageObject Entry, TObject Context, TSBDataStorageProgressFunc ProgressFunc)
  {
    {
      TSBDataStorageProgressFunc EmptyFunc = new TSBDataStorageProgressFunc();
      ProgressFunc.fpcDeepCopy(EmptyFunc);
    }
    throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
  }
  
  // Hash constants and the alphabets used for bucket name validation and URL composition
  static
  {
    // Copies the 16-character literal into the 32-byte array from index 0. The next line writes
    // the same literal into emptyDataV4SigHash.
    system.fpc_tcon_byte_array_from_string("\ue3b0\uc442\u98fc\u1c14\u9afb\uf4c8\u996f\ub924\u27ae\u41e4\u649b\u934c\ua495\u991b\u7852\ub855", sha256Empty, 0, 32);
    // Label prefixed to the V4 string to sign and to the Authorization header value in
    // calculateAuthValueV4.
    sha256Id = "AWS4-HMAC-SHA256";
    xAmzDatePrefix = "";
    system.fpc_tcon_byte_array_from_string("\ue3b0\uc442\u98fc\u1c14\u9afb\uf4c8\u996f\ub924\u27ae\u41e4\u649b\u934c\ua495\u991b\u7852\ub855", emptyDataV4SigHash, 0, 32);
    {
      // Fills the 36 entries that validateBucketName accepts by default.
      alphabetBase[0] = 0x61;
      alphabetBase[1] = 0x62;
      alphabetBase[2] = 0x63;
      alphabetBase[3] = 0x64;
      alphabetBase[4] = 0x65;
      alphabetBase[5] = 0x66;
      alphabetBase[6] = 0x67;
      alphabetBase[7] = 0x68;
      alphabetBase[8] = 0x69;
      alphabetBase[9] = 0x6A;
      alphabetBase[10] = 0x6B;
      alphabetBase[11] = 0x6C;
      alphabetBase[12] = 0x6D;
      alphabetBase[13] = 0x6E;
      alphabetBase[14] = 0x6F;
      alphabetBase[15] = 0x70;
      alphabetBase[16] = 0x71;
      alphabetBase[17] = 0x72;
      alphabetBase[18] = 0x73;
      alphabetBase[19] = 0x74;
      alphabetBase[20] = 0x75;
      alphabetBase[21] = 0x76;
      alphabetBase[22] = 0x77;
      alphabetBase[23] = 0x78;
      alphabetBase[24] = 0x79;
      alphabetBase[25] = 0x7A;
      alphabetBase[26] = 0x30;
      alphabetBase[27] = 0x31;
      alphabetBase[28] = 0x32;
      alphabetBase[29] = 0x33;
      alphabetBase[30] = 0x34;
      alphabetBase[31] = 0x35;
      alphabetBase[32] = 0x36;
      alphabetBase[33] = 0x37;
      alphabetBase[34] = 0x38;
      alphabetBase[35] = 0x39;
    }
    {
      // The first 36 entries repeat alphabetBase, so the liberal alphabet is a superset of the
      // default one.
      alphabetBaseExt[0] = alphabetBase[0];
      alphabetBaseExt[1] = alphabetBase[1];
      alphabetBaseExt[2] = alphabetBase[2];
      alphabetBaseExt[3] = alphabetBase[3];
      alphabetBaseExt[4] = alphabetBase[4];
      alphabetBaseExt[5] = alphabetBase[5];
      alphabetBaseExt[6] = alphabetBase[6];
      alphabetBaseExt[7] = alphabetBase[7];
      alphabetBaseExt[8] = alphabetBase[8];
      alphabetBaseExt[9] = alphabetBase[9];
      alphabetBaseExt[10] = alphabetBase[10];
      alphabetBaseExt[11] = alphabetBase[11];
      alphabetBaseExt[12] = alphabetBase[12];
      alphabetBaseExt[13] = alphabetBase[13];
      alphabetBaseExt[14] = alphabetBase[14];
      alphabetBaseExt[15] = alphabetBase[15];
      alphabetBaseExt[16] = alphabetBase[16];
      alphabetBaseExt[17] = alphabetBase[17];
      alphabetBaseExt[18] = alphabetBase[18];
      alphabetBaseExt[19] = alphabetBase[19];
      alphabetBaseExt[20] = alphabetBase[20];
      alphabetBaseExt[21] = alphabetBase[21];
      alphabetBaseExt[22] = alphabetBase[22];
      alphabetBaseExt[23] = alphabetBase[23];
      alphabetBaseExt[24] = alphabetBase[24];
      alphabetBaseExt[25] = alphabetBase[25];
      alphabetBaseExt[26] = alphabetBase[26];
      alphabetBaseExt[27] = alphabetBase[27];
      alphabetBaseExt[28] = alphabetBase[28];
      alphabetBaseExt[29] = alphabetBase[29];
      alphabetBaseExt[30] = alphabetBase[30];
      alphabetBaseExt[31] = alphabetBase[31];
      alphabetBaseExt[32] = alphabetBase[32];
      alphabetBaseExt[33] = alphabetBase[33];
      alphabetBaseExt[34] = alphabetBase[34];
      alphabetBaseExt[35] = alphabetBase[35];
      // The 26 entries added for liberal naming; uppercaseAlphabet copies exactly these.
      alphabetBaseExt[36] = 0x41;
      alphabetBaseExt[37] = 0x42;
      alphabetBaseExt[38] = 0x43;
      alphabetBaseExt[39] = 0x44;
      alphabetBaseExt[40] = 0x45;
      alphabetBaseExt[41] = 0x46;
      alphabetBaseExt[42] = 0x47;
      alphabetBaseExt[43] = 0x48;
      alphabetBaseExt[44] = 0x49;
      alphabetBaseExt[45] = 0x4A;
      alphabetBaseExt[46] = 0x4B;
      alphabetBaseExt[47] = 0x4C;
      alphabetBaseExt[48] = 0x4D;
      alphabetBaseExt[49] = 0x4E;
      alphabetBaseExt[50] = 0x4F;
      alphabetBaseExt[51] = 0x50;
      alphabetBaseExt[52] = 0x51;
      alphabetBaseExt[53] = 0x52;
      alphabetBaseExt[54] = 0x53;
      alphabetBaseExt[55] = 0x54;
      alphabetBaseExt[56] = 0x55;
      alphabetBaseExt[57] = 0x56;
      alphabetBaseExt[58] = 0x57;
      alphabetBaseExt[59] = 0x58;
      alphabetBaseExt[60] = 0x59;
      alphabetBaseExt[61] = 0x5A;
    }
    // Separators are allowed inside bucket names, but never last and never twice in a row.
    alphabetEx[0] = 0x2E;
    alphabetEx[1] = 0x2D;
    {
      // Built from alphabetBaseExt entries 36 to 61, so it must stay after the block that fills
      // them.
      uppercaseAlphabet[0] = alphabetBaseExt[36];
      uppercaseAlphabet[1] = alphabetBaseExt[37];
      uppercaseAlphabet[2] = alphabetBaseExt[38];
      uppercaseAlphabet[3] = alphabetBaseExt[39];
      uppercaseAlphabet[4] = alphabetBaseExt[40];
      uppercaseAlphabet[5] = alphabetBaseExt[41];
      uppercaseAlphabet[6] = alphabetBaseExt[42];
      uppercaseAlphabet[7] = alphabetBaseExt[43];
      uppercaseAlphabet[8] = alphabetBaseExt[44];
      uppercaseAlphabet[9] = alphabetBaseExt[45];
      uppercaseAlphabet[10] = alphabetBaseExt[46];
      uppercaseAlphabet[11] = alphabetBaseExt[47];
      uppercaseAlphabet[12] = alphabetBaseExt[48];
      uppercaseAlphabet[13] = alphabetBaseExt[49];
      uppercaseAlphabet[14] = alphabetBaseExt[50];
      uppercaseAlphabet[15] = alphabetBaseExt[51];
      uppercaseAlphabet[16] = alphabetBaseExt[52];
      uppercaseAlphabet[17] = alphabetBaseExt[53];
      uppercaseAlphabet[18] = alphabetBaseExt[54];
      uppercaseAlphabet[19] = alphabetBaseExt[55];
      uppercaseAlphabet[20] = alphabetBaseExt[56];
      uppercaseAlphabet[21] = alphabetBaseExt[57];
      uppercaseAlphabet[22] = alphabetBaseExt[58];
      uppercaseAlphabet[23] = alphabetBaseExt[59];
      uppercaseAlphabet[24] = alphabetBaseExt[60];
      uppercaseAlphabet[25] = alphabetBaseExt[61];
    }
    fpc_init_typed_consts_helper();
  }

	// Writes an object: small objects are sent with a single PUT, larger ones or ones of
	// unknown size are sent as a multipart upload.
	@Override
	protected void dsRawWriteObject(TElStream stream, long streamSize, byte[] metadata, TElCustomDataStorageObject object, TObject additionalParams, TSBDataStorageProgressFunc progressFunc) {
		// The whole body sits in a try that passes any Throwable through rethrow$, so checked
		// exceptions from stream and HTTP calls leave the method unchecked.
		try {
			String etag, httpPrefix, contentType;
			String initMultipartUploadReply;
			String partName, partRequest;
			byte[] crcHash;
			TSBBoolean tempStreamUsed;
			TSBDataStorageProgressFunc localProgressFunc;
			boolean multipartUpload, endOfStream;
			int partNumber;
			int responseCode;
			byte[] chunkHash, v4SignHash, buffer;
			long objSize, partSize;
			TElAWSS3DataStorageObject obj;
			TElAWSS3ObjectWriteParams writeParams;
			TElMemoryStream partStream;
			TElStream endpoint;
			TElHashFunction hashFunc;
			long maxBufferSize;
			int bytesRead;
			TElStringList headers, etags;
			TElStream tempStream;
			String key, bucket;
			// Fixed pieces of the CompleteMultipartUpload XML body; the finally block that ends a
			// multipart upload assembles them.
			final String partRequestPrefix = "<CompleteMultipartUpload>";
			final String partRequestParPrefix = "<Part><PartNumber>";
			final String partRequestPostfix = "</CompleteMultipartUpload>";
			final String partRequestParPostfix = "</ETag></Part>";
			// User and security metadata go out as headers named with this prefix, followed by the
			// name, ": " and the value.
			final String metadataHeaderPrefix = "x-amz-meta-";
			final String metadataHeaderDelimiter = ": ";
			tempStreamUsed = new TSBBoolean();
			multipartUpload = false;
			localProgressFunc = new TSBDataStorageProgressFunc();
			// All progress reports in this method use localProgressFunc, a copy taken on entry.
			progressFunc.fpcDeepCopy(localProgressFunc);
			buffer = new byte[0];
			chunkHash = new byte[0];
			v4SignHash = new byte[0];
			// partName starts as the opening element, and the completion step appends one Part
			// element per uploaded part.
			partName = partRequestPrefix;
			// In embedded metadata mode the security metadata travels inside the data, so passing
			// a separate metadata array is an error (129027).
			if (FEmbeddedMetadataMode) {
				if ( ((metadata == null) ? 0 : metadata.length) > 0) {
					throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
				}
			}
			// Stays empty unless the single-PUT path computes a digest, so Content-MD5 can only
			// appear on single PUTs.
			crcHash = SBUtils.emptyArray();
			dsStartOperation(TSBDataStorageOperation.dsoWrite);
			// Content-MD5 checks are refused (129028) unless passthrough mode is on.
			if (!FPassthroughMode) {
				if (FUseCRCCheck) {
					throw new EElAWSS3DataStorageError(129028, "CRC check can be only used in passthrough mode");
				}
			}
			if ( (SBDumper.Dumper != null)  && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
				if (stream != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Stream:");
					SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", stream);
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(streamSize));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "SecMetadata:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", metadata, 0, ((metadata == null) ? 0 : metadata.length) - 0);
			}
			// additionalParams may be null or a TElAWSS3ObjectWriteParams. Any other non-null type
			// fails this cast with a ClassCastException.
			writeParams = (TElAWSS3ObjectWriteParams) additionalParams;
			// Without params the target comes from the object, which must be a
			// TElAWSS3DataStorageObject (otherwise 129030). Its key is not validated here, while a
			// key taken from params is validated.
			if (writeParams == null) {
				if (!((object) instanceof TElAWSS3DataStorageObject)) {
					throw new EElAWSS3DataStorageError(129030, "Bad parameters");
				}
				if ( (SBDumper.Dumper != null)  && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Key: " + ((TElAWSS3DataStorageObject)(object)).getKey());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "BucketName: " + ((TElAWSS3DataStorageObject)(object)).getBucketName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "ContentType: " + ((TElAWSS3DataStorageObject)(object)).getContentType());
				}
				obj = (TElAWSS3DataStorageObject)(object);
				// encodeKey gives the path form used in both the signature and the URL, such as
				// "/dir/file" with URL encoding applied when enabled.
				key = encodeKey(obj.getKey());
				bucket = obj.getBucketName();
				contentType = obj.getContentType();
			}
			else {
				if ( (SBDumper.Dumper != null)  && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "Key: " + writeParams.getKey());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "BucketName: " + writeParams.getBucketName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawWriteObject", "ContentType: " + writeParams.getContentType());
				}
				validateKeyName(writeParams.getKey());
				key = encodeKey(writeParams.getKey());
				bucket = writeParams.getBucketName();
				contentType = writeParams.getContentType();
			}
			// A positive caller size wins. Otherwise the stream is asked, and tryGetStreamSize
			// returns -1 when it cannot tell. For example, streamSize 0 with a 1000-byte memory
			// stream gives objSize 1000.
			if (streamSize > 0) {
				objSize = streamSize;
			}
			else {
				objSize = tryGetStreamSize(stream);
			}
			// With the default threshold, objSize 1000 takes one PUT, while 6000000000 or -1 takes
			// the multipart path.
			if (objSize >= 0 && objSize < FMultipartUploadThreshold) {
				multipartUpload = false;
			}
			else {
				multipartUpload = true;
			}
			// Collects every extra request header for this upload. The finally at the end of this
			// block frees it on both success and failure.
			headers = new TElStringList();
			try {
				if (!((writeParams == null))) {
					if (writeParams.getHeaders() != null) {
						// Caller headers are copied first, so the headers built below follow them
						// in the list.
						for ( int index  = 0, stop  = writeParams.getHeaders().getCount() - 1; index <= stop; ++index ) {
							headers.add(writeParams.getHeaders().getString(index));
						}
					}
					// A null or empty string adds no header. The same rule holds for the encoding
					// and storage-class fields below.
					if (((writeParams.getContentDisposition() == null) ? 0 : writeParams.getContentDisposition().length()) > 0) {
						headers.add("Content-Disposition: " + writeParams.getContentDisposition());
					}
					if (((writeParams.getContentEncoding() == null) ? 0 : writeParams.getContentEncoding().length()) > 0) {
						headers.add("Content-Encoding: " + writeParams.getContentEncoding());
					}
					if (((writeParams.getStorageClass() == null) ? 0 : writeParams.getStorageClass().length()) > 0) {
						headers.add("x-amz-storage-class: " + writeParams.getStorageClass());
					}
				}
				else {
					if (!((object == null))) {
						if (((TElAWSS3DataStorageObject)(object)).getContentDisposition() != null && ((((TElAWSS3DataStorageObject)(object)).getContentDisposition() == null) ? 0 : ((TElAWSS3DataStorageObject)(object)).getContentDisposition().length()) > 0) {
							headers.add("Content-Disposition: " + ((TElAWSS3DataStorageObject)(object)).getContentDisposition());
						}
						if (((TElAWSS3DataStorageObject)(object)).getContentEncoding() != null && ((((TElAWSS3DataStorageObject)(object)).getContentEncoding() == null) ? 0 : ((TElAWSS3DataStorageObject)(object)).getContentEncoding().length()) > 0) {
							headers.add("Content-Encoding: " + ((TElAWSS3DataStorageObject)(object)).getContentEncoding());
						}
					}
				}
				partRequest = "";
				// Security metadata becomes one header, x-amz-meta-<FSecMetadataID>: <base64>. The
				// same name is searched for when it is read back.
				if (((metadata == null) ? 0 : metadata.length) > 0) {
					partRequest = metadataHeaderPrefix + FSecMetadataID + metadataHeaderDelimiter + SBEncoding.base64EncodeArray(metadata, false);
					headers.add(partRequest);
				}
				if (!((writeParams == null))) {
					if (writeParams.getMetadata() != null) {
						for ( int index  = 0, stop  = writeParams.getMetadata().getCount() - 1; index <= stop; ++index ) {
							String metaEntry = writeParams.getMetadata().getString(index);
							String[] metaName = new String[1];
							String[] metaValue = new String[1];
							// Entries that split into a name and a value become x-amz-meta-name:
							// value headers. Entries that do not split are skipped silently.
							if (SBStrUtils.stringSplitPV(metaEntry, metaName, metaValue)) {
								partRequest = metadataHeaderPrefix + metaName[0] + metadataHeaderDelimiter + metaValue[0];
								headers.add(partRequest);
							}
						}
					}
				}
				else {
					if (!((object == null))) {
						if (((TElAWSS3DataStorageObject)(object)).getMetadata() != null) {
							for ( int index  = 0, stop  = ((TElAWSS3DataStorageObject)(object)).getMetadata().getCount() - 1; index <= stop; ++index ) {
								String metaEntry = ((TElAWSS3DataStorageObject)(object)).getMetadata().getString(index);
								String[] metaName = new String[1];
								String[] metaValue = new String[1];
								if (SBStrUtils.stringSplitPV(metaEntry, metaName, metaValue)) {
									partRequest = metadataHeaderPrefix + metaName[0] + metadataHeaderDelimiter + metaValue[0];
									headers.add(partRequest);
								}
							}
						}
					}
				}
				if (!multipartUpload) {
					// tempStreamUsed reports whether a new stream was created; the finally frees
					// tempStream only in that case.
					tempStream = createTemporaryStream(tempStreamUsed);
					try {
						byte[][] md5HashOut = new byte[][]{crcHash};
						byte[][] v4SignHashOut = new byte[][]{v4SignHash};
						// One pass copies the source into tempStream and computes the 28930 digest
						// and the V4 payload hash. Buffering is what makes the payload hash known
						// before prepareHTTPRequest signs the request.
						SBAWSDataStorage.copyStreamAndCalculateHashes(stream, objSize, tempStream, 28930, FVersion4SignatureHashAlgorithm, md5HashOut, v4SignHashOut);
						crcHash = md5HashOut[0];
						v4SignHash = v4SignHashOut[0];
						// Rewound because the copy left the position at the end, and the PUT must
						// send from the first byte.
						tempStream.setPosition(0);
						String contentMD5 = "";
						// The base64 digest goes into a header and is also passed as contentMD5,
						// so the V2 string to sign includes it.
						if (getUseCRCCheck()) {
							contentMD5 = SBEncoding.base64EncodeArray(crcHash, false);
							headers.add("Content-MD5: " + contentMD5);
						}
						// Prepared before the proxy is created, because prepareHTTPRequest resets
						// FOutputStream and the client state that the PUT then uses.
						prepareHTTPRequest("PUT", bucket, key, "", contentType, contentMD5, v4SignHash, headers, FUseVersion4Signatures, null);
						// forInput is true, so reads made by the client trigger
						// handleProxyAfterRead and report write progress against objSize.
						endpoint = createProxyStream(tempStream, objSize, true, localProgressFunc);
						try {
							httpPrefix = getHTTPPrefix();
							try {
								// finalizeHTTPRequest runs even if the PUT throws, so the signing
								// hook is always put back and the response headers are collected.
								responseCode = FHTTPClient.put(composeResourceURL(httpPrefix, bucket, key, ""), endpoint, false);
							} finally {
								finalizeHTTPRequest();
							}
							// Only 200 counts as success for a single PUT; any other status throws
							// through raiseServerError.
							if (responseCode != 200) {
								raiseServerError(responseCode);
							}
							// The ETag must be read here: the next prepareHTTPRequest clears the
							// client state that holds the response headers.
							etag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
						} finally {
							SBUtils.freeAndNil(new Object[]{endpoint});
						}
					} finally {
						if (TSBBoolean.assign(tempStreamUsed)) {
							SBUtils.freeAndNil(new Object[]{tempStream});
						}
					}
				}
				else {
					// Starts the multipart upload with POST ?uploads. The body is empty, so the
					// empty-data hash is signed. User headers and metadata are sent only on this
					// request; the part requests pass no headers.
					prepareHTTPRequest("POST", bucket, key, "?uploads", contentType, "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
					// The proxy wraps the source stream directly with no temporary copy. The parts
					// are read from this proxy, which reports write progress as they are read.
					endpoint = createProxyStream(stream, objSize, true, localProgressFunc);
					try {
						httpPrefix = getHTTPPrefix();
						try {
							responseCode = FHTTPClient.post(composeResourceURL(httpPrefix, bucket, key, "?uploads"), "");
						} finally {
							finalizeHTTPRequest();
						}
						if (responseCode != 200) {
							raiseServerError(responseCode);
						}
						// The upload id comes from the InitiateMultipartUploadResult body in
						// FOutputStream. It is read before the next prepare clears that stream.
						initMultipartUploadReply = processMultipartUploadInitiateResult(FOutputStream);
						etags = new TElStringList();
						try {
							// Parts are at least 5*1024*1024 bytes: a 1048576 setting becomes
							// 5242880, while 8388608 is kept.
							partSize = SBUtils.max(FMultipartUploadPartSize, 5L * 1024 * 1024);
							// One 65536-byte buffer is reused for every read into a part.
							buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer,  new byte[65536], false, true);
							partStream = new TElMemoryStream();
							try {
								partRequest = "";
								endOfStream = false;
								partNumber = 1;
								// Each pass fills one part and sends it. With 12 MiB of data and 5
								// MiB parts, parts 1 and 2 fill completely; part 3 gets 2 MiB
								// before a read returns 0, so endOfStream ends the loop after part
								// 3 is sent.
								do {
									partStream.setLength(0);
									// A per-part payload hash is needed only for V4 signing.
									// Without it, chunkHash keeps its earlier empty value.
									if (!FUseVersion4Signatures) {
										hashFunc = null;
									}
									else {
										hashFunc = new TElHashFunction(FVersion4SignatureHashAlgorithm, (TElCustomCryptoProvider) null);
									}
									try {
										while (SBStreams.streamSize(partStream) < partSize) {
											// The read size never exceeds the room left in the
											// part. With 5177344 bytes already stored and a
											// 5242880-byte part, the cap is 65536.
											maxBufferSize = SBUtils.min(65536L, partSize - SBStreams.streamSize(partStream));
											bytesRead = endpoint.read(buffer, 0, (int)(maxBufferSize) - 0);
											// A read of zero or fewer bytes marks the end of the
											// source; the partly filled part is still sent below.
											if (bytesRead <= 0) {
												endOfStream = true;
												break;
											}
											partStream.write(buffer, 0, bytesRead);
											if (hashFunc != null) {
												hashFunc.update(buffer, 0, bytesRead);
											}
										}
										// Finished only after the part is complete, so the hash
										// covers exactly the bytes about to be uploaded.
										if (hashFunc != null) {
											chunkHash = hashFunc.finish();
										}
									} finally {
										SBUtils.freeAndNil(new Object[]{hashFunc});
									}
									// Each part is sent up to FRetryCount + 1 times
									for (int counter = 1; counter <= FRetryCount+1; ++counter) {
										// Rewound on every attempt, because a failed PUT may have
										// consumed the part stream.
										partStream.setPosition(0);
										// The same query string is signed and appended to the URL.
										// The upload id is inserted as the server returned it.
										partRequest = "?partNumber=" + SBStrUtils.intToStr(partNumber) + "&uploadId=" + initMultipartUploadReply;
										prepareHTTPRequest("PUT", bucket, key, partRequest, "", "", chunkHash, null, FUseVersion4Signatures , null);
										try {
											responseCode = FHTTPClient.put(composeResourceURL(httpPrefix, bucket, key, partRequest), partStream, false);
										} finally {
											finalizeHTTPRequest();
										}
										if (responseCode == 200) {
											break;
										}
									}
									// When every attempt failed, the last status is raised, and
									// the finally below still sends the completion request.
									if (responseCode != 200) {
										raiseServerError(responseCode);
									}
									// ETags are trimmed and kept in upload order. The completion
									// step numbers them index + 1, which matches partNumber
									// because it grows by one per sent part.
									etags.add(SBStrUtils.stringTrim(FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag")));
									// The counter advances only when more data may follow, so
									// partNumber ends equal to the number of parts sent.
									if (!endOfStream) {
										++partNumber;
									}
								}
								while( !endOfStream );
							} finally {
								SBUtils.freeAndNil(new Object[]{partStream});
							}
						} finally {
							// The upload is completed with the parts sent so far, also when sending a part failed
							try {
								for ( int index  = 0, stop  = etags.getCount() - 1; index <= stop; ++index ) {
									// With two parts the body becomes
									// "<CompleteMultipartUpload><Part><PartNumber>1</PartNumber><ETag>e1</ETag></Part><Part><PartNumber>2</PartNumber><ETag>e2</ETag></Part></CompleteMultipartUpload>".
									partName = partName + partRequestParPrefix + SBStrUtils.intToStr(index + 1) + "</PartNumber><ETag>" + etags.getString(index) + partRequestParPostfix;
								}
								partName = partName + partRequestPostfix;
								partRequest = "?uploadId=" + initMultipartUploadReply;
								// The completion body is a string, so its V4 payload hash is
								// computed from that string before signing.
								chunkHash = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, partName);
								prepareHTTPRequest("POST", bucket, key, partRequest, "", "", chunkHash, null, FUseVersion4Signatures , null);
								try {
									responseCode = FHTTPClient.post(composeResourceURL(httpPrefix, bucket, key, partRequest), partName);
								} finally {
									finalizeHTTPRequest();
								}
								etag = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "ETag");
							} catch (Exception e) {
								// The default handler decides whether a failure in the completion
								// step is rethrown. If it is not, the ETag stays empty and the
								// status check below decides.
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
									throw e;
								}
								etag = "";
							}
							SBUtils.freeAndNil(new Object[]{etags});
							// responseCode holds the completion status, or the last part status
							// when the completion request did not run.
							if (responseCode != 200) {
								raiseServerError(responseCode);
							}
						}
					} finally {
						SBUtils.freeAndNil(new Object[]{endpoint});
					}
				}
			} finally {
				SBUtils.freeAndNil(new Object[]{headers});
			}
			// An empty ETag leaves both the params and the object unchanged.
			if ((etag == null ? 0 : etag.length()) > 0) {
				if (writeParams != null) {
					writeParams.setNewETag(etag);
				}
				if (((object) instanceof TElAWSS3DataStorageObject)) {
					((TElAWSS3DataStorageObject)(object)).FETag = etag;
				}
			}
			// A final report with both values equal to objSize. For unknown sizes both are -1.
			reportProgress(localProgressFunc, TSBDataStorageOperation.dsoWrite, objSize, objSize);
			dsFinishOperation(TSBDataStorageOperation.dsoWrite);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Downloads the whole object when Offset and Size are both -1, or a byte range otherwise, into
     * Stream through a progress proxy. Afterwards it fills metadata, content type, disposition,
     * encoding and ETag into Params when given, or into the object. ReadSize[0] receives the size
     * of Stream, replaced by the span from Content-Range when the server sends one.
     */
    @Override
    protected void dsRawReadBlock(long Offset, long Size, TElStream Stream, long[] ReadSize, TElCustomDataStorageObject DSObject, TObject ReadParams, TSBDataStorageProgressFunc _progress)
    {
        String BucketName;
        String Key;
        TElStringList Headers;
        String RangeLine;
        String Prefix;
        long HeadOffset;
        long HeadLength;
        TElStream ProxyStream;
        TElAWSS3ObjectReadParams Params;
        TSBDataStorageProgressFunc _progress_copy;

        _progress_copy = new TSBDataStorageProgressFunc();
        _progress.fpcDeepCopy(_progress_copy);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Offset: " + SBStrUtils.intToStr(Offset));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Size: " + SBStrUtils.intToStr(Size));
        }

        dsStartOperation(TSBDataStorageOperation.dsoRead);
        // ReadParams may be null or a TElAWSS3ObjectReadParams. Without params, DSObject must be a
        // TElAWSS3DataStorageObject, otherwise 129030 is thrown.
        Params = (TElAWSS3ObjectReadParams) ReadParams;

        if (Params == null)
        {
            if (!(DSObject instanceof TElAWSS3DataStorageObject))
            {
                throw new EElAWSS3DataStorageError(129030,  "Bad parameters");
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Key: " + ((TElAWSS3DataStorageObject) DSObject).getKey());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "BucketName: " + ((TElAWSS3DataStorageObject) DSObject).getBucketName());
            }

            Key = encodeKey(((TElAWSS3DataStorageObject) DSObject).getKey());
            BucketName = ((TElAWSS3DataStorageObject) DSObject).getBucketName();
        }
        else
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Key: " + Params.getKey());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "BucketName: " + Params.getBucketName());
            }

            Key = encodeKey(Params.getKey());
            BucketName = Params.getBucketName();
        }

        // forInput is false, so writes into Stream trigger handleProxyAfterWrite. FProxyTotal
        // becomes Size, which is -1 for whole-object reads, so the first write takes the total
        // from the content length.
        ProxyStream = createProxyStream(Stream, Size, false, _progress_copy);

        try
        {
            Headers = new TElStringList();

            try
            {
                if (Params != null)
                {
                    if (Params.getHeaders() != null)
                    {
                        for (int _Counter = 0, _stop = Params.getHeaders().getCount() - 1; _Counter <= _stop; _Counter++)
                        {
                            Headers.add(Params.getHeaders().getString(_Counter));
                        }
                    }
                }

                // Offset 100 and Size 50 give "bytes=100-149". Offset -1 and Size 50 give
                // "bytes=0-49". Offset 100 and Size -1 give "bytes=100-", which reads to the end.
                if ((Offset != -1) || (Size != -1))
                {
                    HeadOffset = Offset;
                    HeadLength = Size;

                    if (HeadOffset == -1)
                    {
                        HeadOffset = 0;
                    }

                    RangeLine = "bytes=" + SBStrUtils.intToStr(HeadOffset) + "-";

                    if (HeadLength != -1)
                    {
                        RangeLine = RangeLine + SBStrUtils.intToStr(HeadOffset + HeadLength - 1);
                    }

                    Headers.add("Range:" + RangeLine);
                }

                // Conditional request header, chosen by the ordinal of the read condition
                if (Params != null && Params.getCondition().fpcOrdinal() == 1)
                {
                    // Ordinals 1 and 2 send the date as an XML date string. Ordinals 3 and 4 send
                    // the caller's ETag as given; ordinal 0 adds nothing.
                    Headers.add("If-Modified-Since: " + SBXMLUtils.dateTimeToXMLString(Params.getDateTime()));
                }
                else if (Params != null && Params.getCondition().fpcOrdinal() == 2)
                {
                    Headers.add("If-Unmodified-Since: " + SBXMLUtils.dateTimeToXMLString(Params.getDateTime()));
                }
                else if (Params != null && Params.getCondition().fpcOrdinal() == 3)
                {
                    Headers.add("If-Match: " + Params.getETag());
                }
                else if (Params != null && Params.getCondition().fpcOrdinal() == 4)
                {
                    Headers.add("If-None-Match: " + Params.getETag());
                }

                // The response body goes to ProxyStream, which writes to the caller's Stream, and
                // not to FOutputStream. The signed payload hash is the empty-data hash because a
                // GET has no body.
                prepareHTTPRequest("GET", BucketName, Key, "", "", "", getEmptyDataV4SigHash(), Headers, FUseVersion4Signatures, ProxyStream);
            }
            finally
            {
                Object[] headersRef = {Headers};
                SBUtils.freeAndNil(headersRef);
                Headers = (TElStringList) headersRef[0];
            }

            // An opening report with size -1 and position 0, made before any byte arrives.
            reportProgress(_progress_copy, TSBDataStorageOperation.dsoRead, -1, 0);
            Prefix = getHTTPPrefix();

            int statusCode;
            try
            {
                statusCode = FHTTPClient.get(composeResourceURL(Prefix, BucketName, Key, ""));
            }
            finally
            {
                finalizeHTTPRequest();
            }
            // 206 is accepted alongside 200 because ranged requests answer with partial content.
            if (statusCode != 200 && statusCode != 206)
                raiseServerError(statusCode);
        }
        finally
        {
            Object[] streamRef = {ProxyStream};
            SBUtils.freeAndNil(streamRef);
            ProxyStream = (TElStream) streamRef[0];
        }

        // An empty body never triggers handleProxyAfterWrite, so this reports 0 of 0 instead.
        if (FHTTPClient.getContentLength() == 0)
        {
            reportProgress(_progress_copy, TSBDataStorageOperation.dsoRead, 0, 0);
        }

        // This is the total size of Stream, not only the bytes added by this call. Content-Range,
        // when present below, overrides it.
        ReadSize[0] = SBStreams.streamSize(Stream);
        Headers = new TElStringList();
        try
        {
            for (int _Counter1 = 0, _stop1 = FAWSHeaders.getCount() - 1; _Counter1 <= _stop1; _Counter1++)
            {
                // Position 12 is the first character after the 11-character "x-amz-meta-". For
                // example, "x-amz-meta-color: red" becomes "color: red" and is stored as
                // "color=red".
                if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(_Counter1),  "x-amz-meta-"))
                {
                    String tempVar = SBStrUtils.stringSubstring(FAWSHeaders.getString(_Counter1),  12);
                    String[] tempVar1 = new String[]{""};
                    String[] tempVar2 = new String[]{""};
                    if (SBStrUtils.stringSplitPV(tempVar, tempVar1, tempVar2, ':'))
                    {
                        Headers.add(SBStrUtils.stringTrim(tempVar1[0]) + "=" + SBStrUtils.stringTrim(tempVar2[0]));
                    }
                }
            }

            // Metadata goes into the params list when one was given. Otherwise it goes into the
            // object's list, and only if that list exists.
            if (Params == null || Params.getMetadata() == null)
            {
                if ((DSObject != null) && ((TElAWSS3DataStorageObject) DSObject).getMetadata() != null)
                {
                    ((TElAWSS3DataStorageObject) DSObject).getMetadata().clear();
                    ((TElAWSS3DataStorageObject) DSObject).getMetadata().assign(Headers);
                }
            }
            else
            {
                Params.getMetadata().clear();
                Params.getMetadata().assign(Headers);
            }
        }
        finally
        {
            Object[] headersRef = {Headers};
            SBUtils.freeAndNil(headersRef);
            Headers = (TElStringList) headersRef[0];
        }

        String ContentType = "";
        String ContentDisposition = "";
        String ContentEncoding = "";
        String ETag = "";
        for (int _Counter2 = 0, _stop2 = FHTTPClient.getResponseHeaders().getCount() - 1; _Counter2 <= _stop2; _Counter2++)
        {
            String tempVar = FHTTPClient.getResponseHeaders().getString(_Counter2);
            String[] tempVar3 = new String[]{""};
            String[] tempVar4 = new String[]{""};
            // Header values are trimmed, and names are matched with compareStr against the exact
            // spellings shown below.
            if (SBStrUtils.stringSplitPV(tempVar, tempVar3, tempVar4, ':'))
            {
                String Name = SBStrUtils.stringTrim(tempVar3[0]);
                String Val = SBStrUtils.stringTrim(tempVar4[0]);
                if (SBStrUtils.compareStr(Name, "Content-Range") == 0)
                {
                    // Value has the form "bytes first-last/total"; the read size is last - first + 1
                    String sbstrTemp1 = SBStrUtils.stringSubstring(Val, SBStrUtils.stringIndexOf(Val, ' ') + 1);
                    int spacePos = SBStrUtils.stringIndexOf(sbstrTemp1, '-');
                    // For "bytes 100-149/1000" the text after the space is "100-149/1000". The
                    // dash is at position 4, giving first = 100; the rest "149/1000" gives last =
                    // 149, so ReadSize becomes 149 - 100 + 1 = 50.
                    long headOffset = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(sbstrTemp1, 1, spacePos - 1), -1);
                    String sbstrTemp2 = SBStrUtils.stringSubstring(sbstrTemp1, spacePos + 1, (sbstrTemp1 == null ? 0 : sbstrTemp1.length()) - spacePos);
                    spacePos = SBStrUtils.stringIndexOf(sbstrTemp2, '/');
                    long headLength = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(sbstrTemp2, 1, spacePos - 1), -1);
                    String fileLength = SBStrUtils.stringSubstring(sbstrTemp2, spacePos + 1, (sbstrTemp2 == null ? 0 : sbstrTemp2.length()) - spacePos);
                    ReadSize[0] = headLength - headOffset + 1;
                }
                else if (SBStrUtils.compareStr(Name, "Content-Type") == 0)
                {
                    ContentType = Val;
                }
                else if (SBStrUtils.compareStr(Name, "Content-Disposition") == 0)
                {
                    ContentDisposition = Val;
                }
                else if (SBStrUtils.compareStr(Name, "Content-Encoding") == 0)
                {
                    ContentEncoding = Val;
                }
                else if (SBStrUtils.compareStr(Name, "ETag") == 0)
                {
                    ETag = Val;
                }
            }
        }

        // Fields missing from the response are stored as empty strings, which overwrites earlier
        // values.
        if (Params == null)
        {
            if (DSObject != null)
            {
                ((TElAWSS3DataStorageObject) DSObject).FContentType = ContentType;
                ((TElAWSS3DataStorageObject) DSObject).FContentDisposition = ContentDisposition;
                ((TElAWSS3DataStorageObject) DSObject).FContentEncoding = ContentEncoding;
                ((TElAWSS3DataStorageObject) DSObject).FETag = ETag;
            }
        }
        else
        {
            Params.setObjContentType(ContentType);
            Params.setObjContentDisposition(ContentDisposition);
            Params.setObjContentEncoding(ContentEncoding);
            Params.setObjETag(ETag);
        }

        dsFinishOperation(TSBDataStorageOperation.dsoRead);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (Stream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  Stream);
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Read: " + SBStrUtils.intToStr(ReadSize[0]));
        }
    }

    /**
     * A whole-object read: -1 for both offset and size means dsRawReadBlock sends no Range header.
     * The size it reports is dropped.
     */
    @Override
    protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject DSObject, TObject ReadParams, TSBDataStorageProgressFunc _progress)
    {
        long[] _zero_ = new long[]{0};
        long readSize = _zero_[0];
        TSBDataStorageProgressFunc _progress_copy;

        _progress_copy = new TSBDataStorageProgressFunc();
        _progress.fpcDeepCopy(_progress_copy);

        dsRawReadBlock(-1, -1, Stream, _zero_, DSObject, ReadParams, _progress_copy);
        readSize = _zero_[0];
    }

    // Builds the key name used for a copy of an object
    public static final String getNextKeyName(AWSDataStorageVars374 ds, String key, int nextCopyIndex)
    {
        String result = "";
        // Index 0 gives "a.txt.copy", and index 2 gives "a.txt.copy.2".
        if (nextCopyIndex != 0)
        {
            result = key + ".copy." + SBStrUtils.intToStr(nextCopyIndex);
        }
        else
        {
            result = key + ".copy";
        }

        return result;
    }

  /**
   * Security metadata cannot be set alone; the call always throws 129026.
   */
  @Override
  protected void dsSetSecMetadata(byte[] metadata, TElCustomDataStorageObject obj, TObject args)
  {
    throw new EElAWSS3DataStorageError(129026, "Unsupported operation");
  }

  /**
   * Server-side copy: a PUT to the destination with an x-amz-copy-source header. Without copy
   * params, the copy stays in the source bucket under the first free key from getNextKeyName. With
   * params, source and destination come from them. A 200 status whose body is not a
   * CopyObjectResult still fails. The new object is then described by a further request through
   * acquireObject.
   */
  @Override
  protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject obj, TObject args, byte[] secMetadata, boolean dstKeepMetadata, TSBDataStorageProgressFunc progressFunc)
  {
    Object result = null;

      String srcBucketName = "";
      String srcKey = "";
      String bucketName = "";
      String key = "";
      String encodedKey = "";
      TElAWSS3ObjectCopyParams ocp = null;
      TElAWSS3DataStorageObject srcObject = null;
      TElStringList rawReply = null;
      String s = "";
      String[] s2 = { "" };
      String[] s3 = { "" };
      int dli = 0;
      AWSDataStorageVars374 nestedVars = new AWSDataStorageVars374();
      boolean keyIsFree = false;
      // value-parameter copy of the progress callback
      progressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());

    // Separate security metadata is refused in embedded mode (129027), as in dsRawWriteObject.
    if (FEmbeddedMetadataMode && (secMetadata != null ? secMetadata.length : 0) > 0)
    {
      throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    dsStartOperation(TSBDataStorageOperation.dsoCopy);

    if (!(args instanceof TElAWSS3ObjectCopyParams))
    {
      if (!(obj instanceof TElAWSS3DataStorageObject))
      {
        throw new EElAWSS3DataStorageError(129030, "Bad parameters");
      }
      srcObject = ((TElAWSS3DataStorageObject)obj);
      srcBucketName = srcObject.getBucketName();
      srcKey = srcObject.getKey();
      bucketName = srcBucketName;
      // pick the first key name that is not taken yet in the same bucket
      int i = 0;
      for(;;)
      {
        key = getNextKeyName(nestedVars, srcKey, i);
        keyIsFree = !objectExists(bucketName, key);
        if (keyIsFree)
        {
          break;
        }
        i++;
      }
    }
    else
    {
      ocp = ((TElAWSS3ObjectCopyParams)args);
      srcBucketName = ocp.getBucketName();
      srcKey = ocp.getKey();
      bucketName = ocp.getDestBucketName();
      key = ocp.getDestKey();
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SourceBucket: " + srcBucketName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SourceKey: " + srcKey);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "DestBucket: " + bucketName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "DestKey: " + key);
    }

    // Only the destination key is checked for length; the source key is sent as stored.
    validateKeyName(key);

    encodedKey = encodeKey(key);
    srcKey = encodeKey(srcKey);

    TElStringList rawHeaders = new TElStringList();
    try
    {
      s = "";
      // encodeKey starts with "/", so bucket "b" with key "x" gives "x-amz-copy-source: /b/x".
      rawHeaders.add("x-amz-copy-source: /" + srcBucketName + srcKey);
      // REPLACE makes the server take the metadata headers added below. COPY keeps the source
      // metadata, and the metadata block below is then skipped.
      if (!dstKeepMetadata)
      {
        rawHeaders.add("x-amz-metadata-directive: REPLACE");
      }
      else
      {
        rawHeaders.add("x-amz-metadata-directive: COPY");
      }
      if (ocp == null)
      {
        s = "";
      }
      else
      {
        // Ordinal 0 adds no condition. Ordinals 1 and 2 send the date as an XML string, and
        // ordinals 3 and 4 send the ETag.
        switch (ocp.getCondition().fpcOrdinal())
        {
          case 0:
            break;
          case 1:
            s = SBXMLUtils.dateTimeToXMLString(ocp.getDateTime());
            rawHeaders.add("x-amz-copy-source-if-modified-since: " + s);
            break;
          case 2:
            s = SBXMLUtils.dateTimeToXMLString(ocp.getDateTime());
            rawHeaders.add("x-amz-copy-source-if-unmodified-since: " + s);
            break;
          case 3:
            rawHeaders.add("x-amz-copy-source-if-match: " + ocp.getETag());
            break;
          case 4:
            rawHeaders.add("x-amz-copy-source-if-none-match: " + ocp.getETag());
            break;
        }
        if ((ocp.getStorageClass() != null ? ocp.getStorageClass().length() : 0) > 0)
        {
          rawHeaders.add("x-amz-storage-class: " + ocp.getStorageClass());
        }
        if (ocp.getHeaders() != null)
        {
          dli = -1;
          int last = ocp.getHeaders().getCount() - 1;
          if (last >= 0)
          {
            // The do-while runs from index 0 to last and copies each caller header after the
            // generated ones.
            do
            {
              dli++;
              rawHeaders.add(ocp.getHeaders().getString(dli));
            }
            while (!(last <= dli));
          }
        }
      }

      // New metadata is sent only when it replaces the old metadata and embedded mode is off.
      if (!dstKeepMetadata && !FEmbeddedMetadataMode)
      {
        if ((secMetadata != null ? secMetadata.length : 0) > 0)
        {
          s = "x-amz-meta-" + FSecMetadataID + ": " + SBEncoding.base64EncodeArray(secMetadata, false);
          rawHeaders.add(s);
        }

        if (ocp == null)
        {
          if (obj == null)
          {
            rawReply = null;
          }
          else
          {
            // Without params, the copy reuses the plain metadata held by the source object.
            rawReply = srcObject.getMetadata();
          }
        }
        else
        {
          rawReply = ocp.getMetadata();
        }
        if (rawReply != null)
        {
          dli = -1;
          int last = rawReply.getCount() - 1;
          if (last >= 0)
          {
            do
            {
              dli++;
              s = rawReply.getString(dli);
              // Only entries that split into a name and a value become x-amz-meta- headers.
              if (SBStrUtils.stringSplitPV(s, s2, s3))
              {
                s = "x-amz-meta-" + s2[0] + ": " + s3[0];
                rawHeaders.add(s);
              }
            }
            while (!(last <= dli));
          }
        }
      }

      byte[] emptyHash = getEmptyDataV4SigHash();
      // The copy request has no body, so the empty-data hash is signed.
      prepareHTTPRequest("PUT", bucketName, encodedKey, "", "", "", emptyHash, rawHeaders, FUseVersion4Signatures, null);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] { rawHeaders });
    }
    String fullURL = getHTTPPrefix();
    int status;
    try
    {
      // The new empty memory stream is sent as the request body; the response body lands in
      // FOutputStream, which was chosen in prepareHTTPRequest.
      TElMemoryStream responseStream = new TElMemoryStream();
      try
      {
        status = FHTTPClient.put(composeResourceURL(fullURL, bucketName, encodedKey, ""), responseStream, false);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] { responseStream });
      }
    }
    finally
    {
      finalizeHTTPRequest();
    }

    if (status != 200)
    {
      raiseServerError(status);
    }

    // The output values are discarded. The call throws 129038 for an Error body and 129035 for any
    // other root than CopyObjectResult.
    processCopyResponse(FOutputStream, new int[] { 0 }, new String[] { "" }, new String[] { "" }, new String[] { "" });

    // Issues another HEAD or ranged GET to describe the new object, using the undecoded key.
    result = acquireObject(bucketName, key);

    dsFinishOperation(TSBDataStorageOperation.dsoCopy);
    return ((TElAWSS3DataStorageObject)result);
  }

  /**
   * Fetches the object's headers through getObjectInfo and returns the base64-decoded value of the
   * first metadata entry named FSecMetadataID. If there is no such entry it returns true with an
   * empty array; it returns false only when an error was swallowed. Embedded mode is refused with
   * 129027.
   */
  @Override
  protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject args, byte[][] secMetadata)
  {
    boolean result = false;

      String bucketName = "";
      String key = "";
      TElStringList headerList = null;
      byte[] emptyData = null;
      String[] t = { "" };
      String[] bt = { "" };
      String[] ft = { "" };
      Date[] tm = { null };
      long[] size = { 0L };
      int dli = 0;
      String[] scls = { "" };

    emptyData = SBUtils.emptyArray();
    byte[][] fd = { emptyData };

    if (FEmbeddedMetadataMode)
    {
      throw new EElAWSS3DataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
    }
    dsStartOperation(TSBDataStorageOperation.dsoReadInfo);

    // An object of the AWS type takes precedence. Otherwise args must be TElAWSS3BaseParams, or
    // 129030 is thrown.
    if (!(obj instanceof TElAWSS3DataStorageObject))
    {
      if (!(args instanceof TElAWSS3BaseParams))
      {
        throw new EElAWSS3DataStorageError(129030, "Bad parameters");
      }
      bucketName = ((TElAWSS3BaseParams)args).getBucketName();
      key = ((TElAWSS3BaseParams)args).getKey();
    }
    else
    {
      bucketName = ((TElAWSS3DataStorageObject)obj).getBucketName();
      key = ((TElAWSS3DataStorageObject)obj).getKey();
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "BucketName: " + bucketName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "Key: " + key);
    }

    result = true;
    // Starts as the empty array, so "no entry found" and "empty metadata" both return empty.
    secMetadata[0] = emptyData;
    try
    {
      headerList = new TElStringList();
      try
      {
        // t, bt and ft serve first as outputs of getObjectInfo and are then reused as scratch
        // slots for splitting entries.
        getObjectInfo(bucketName, key, null, headerList, t, bt, ft, scls, tm, size, fd);
        dli = -1;
        int last = headerList.getCount() - 1;
        if (last >= 0)
        {
          do
          {
            dli++;
            t[0] = headerList.getString(dli);
            // getObjectInfo produced entries of the form "name=value". The name must equal
            // FSecMetadataID exactly.
            if (SBStrUtils.stringSplitPV(t[0], bt, ft) && SBStrUtils.compareStr(bt[0], FSecMetadataID) == 0)
            {
              secMetadata[0] = SBEncoding.base64DecodeArray(ft[0]);
              break;
            }
          }
          while (!(last <= dli));
        }

      }
      finally
      {
        SBUtils.freeAndNil(new Object[] { headerList });
      }

    }
    catch (Exception e)
    {
      // The default handler decides whether to rethrow. If it does not, the operation still
      // finishes and reports false.
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      {
        throw e;
      }
      result = false;
    }
    dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "SecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", secMetadata[0], 0, secMetadata[0] != null ? secMetadata[0].length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawCopyObject", "Result: " + SBUtils.sbBoolToStr(result));
    }

    return result;
  }

// CustomDataStorage overridable methods

@Override
protected TElCustomDataStorageObject dsAcquireObject(TObject aParams) 
{
// Creates a TElAWSS3DataStorageObject for the bucket and key in aParams and fills it from one
// getObjectInfo request. If that request fails and the handler swallows the error, the object is
// still returned with only its bucket and key set.
TElCustomDataStorageObject Result;
int i;
int c;
TElStringList l;
byte[] secmetadata;
Object[] os;

String fn;
String fk;
// Returned values
String[] fContentType;
String[] fContentDisposition;
String[] fContentEncoding;
String[] fETag;
byte[][] fPlainSecMetadata;
Date[] fLastModified;
long[] fSize;

secmetadata = SBUtils.emptyArray();

	dsStartOperation(TSBDataStorageOperation.dsoReadInfo);

	// Without TElAWSS3BaseParams there is no bucket and key to look up, so 129030 is thrown.
	if ((aParams == null) || !(aParams instanceof TElAWSS3BaseParams))
		throw new EElAWSS3DataStorageError(129030, "Bad parameters");


	Result = new TElAWSS3DataStorageObject(this, ((TElAWSS3BaseParams)aParams).getBucketName(), ((TElAWSS3BaseParams)aParams).getKey());

	l = new TElStringList();
	try
	{
		try
		{
			fn = ((TElAWSS3BaseParams)aParams).getBucketName();
			fk = ((TElAWSS3BaseParams)aParams).getKey();
			// Initialize output parameters for getObjectInfo
			fContentType = new String[]{""};
			fContentDisposition = new String[]{""};
			fContentEncoding = new String[]{""};
			fETag = new String[]{""};
			fLastModified = new Date[]{null};
			fSize = new long[]{0L};
			fPlainSecMetadata = new byte[][]{secmetadata};

			// Any headers in the params are sent with the info request.
			getObjectInfo(fn, fk, ((TElAWSS3BaseParams)aParams).getHeaders(),  l, fContentType, fContentDisposition, fContentEncoding,
				fETag, fLastModified, fSize, fPlainSecMetadata);
			secmetadata = fPlainSecMetadata[0];
		
			// Loading values obtained from getObjectInfo

			((TElAWSS3DataStorageObject)Result).FContentType = fContentType[0];
			((TElAWSS3DataStorageObject)Result).FContentDisposition = fContentDisposition[0];
			((TElAWSS3DataStorageObject)Result).FContentEncoding = fContentEncoding[0];
			((TElAWSS3DataStorageObject)Result).FETag = fETag[0];
			((TElAWSS3DataStorageObject)Result).FLastModified = fLastModified[0];
			((TElAWSS3DataStorageObject)Result).FMetadata.assign( l);
			((TElAWSS3DataStorageObject)Result).FSize = fSize[0];
			((TElAWSS3DataStorageObject)Result).FPlainSecMetadata = SBBufferUtils.cloneArray( secmetadata);
			// The object counts as secured when security metadata came back, or when any plain
			// metadata entry starts with FSecMetadataID.
			if ((secmetadata == null ? 0 : secmetadata.length) > 0)
				((TElAWSS3DataStorageObject)Result).FSecured = true;
			// The object is secured if any metadata name starts with the secure metadata prefix
			for(i = 0, c = l.getCount() - 1; i <= c; i++)
			{
				if (SBStrUtils.stringStartsWith(l.getString(i), FSecMetadataID))
				{
					((TElAWSS3DataStorageObject)Result).FSecured = true;
					break;
				}	
			}
		}
		catch(Exception ee)
		{
			// A swallowed error leaves Result partly filled and still returned, and the operation
			// is still finished.
			if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
        		throw ee;
		}

	}
	finally
	{
		os = new Object[]{l};
		SBUtils.freeAndNil(os);
		l = (TElStringList) os[0];
	}

	dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);

	return Result;
}

/**
 * Frees the object, after checking that it is of the AWS type (otherwise 129030). Params[0]
 * receives whatever freeAndNil leaves in the slot.
 */
@Override
protected void dsReleaseObject(TElCustomDataStorageObject[] Params, TObject aInfo) 
{
Object[] o;

	if (!(Params[0] instanceof TElAWSS3DataStorageObject))
		throw new EElAWSS3DataStorageError(129030, "Bad parameters");

	o = new Object[]{Params[0]};
	SBUtils.freeAndNil(o);
	Params[0] = (TElCustomDataStorageObject) o[0];
}

/**
 * Deletes one object with a DELETE request. TElAWSS3BaseParams take precedence over the object.
 * Only 204 counts as success, and after success any object in Obj[0] is freed even when params
 * chose the target.
 */
@Override
protected void dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject aParams) 
{
Object[] o;
int sc;
String fk;
String fn;
String httpPrefix;
TElStringList h;

	dsStartOperation(TSBDataStorageOperation.dsoDelete);

	h = null;
	if ((aParams instanceof TElAWSS3BaseParams))
	{
		fn = ((TElAWSS3BaseParams)aParams).getBucketName();
		fk = encodeKey(((TElAWSS3BaseParams)aParams).getKey());
		h = ((TElAWSS3BaseParams)aParams).getHeaders();
	}
	else
	{
		if (!(Obj[0] instanceof TElAWSS3DataStorageObject))
			throw new EElAWSS3DataStorageError(129030, "Bad parameters");
		fk = encodeKey(((TElAWSS3DataStorageObject)Obj[0]).getKey());
		fn = ((TElAWSS3DataStorageObject)Obj[0]).getBucketName();
	}

	// Headers are taken only from params; the object path sends none.
	prepareHTTPRequest("DELETE", fn, fk, "", "", "", getEmptyDataV4SigHash(), h, FUseVersion4Signatures, null);
	httpPrefix = getHTTPPrefix();
	try
	{
		sc = FHTTPClient.delete(composeResourceURL(httpPrefix, fn, fk, ""));
	}
	finally
	{
		finalizeHTTPRequest();
	}

	if (sc != 204)
		raiseServerError(sc);

	dsFinishOperation(TSBDataStorageOperation.dsoDelete);

	if (Obj[0] != null)
	{
		o = new Object[]{Obj[0]};
		SBUtils.freeAndNil(o);
		Obj[0] = (TElCustomDataStorageObject) o[0];
	}

}

/**
 * A null query lists every bucket and every object in each. A TElAWSS3ObjectListParams lists one
 * bucket with its prefix, delimiter, key limit and marker; any other type throws 129030. Objects
 * are appended to List.
 */
@Override
protected void dsList(TObject aQuery, TElDataStorageObjectList List) 
{
int i, c;
TElStringList buckets;
String prefix;
String delim;
TElStringList prf;
boolean flistall;
int max_keys;
int obj_count;
TSBString fLastMarker_ = new TSBString();
String fn;

dsStartOperation(TSBDataStorageOperation.dsoList);

TSBString.assign("").fpcDeepCopy(fLastMarker_);
buckets = new TElStringList();
try
{
	if (aQuery == null)
	{
		// Needs one extra request to get the bucket names before any listing.
		listBuckets(buckets,  null);
		prefix = "";
		delim = "";
		prf = null;
		max_keys = -1;
		flistall = true;
	}
	else
	{
		if (!(aQuery instanceof TElAWSS3ObjectListParams))
			throw new EElAWSS3DataStorageError(129030, "Bad parameters");

		buckets.add(((TElAWSS3ObjectListParams)aQuery).getBucketName());
		prefix = ((TElAWSS3ObjectListParams)aQuery).getPrefix();
		delim = ((TElAWSS3ObjectListParams)aQuery).getDelimiter();
		max_keys = ((TElAWSS3ObjectListParams)aQuery).getMaxKeys();
		prf = ((TElAWSS3ObjectListParams)aQuery).getPrefixes();
		flistall = ((TElAWSS3ObjectListParams)aQuery).FListAll;
		// The marker from the query resumes an earlier listing. After each bucket it is written
		// back to the query.
		TSBString.assign(((TElAWSS3ObjectListParams)aQuery).FLastMarker).fpcDeepCopy(fLastMarker_);
	}

	obj_count = max_keys;
	for(i = 0, c = buckets.getCount() - 1; i <= c; i++)
	{
		fn = buckets.getString(i);
		// Errors raise immediately. The shared marker slot carries the next position out of
		// internalList.
		internalList(fn, List, prf, null, prefix, delim, obj_count, flistall, true, false, fLastMarker_);
		if (aQuery instanceof TElAWSS3ObjectListParams)
			((TElAWSS3ObjectListParams)aQuery).FLastMarker = TSBString.assign(fLastMarker_);
		// Stop once the requested number of keys has been collected
		if (max_keys > 0)
		{
			// With max_keys 100 and 60 objects already in List, the next bucket may return 40.
			// Because the count is taken from List, objects already in the list before the call
			// also count.
			obj_count = max_keys - List.getCount();
			if (obj_count <= 0)
				break;
		}
	}

}
finally
{
	Object[] o = {buckets};
	SBUtils.freeAndNil(o);
	buckets = (TElStringList) o[0];
}

dsFinishOperation(TSBDataStorageOperation.dsoList);

}

    /**
     * Fills the out parameters from one HEAD, or from a GET of byte 0 only when HEAD requests are
     * off. The metadata comes from the x-amz-meta- headers, and the other fields from the standard
     * response headers. In embedded mode no request is made here; security metadata comes from
     * dsGetEmbSecMetadata instead. Each out parameter is reset first, so missing headers leave "",
     * -1 or the current time.
     */
    protected final void getObjectInfo(String aBucketName, String aKey, TElStringList aHeaders, TElStringList aMetadata, String[] aContentType, String[] aContentDisposition, String[] aContentEncoding, String[] aETag, java.util.Date[] aLastModified, long[] aSize, byte[][] aPlainSecMetadata)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "BucketName: " + aBucketName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "Key: " + aKey);
            if (aHeaders != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "Headers:");
                int i = -1;
                int stop = aHeaders.getCount() - 1;
                if (stop >= 0)
                {
                    do
                    {
                        i++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", aHeaders.getString(i));
                    }
                    while (!(i == stop));
                }
            }

        }

        // Cleared first, so outside embedded mode the returned security metadata is always empty.
        aPlainSecMetadata[0] = SBUtils.emptyArray();
        // The encoded key is used both in the signed resource and in the URL.
        String LEscapedKey = encodeKey(aKey);
        if (!(FEmbeddedMetadataMode))
        {
            String LRange = "";
            TElStringList LHeaders = new TElStringList();
            try
            {
                // Caller headers go into a private list, so the added Range line never reaches the
                // caller's list.
                if (aHeaders != null)
                {
                    int i = -1;
                    int stop = aHeaders.getCount() - 1;
                    if (stop >= 0)
                    {
                        do
                        {
                            i++;
                            LHeaders.add(aHeaders.getString(i));
                        }
                        while (!(i == stop));
                    }

                }

                // Without HEAD requests, a GET for the first byte only is used to obtain the headers
                if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                {
                    // A single-byte range keeps the GET cheap while still returning all response
                    // headers.
                    LRange = "Range: " + "bytes=0-0";
                    LHeaders.add(LRange);
                    prepareHTTPRequest("GET", aBucketName, LEscapedKey, "", "", "", getEmptyDataV4SigHash(), LHeaders, FUseVersion4Signatures, null);
                }
                else
                    prepareHTTPRequest("HEAD", aBucketName, LEscapedKey, "", "", "", getEmptyDataV4SigHash(), LHeaders, FUseVersion4Signatures, null);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{LHeaders});
            }

            String LHTTPPrefix = getHTTPPrefix();
            int LResultCode = 0;
            try
            {
                if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                    LResultCode = FHTTPClient.get(composeResourceURL(LHTTPPrefix, aBucketName, LEscapedKey, ""));
                else
                    LResultCode = FHTTPClient.head(composeResourceURL(LHTTPPrefix, aBucketName, LEscapedKey, ""));
            }
            finally
            {
                finalizeHTTPRequest();
            }

            // 416 is accepted as objectExists accepts it. Any other status outside 200 and 206
            // throws through raiseServerError.
            if ((LResultCode != 200) && (LResultCode != 206) && (LResultCode != 416))
                raiseServerError(LResultCode);
        }
        else
        {
            byte[] LPlainSecMetadata = SBUtils.emptyArray();
            // A read-params object carries bucket, key and headers into dsGetEmbSecMetadata, with
            // no condition set.
            TElAWSS3ObjectReadParams LParams = new TElAWSS3ObjectReadParams(aBucketName, aKey, TSBAWSS3ReadObjectCondition.awsrNone, new java.util.Date(), "", aHeaders, null);
            try
            {
                byte[][] LPlainSecMetadataRef = new byte[][]{LPlainSecMetadata};
                dsGetEmbSecMetadata(null, LParams, LPlainSecMetadataRef);
                LPlainSecMetadata = LPlainSecMetadataRef[0];
                // The result is copied, and only when it is not empty, so aPlainSecMetadata stays
                // empty otherwise.
                if ((LPlainSecMetadata != null ? LPlainSecMetadata.length : 0) > 0)
                    aPlainSecMetadata[0] = SBBufferUtils.cloneArray(LPlainSecMetadata);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{LParams});
            }

        }

        // aMetadata is cleared first. FAWSHeaders holds the x-amz- headers of the most recently
        // finalized request.
        aMetadata.clear();
        int i = -1;
        int stop = FAWSHeaders.getCount() - 1;
        if (stop >= 0)
        {
            do
            {
                i++;
                if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(i), "x-amz-meta-"))
                {
                    // Position 12 skips the 11-character "x-amz-meta-", so "x-amz-meta-a: 1" is
                    // stored as "a=1".
                    String LTemp = SBStrUtils.stringSubstring(FAWSHeaders.getString(i), 12);
                    String[] LKeyRef = new String[]{""};
                    String[] LValueRef = new String[]{""};
                    if (SBStrUtils.stringSplitPV(LTemp, LKeyRef, LValueRef, ':'))
                    {
                        String LKey = SBStrUtils.stringTrim(LKeyRef[0]);
                        String LValue = SBStrUtils.stringTrim(LValueRef[0]);
                        aMetadata.add("" + LKey + "=" + LValue);
                    }

                }

            }
            while (!(i == stop));
        }

        aContentType[0] = "";
        aContentDisposition[0] = "";
        aContentEncoding[0] = "";
        // Stays at the current time when no Last-Modified header arrives. aSize stays -1 without a
        // Content-Length header.
        aLastModified[0] = new java.util.Date();
        aETag[0] = "";
        aSize[0] = -1;
        int i1 = -1;
        int stop1 = FHTTPClient.getResponseHeaders().getCount() - 1;
        if (stop1 >= 0)
        {
            do
            {
                i1++;
                String LTemp = FHTTPClient.getResponseHeaders().getString(i1);
                String[] LKeyRef = new String[]{""};
                String[] LValueRef = new String[]{""};
                if (SBStrUtils.stringSplitPV(LTemp, LKeyRef, LValueRef, ':'))
                {
                    String LKey = SBStrUtils.stringTrim(LKeyRef[0]);
                    String LValue = SBStrUtils.stringTrim(LValueRef[0]);
                    // Names are compared after trimming. A Content-Length that does not parse
                    // gives -1, and Last-Modified is read as HTTP time.
                    if (SBStrUtils.compareStr(LKey, "Content-Type") == 0)
                        aContentType[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Content-Disposition") == 0)
                        aContentDisposition[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Content-Encoding") == 0)
                        aContentEncoding[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Content-Length") == 0)
                        aSize[0] = SBStrUtils.strToInt64Def(LValue, -1L);
                    else if (SBStrUtils.compareStr(LKey, "ETag") == 0)
                        aETag[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Last-Modified") == 0)
                        aLastModified[0] = TElHTTPUtils.httpTimeToDateTime(LValue);
                }

            }
            while (!(i1 == stop1));
        }

        // A ranged GET reports the length of the range, not of the object
        if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
            aSize[0] = -1;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (aMetadata != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "Metadata:");
                int i2 = -1;
                int stop2 = aMetadata.getCount() - 1;
                if (stop2 >= 0)
                {
                    do
                    {
                        i2++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", aMetadata.getString(i2));
                    }
                    while (!(i2 == stop2));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ContentType: " + aContentType[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ContentDisposition: " + aContentDisposition[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ContentEncoding: " + aContentEncoding[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ETag: " + aETag[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "LastModified: " + SBDateUtils.dateTimeToString(aLastModified[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "Size: " + SBStrUtils.intToStr(aSize[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "PlainSecMetadata:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", aPlainSecMetadata[0], 0, aPlainSecMetadata[0] != null ? aPlainSecMetadata[0].length : 0);
        }

    }

    /**
     * Shortcut that sends no extra headers; the returned object is owned by the caller.
     */
    public final TElAWSS3DataStorageObject acquireObject(String aBucketName, String aKey)
    {
        TElAWSS3DataStorageObject result = null;
        result = acquireObject(aBucketName, aKey, null);
        return result;
    }

    /**
     * Wraps bucket, key and headers in temporary params, asks dsAcquireObject, and frees the
     * params on success or failure.
     */
    public final TElAWSS3DataStorageObject acquireObject(String aBucketName, String aKey, TElStringList aHeaders)
    {
        TElAWSS3DataStorageObject result = null;
        TElAWSS3BaseParams LParams = new TElAWSS3BaseParams(aBucketName, aKey, aHeaders);
        try
        {
            result = (TElAWSS3DataStorageObject)(dsAcquireObject(LParams));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

        return result;
    }

    /**
     * Uses only the bucket's name. No bucket state is read besides that.
     */
    public final TElAWSS3DataStorageObject acquireObject(TElAWSS3DataStorageBucket aBucket, String aKey)
    {
        TElAWSS3DataStorageObject result = null;
        result = acquireObject(aBucket.getName(), aKey, null);
        return result;
    }

    public final void list(String aBucketName, TElDataStorageObjectList aList)
    {
        list(aBucketName, aList, null);
    }

    public final void list(String aBucketName, TElDataStorageObjectList aList, TElStringList aHeaders)
    {
        // A key limit of -1 means no limit. No marker is given, so the listing starts from the
        // first key.
        TElAWSS3ObjectListParams LParams = new TElAWSS3ObjectListParams(aBucketName, "", "", "", -1, null, null);
        try
        {
            dsList(LParams, aList);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

    }

    public final void list(TElAWSS3DataStorageBucket aBucket, TElDataStorageObjectList aList)
    {
        list(aBucket.getName(), aList);
    }

    public final void list(String aBucketName, TElDataStorageObjectList aList, String aPrefix, String aDelimiter, int aMaxKeys, TElStringList aPrefixes, TElStringList aHeaders)
    {
        // Passes the prefix, delimiter, key limit, prefix list and headers through to dsList,
        // starting with no marker.
        TElAWSS3ObjectListParams LParams = new TElAWSS3ObjectListParams(aBucketName, "", aPrefix, aDelimiter, aMaxKeys, aPrefixes, aHeaders);
        try
        {
            dsList(LParams, aList);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

    }

    public final String[] list(String aBucketName)
    {
        String[] result = new String[0];
        result = list(aBucketName, (TElStringList)(null));
        return result;
    }

    public final String[] list(TElAWSS3DataStorageBucket aBucket)
    {
        String[] result = new String[0];
        result = list(aBucket.getName(), (TElStringList)(null));
        return result;
    }

    /**
     * Lists into a temporary object list and returns only the names, in listing order; the objects
     * are freed afterwards.
     */
    public final String[] list(String aBucketName, TElStringList aHeaders)
    {
        String[] result = new String[0];
        TElDataStorageObjectList LObjects = new TElDataStorageObjectList();
        try
        {
            list(aBucketName, LObjects, aHeaders);
            result = new String[LObjects.getCount()];
            int i = -1;
            int stop = LObjects.getCount() - 1;
            if (stop >= 0)
            {
                do
                {
                    i++;
                    result[i] = LObjects.getObject(i).getName();
                }
                while (!(i == stop));
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LObjects});
        }

        return result;
    }

    /**
     * The delimiter is empty, so common prefixes are not split out and every matching key is
     * returned up to aMaxKeys.
     */
    public final String[] list(String aBucketName, String aPrefix, int aMaxKeys)
    {
        String[] result = new String[0];
        TElDataStorageObjectList LObjects = new TElDataStorageObjectList();
        try
        {
            list(aBucketName, LObjects, aPrefix, "", aMaxKeys, null, null);
            result = new String[LObjects.getCount()];
            int i = -1;
            int stop = LObjects.getCount() - 1;
            if (stop >= 0)
            {
                do
                {
                    i++;
                    result[i] = LObjects.getObject(i).getName();
                }
                while (!(i == stop));
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LObjects});
        }

        return result;
    }

    /**
     * No request is made: the state only records what to list. Each listNext call then fetches
     * from where the previous one stopped.
     */
    public final TElAWSS3DataStorageListState listInit(String aBucketName)
    {
        TElAWSS3DataStorageListState result = null;
        result = new TElAWSS3DataStorageListState(aBucketName, "", "", null, null);
        return result;
    }

    public final TElAWSS3DataStorageListState listInit(String aBucketName, String aPrefix, String aDelimiter, TElStringList aPrefixes, TElStringList aHeaders)
    {
        TElAWSS3DataStorageListState result = null;
        result = new TElAWSS3DataStorageListState(aBucketName, aPrefix, aDelimiter, aPrefixes, aHeaders);
        return result;
    }

    public final void listNext(TElAWSS3DataStorageListState aState, TElDataStorageObjectList aList)
    {
        listNext(aState, aList, -1);
    }

    /**
     * Fails with 129031 once the state reports completion. The marker returned by this page is
     * stored back into aState, and FExecuted is set.
     */
    public final void listNext(TElAWSS3DataStorageListState aState, TElDataStorageObjectList aList, int aMaxKeys)
    {
        if (aState.completed())
            throw new EElAWSS3DataStorageError(129031, "Listing has been completed by previous calls");
        TElAWSS3ObjectListParams LParams = new TElAWSS3ObjectListParams(aState.FBucketName, "", aState.FPrefix, aState.FDelimiter, aMaxKeys, aState.FPrefixes, aState.FHeaders, aState.FLastMarker);
        try
        {
            dsList(LParams, aList);
            aState.FLastMarker = LParams.FLastMarker;
            aState.FExecuted = true;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

    }

    public final String[] listNext(TElAWSS3DataStorageListState aState)
    {
        String[] result = new String[0];
        result = listNext(aState, -1);
        return result;
    }

    /**
     * Returns only the names; the objects are freed with the temporary list.
     */
    public final String[] listNext(TElAWSS3DataStorageListState aState, int aMaxKeys)
    {
        String[] result = new String[0];
        TElDataStorageObjectList LList = new TElDataStorageObjectList();
        try
        {
            listNext(aState, LList, aMaxKeys);
            result = new String[LList.getCount()];
            int i = -1;
            int stop = result.length - 1;
            if (stop >= 0)
            {
                do
                {
                    i++;
                    result[i] = LList.getObject(i).getName();
                }
                while (!(i == stop));
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LList});
        }

        return result;
    }

    /**
     * Frees the state object. The caller's own reference is not cleared by this.
     */
    public final void listFinal(TSBObject aState)
    {
        Object[] LStateRef = {aState};
        SBUtils.freeAndNil(LStateRef);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1) throws ClassNotFoundException {
        return createObject(bucketName, key1, "", "", null, null, null);
    }

    public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String key1) throws ClassNotFoundException {
        return createObject(bucket.getName(), key1, "", "", null, null, null);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucketName, key1, "", "", null, null, handler);
    }

    public final TElAWSS3DataStorageObject createObject(TElAWSS3DataStorageBucket bucket, String key1, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucket.getName(), key1, "", "", null, null, handler);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, String contentType, String contentDisposition, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucketName, key1, contentType, contentDisposition, "", headers, metadata, handler);
    }

    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, String contentType, String contentDisposition, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(bucketName, key1, contentType, contentDisposition, "", contentLanguage, headers, metadata, handler);
    }

    /**
     * Refuses an existing key with 129032 unless FOverwrite is set. It then writes an empty memory
     * stream and describes the result with one more request, so creating an object costs up to
     * three requests.
     */
    public final TElAWSS3DataStorageObject createObject(String bucketName, String key1, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        TElAWSS3DataStorageObject result;
        if (!FOverwrite && objectExists(bucketName, key1))
            throw new EElAWSS3DataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(bucketName, key1, stream, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata, handler);
            result = acquireObject(bucketName, key1);
        } finally {
            Object[] _stream = new Object[]{(Object)stream};
            SBUtils.freeAndNil(_stream);
            stream = (TElMemoryStream)_stream[0];
        }
        return result;
    }

    public final void deleteObject(String bucketName, String key) {
        deleteObject(bucketName, key, null);
    }

    /**
     * Releases the object after the DELETE succeeds; the caller must not use it afterwards.
     */
    public final void deleteObject(TElAWSS3DataStorageObject object) {
        deleteObject(object.getBucketName(), object.getKey(), null);
        releaseObject(object);
    }

    /**
     * The object slot starts as null, so dsDeleteObject has nothing to free; the params are freed
     * here.
     */
    public final void deleteObject(String bucketName, String key, TElStringList headers) {
        TElCustomDataStorageObject[] deletedObjects;
        deletedObjects = new TElCustomDataStorageObject[]{null};
        TElAWSS3BaseParams objParams = new TElAWSS3BaseParams(bucketName, key, headers);
        try {
            dsDeleteObject(deletedObjects, objParams);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3BaseParams)_objParams[0];
        }
    }

    public final boolean objectExists(String bucketName, String key) {
        return objectExists(bucketName, key, null);
    }

    public final boolean objectExists(TElAWSS3DataStorageObject object) {
        return objectExists(object.getBucketName(), object.getKey(), null);
    }

    /**
     * HEAD, or a GET of byte 0 when HEAD requests are off. 200, 206 and 416 give true, 404 gives
     * false, and any other status throws. For example, a 403 raises instead of returning false.
     */
    public final boolean objectExists(String bucketName, String key, TElStringList headers) {
        boolean result;
        String url;
        String encodedKey = encodeKey(key);
        TElStringList headUp = new TElStringList();
        try {
            result = true;
            if (headers != null) {
                int i = 0;
                int lastIndex = headers.getCount() - 1;
                if (lastIndex >= 0)
                while (true) {
                    headUp.add(headers.getString(i));
                    if (i >= lastIndex)
                        break;
                    i++;
                }
            }
            // Without HEAD requests, a GET for the first byte only stands in for the existence check
            if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests) {
                headUp.add("Range: ".concat("bytes=0-0"));
                prepareHTTPRequest("GET", bucketName, encodedKey, "", "", "", getEmptyDataV4SigHash(), headUp, FUseVersion4Signatures, null);
            } else 
            prepareHTTPRequest("HEAD", bucketName, encodedKey, "", "", "", getEmptyDataV4SigHash(), headUp, FUseVersion4Signatures, null);
        } finally {
            Object[] _headUp = new Object[]{(Object)headUp};
            SBUtils.freeAndNil(_headUp);
            headUp = (TElStringList)_headUp[0];
        }
        url = getHTTPPrefix();
        int lastStatusCode;
        try {
            if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                lastStatusCode = FHTTPClient.get(composeResourceURL(url, bucketName, encodedKey, ""));
            else 
            lastStatusCode = FHTTPClient.head(composeResourceURL(url, bucketName, encodedKey, ""));
        } finally {
            finalizeHTTPRequest();
        }
        // The early return still carries the true set before the request.
        if (lastStatusCode == 200 || lastStatusCode == 206 || lastStatusCode == 416)
            //416 = Requested Range Not Satisfiable
            return result;
        if (lastStatusCode != 404)
            raiseServerError(lastStatusCode);
        result = false;
        return result;
    }

    public final void refreshObject(TElAWSS3DataStorageObject object) {
        refreshObject(object, null);
    }

    /**
     * Refreshes every cached field of the object from one info request. It replaces the metadata,
     * size, ETag and security state that the object held before.
     */
    public final void refreshObject(TElAWSS3DataStorageObject object, TElStringList headers) {
        byte[] secMetadata = SBUtils.emptyArray();
        TElStringList plainMetadata = new TElStringList();
        try {
            String[] contentTypeIn = new String[]{""};
            String[] contentDispositionIn = new String[]{""};
            String[] contentEncodingIn = new String[]{""};
            String[] eTagIn = new String[]{""};
            Date[] lastModifiedIn = new Date[]{null};
            long[] szIn = new long[]{0};
            byte[][] secMetaIn = new byte[][]{secMetadata};
            getObjectInfo(
                object.getBucketName(), object.getKey(), headers, /* out */ plainMetadata, /* out */ contentTypeIn
            , /* out */ contentDispositionIn, /* out */ contentEncodingIn, /* out */ eTagIn, /* out */ lastModifiedIn, /* out */ szIn
            , /* out */ secMetaIn);
            String contentType = contentTypeIn[0];
            String contentDisposition = contentDispositionIn[0];
            String eTag = eTagIn[0];
            String contentEncoding = contentEncodingIn[0];
            Date lastModified = lastModifiedIn[0];
            long size = szIn[0];
            secMetadata = secMetaIn[0];
            object.FContentType = contentType;
            object.FContentDisposition = contentDisposition;
            object.FContentEncoding = contentEncoding;
            object.FETag = eTag;
            object.FLastModified = lastModified;
            object.FMetadata.assign(plainMetadata);
            object.FSize = size;
            object.FPlainSecMetadata = SBBufferUtils.cloneArray(secMetadata);
            // The security flag is only ever set here, never cleared, so an object marked secured
            // before stays secured.
            if ((secMetadata != null ? secMetadata.length : 0) > 0)
                object.FSecured = true;
            // A metadata entry carrying the security metadata ID also marks the object as secured
            int i = 0;
            int lastIndex = plainMetadata.getCount() - 1;
            if (lastIndex >= 0)
            while (true) {
                if (SBStrUtils.stringStartsWith(plainMetadata.getString(i),FSecMetadataID)) {
                    object.FSecured = true;
                    break;
                }
                if (i >= lastIndex)
                    break;
                i++;
            }
        } finally {
            Object[] _plainMetadata = new Object[]{(Object)plainMetadata};
            SBUtils.freeAndNil(_plainMetadata);
            plainMetadata = (TElStringList)_plainMetadata[0];
        }
    }

    public final void writeObject(String bucketName, String key, TElStream stream, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(bucketName, key, stream, "", "", null, null, handler);
    }

    /**
     * The ETag from the upload is copied into the object, so the cached value matches the new
     * content.
     */
    public final void writeObject(TElAWSS3DataStorageObject object, TElStream stream, String contentType, String contentDisposition, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(object.getBucketName(), object.getKey(), stream, contentType, contentDisposition, "", "", headers, metadata, handler, /* out */ etag);
        object.FETag = etag[0];
    }

    public final void writeObject(TElAWSS3DataStorageObject object, TElStream stream, String contentType, String contentDisposition, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(object.getBucketName(), object.getKey(), stream, contentType, contentDisposition, "", contentLanguage, headers, metadata, handler, /* out */ etag);
        object.FETag = etag[0];
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(bucketName, key, stream, contentType, contentDisposition, "", "", headers, metadata, handler);
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(bucketName, key, stream, contentType, contentDisposition, "", contentLanguage, headers, metadata, handler, /* out */ etag);
    }

    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String[] etag = new String[]{""};
        writeObject(bucketName, key, stream, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata, handler, /* out */ etag);
    }

    /**
     * Validates the key and adds a leading "/" when missing: "docs/a.txt" becomes "/docs/a.txt".
     * encodeKey later drops one leading slash again. A size of 0 asks the write path to measure
     * the stream.
     */
    public final void writeObject(String bucketName, String key, TElStream stream, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler, String[] etag) throws ClassNotFoundException {
        String objKey = key;
        String localKey;
        validateKeyName(key);
        // charAt(0) cannot fail here, because validateKeyName has already rejected empty and null
        // keys.
        if (key.charAt(0) != '/') {
            localKey = "/".concat(key);
            objKey = localKey;
        }
        TElAWSS3ObjectWriteParams objParams = new TElAWSS3ObjectWriteParams(bucketName, objKey, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata);
        try {
            dsWriteObject(stream, 0, null, objParams, handler);
            etag[0] = objParams.getNewETag();
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectWriteParams)_objParams[0];
        }
    }

    /**
     * Same as the string form, but the new ETag is stored into the object instead of being
     * returned.
     */
    public final void writeObject(TElAWSS3DataStorageObject object, TElStream stream, String contentType, String contentDisposition, String contentEncoding, String contentLanguage, TElStringList headers, TElStringList metadata, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        String localKey;
        String objKey;
        objKey = object.getKey();
        validateKeyName(objKey);
        if (objKey.charAt(0) != '/') {
            localKey = "/".concat(objKey);
            objKey = localKey;
        }
        TElAWSS3ObjectWriteParams objParams = new TElAWSS3ObjectWriteParams(object.getBucketName(), objKey, contentType, contentDisposition, contentEncoding, contentLanguage, headers, metadata);
        try {
            dsWriteObject(stream, 0, null, objParams, handler);
            object.FETag = objParams.getNewETag();
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectWriteParams)_objParams[0];
        }
    }

    public final void readObject(String bucketName, String key, TElStream stream) throws ClassNotFoundException {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readObject(bucketName, key, stream, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readObject(String bucketName, String key, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) throws ClassNotFoundException {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readObject(bucketName, key, stream, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readObject(TElAWSS3DataStorageObject object, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) throws ClassNotFoundException {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readObject(object, stream, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readObject(String bucketName, String key, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) throws ClassNotFoundException {
        TSBString contentEncoding = new TSBString();
        readObject(bucketName, key, stream, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    /**
     * No object exists to keep a returned handler, so any handler created during the read is freed
     * here.
     */
    public final void readObject(String bucketName, String key, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) throws ClassNotFoundException {
        TElAWSS3ObjectReadParams objParams;
        objParams = new TElAWSS3ObjectReadParams(bucketName, key, cond, value, eTag, headers, metadata);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
            dsReadObject(stream, null, objParams, /* out */ handlers);
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            if (returnedHandler != null) {
                Object[] _handlers = new Object[]{(Object)returnedHandler};
                SBUtils.freeAndNil(_handlers);
                returnedHandler = (TElCustomDataStorageSecurityHandler)_handlers[0];
            }
            // The response fields that dsRawReadBlock stored in the params are copied into the
            // caller's out strings.
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

    public final void readObject(TElAWSS3DataStorageObject object, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) throws ClassNotFoundException {
        TSBString contentEncoding = new TSBString();
        readObject(object, stream, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    /**
     * Passes the object's handler in. If the read returns a different handler, the old one is
     * freed and the object takes the new one.
     */
    public final void readObject(TElAWSS3DataStorageObject object, TElStream stream, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) throws ClassNotFoundException {
        TElCustomDataStorageSecurityHandler handler;
        handler = object.FHandler == null ? null : object.FHandler;
        TElAWSS3ObjectReadParams objParams = new TElAWSS3ObjectReadParams(object.getBucketName(), object.getKey(), cond, value, eTag, headers, metadata);
        try {
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{handler};
            dsReadObject(stream, object, objParams, /* out */ handlers);
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            if (returnedHandler != null && returnedHandler != object.FHandler) {
                if (object.FHandler != null) {
                    Object[] _object_FHandler = new Object[]{(Object)object.FHandler};
                    SBUtils.freeAndNil(_object_FHandler);
                    object.FHandler = (TElCustomDataStorageSecurityHandler)_object_FHandler[0];
                }
                object.FHandler = returnedHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position) {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readBlock(bucketName, key, stream, blockSize, blockOffset, position, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readBlock(bucketName, key, stream, blockSize, blockOffset, position, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readBlock(TElAWSS3DataStorageObject object, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag) {
        TSBString contentType = new TSBString();
        TSBString contentDisposition = new TSBString();
        TSBString objETag = new TSBString();
        readBlock(object, stream, blockSize, blockOffset, position, cond, value, eTag, null, null, /* out */ contentType, /* out */ contentDisposition, /* out */ objETag);
    }

    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) {
        TSBString contentEncoding = new TSBString();
        readBlock(bucketName, key, stream, blockSize, blockOffset, position, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    /**
     * position is in and out: its value is passed to dsReadBlock and replaced by what comes back.
     */
    public final void readBlock(String bucketName, String key, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) {
        TElAWSS3ObjectReadParams objParams;
        objParams = new TElAWSS3ObjectReadParams(bucketName, key, cond, value, eTag, headers, metadata);
        try {
            long[] positions = new long[]{position.value};
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{null};
            dsReadBlock(blockSize, blockOffset, stream, /* out */ positions, null, objParams, /* out */ handlers);
            position.value = positions[0];
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            if (returnedHandler != null) {
                Object[] _handlers = new Object[]{(Object)returnedHandler};
                SBUtils.freeAndNil(_handlers);
                returnedHandler = (TElCustomDataStorageSecurityHandler)_handlers[0];
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

    public final void readBlock(TElAWSS3DataStorageObject object, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString objETag) {
        TSBString contentEncoding = new TSBString();
        readBlock(object, stream, blockSize, blockOffset, position, cond, value, eTag, metadata, headers, /* out */ contentType, /* out */ contentDisposition, /* out */ contentEncoding, /* out */ objETag);
    }

    public final void readBlock(TElAWSS3DataStorageObject object, TElStream stream, long blockSize, long blockOffset, TSBLong position, TSBAWSS3ReadObjectCondition cond, Date value, String eTag, TElStringList metadata, TElStringList headers, TSBString contentType, TSBString contentDisposition, TSBString contentEncoding, TSBString objETag) {
        TElCustomDataStorageSecurityHandler handler;
        handler = object.FHandler == null ? null : object.FHandler;
        TElAWSS3ObjectReadParams objParams = new TElAWSS3ObjectReadParams(object.getBucketName(), object.getKey(), cond, value, eTag, headers, metadata);
        try {
            long[] positions = new long[]{position.value};
            TElCustomDataStorageSecurityHandler[] handlers = new TElCustomDataStorageSecurityHandler[]{handler};
            // Same handler exchange as in readObject; the object keeps any new handler and frees
            // the one it had.
            dsReadBlock(blockSize, blockOffset, stream, /* out */ positions, object, objParams, /* out */ handlers);
            position.value = positions[0];
            TElCustomDataStorageSecurityHandler returnedHandler = handlers[0];
            if (returnedHandler != null && returnedHandler != object.FHandler) {
                if (object.FHandler != null) {
                    Object[] _object_FHandler = new Object[]{(Object)object.FHandler};
                    SBUtils.freeAndNil(_object_FHandler);
                    object.FHandler = (TElCustomDataStorageSecurityHandler)_object_FHandler[0];
                }
                object.FHandler = returnedHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(contentType);
            TSBString.assign(objParams.getObjContentDisposition()).fpcDeepCopy(contentDisposition);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        } finally {
            Object[] _objParams = new Object[]{(Object)objParams};
            SBUtils.freeAndNil(_objParams);
            objParams = (TElAWSS3ObjectReadParams)_objParams[0];
        }
    }

  /**
   * Copies with no condition and no extra headers. A handler returned for the source is freed,
   * because nothing keeps it.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey, String SourceBucketName, String SourceObjectKey,
    TElCustomDataStorageSecurityHandler SecurityHandler)
  {
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", "", null, null);
    try
    {
      TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] { null };
      TElCustomDataStorageObject ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, SecurityHandler);
      // the handler returned for the source object is not kept
      if (TempArray[0] != null)
      {
        Object Dummy1[] = {null};
        Dummy1[0] = TempArray[0];
        SBUtils.freeAndNil(Dummy1);
        TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy1[0];
      }
      return ArrayResult;
    }
    finally
    {
		Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
		SBUtils.freeAndNil(Dummy);
		AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
   	}
  }

  /**
   * The destination's handler is passed as the source handler only when it can decrypt. Afterwards
   * the destination takes whatever handler came back.
   */
  public final TElCustomDataStorageObject copyObject(TElAWSS3DataStorageObject DestinationObject, String SourceBucketName, String SourceObjectKey,
    TElCustomDataStorageSecurityHandler SecurityHandler)
  {
    TElCustomDataStorageObject ArrayResult = null;
  	TElCustomDataStorageSecurityHandler SourceSecurityHandler = ((DestinationObject.FHandler == null) || (!DestinationObject.FHandler.canDecrypt())) ? null : DestinationObject.FHandler;
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, 
                                                                    DestinationObject.getBucketName(), DestinationObject.getKey(), TSBAWSS3ReadObjectCondition.awsrNone, 
																	new Date(), "", "", null, null);                                                          
	try
	{
      TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] { SourceSecurityHandler };
      try
	  {
        ArrayResult = dsCopyObject(DestinationObject, AWSS3OCP, TempArray, SecurityHandler);
      }
      finally
	  {
        // Read in a finally so the handler that came back is captured even if the copy throws.
        SourceSecurityHandler = TempArray[0];
      }
	  
      // the destination object takes over the handler used for the copy
      if ((SourceSecurityHandler != null) && (SourceSecurityHandler != DestinationObject.FHandler))
	  {
        if (DestinationObject.FHandler != null)
		{
		  Object Dummy1[] = {null};
          Dummy1[0] = DestinationObject.FHandler;
		  SBUtils.freeAndNil(Dummy1);
		  DestinationObject.FHandler = (TElCustomDataStorageSecurityHandler)Dummy1[0];
		}
        DestinationObject.FHandler = SourceSecurityHandler;
      }
      return ArrayResult;
	}
    finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }

  /**
   * RawMode skips dsCopyObject and copies with no security metadata while keeping the source
   * metadata. ExtraHeaders go into the params' last argument.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey, String SourceBucketName, String SourceObjectKey,
    boolean RawMode, TElStringList ExtraHeaders)
  {
    TElCustomDataStorageObject ArrayResult = null;
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, 
                                                                  TSBAWSS3ReadObjectCondition.awsrNone, new Date(), "", "", null, ExtraHeaders);
    try
    {
      if (!RawMode)
	  {
		TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] {null};
        ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, null);
        if (TempArray[0] != null)
		{
		  Object Dummy[] = {null};
          Dummy[0] = TempArray[0];
		  SBUtils.freeAndNil(Dummy);
		  TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy[0];
        }
      }
      else
	  {
		ArrayResult = dsRawCopyObject(null, AWSS3OCP , SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
  	  }
       return ArrayResult;
    }
    finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }

  /**
   * MatchingETag is used for the If-Match or If-None-Match condition chosen by TargetCondition.
   * ClientAdditionalHeaders become the params' headers, while ExtraHeaders is not placed in the
   * params.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey, String SourceBucketName, String SourceObjectKey,
	TSBAWSS3ReadObjectCondition TargetCondition, Date DateTimestamp, String MatchingETag, boolean RawMode, 
	TElStringList ClientAdditionalHeaders, TElStringList ExtraHeaders)
  {
    TElCustomDataStorageObject ArrayResult =  null;
    TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, 
                                                                     TargetCondition, DateTimestamp, MatchingETag, "", null, ClientAdditionalHeaders);
    try
    {
      if (!RawMode)
	  {
		TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] {null};
        ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, null);
        if (TempArray[0] != null)
		{
	  	  Object Dummy[] = {null};
          Dummy[0] = TempArray[0];
		  SBUtils.freeAndNil(Dummy);
		  TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy[0];
        }
      }
      else
	  {
		ArrayResult = dsRawCopyObject(null, AWSS3OCP, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
   	  }
      return ArrayResult;
    }
	finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }

  /**
   * Like the form above, but with a separate NoneMatchingETag for the params.
   */
  public final TElCustomDataStorageObject copyObject(String DestinationBucketName,	String DestinationObjectKey,	String SourceBucketName, String SourceObjectKey,
    TSBAWSS3ReadObjectCondition TargetCondition,
    Date DateTimestamp,
    String MatchingETag,
	String NoneMatchingETag,
    boolean RawMode,
    TElStringList ClientAdditionalHeaders,
    TElStringList ExtraHeaders)
  {
	TElCustomDataStorageObject ArrayResult =  null;
	TElAWSS3ObjectCopyParams AWSS3OCP = new TElAWSS3ObjectCopyParams(SourceBucketName, SourceObjectKey, DestinationBucketName, DestinationObjectKey, 
                                                                     TargetCondition, DateTimestamp, MatchingETag, NoneMatchingETag, null, ClientAdditionalHeaders);
    try
    {
	  if (!RawMode)
	  {
		TElCustomDataStorageSecurityHandler TempArray[] = new TElCustomDataStorageSecurityHandler[] { null };								 
        ArrayResult = dsCopyObject(null, AWSS3OCP, TempArray, null);											
        if (TempArray[0] != null)
		{
	  	  Object Dummy[] = {null};
          Dummy[0] = TempArray[0];
		  SBUtils.freeAndNil(Dummy);
		  TempArray[0] = (TElCustomDataStorageSecurityHandler)Dummy[0];
        }
      }
      else
	  {
	    ArrayResult =  dsRawCopyObject(null, AWSS3OCP, SBUtils.emptyArray(), true, new TSBDataStorageProgressFunc());
   	  }
      return ArrayResult;
	}
    finally
	{
      Object Dummy[] = {null};
      Dummy[0] = AWSS3OCP;
      SBUtils.freeAndNil(Dummy);
      AWSS3OCP = (TElAWSS3ObjectCopyParams)Dummy[0];
    }
  }

  /**
   * Fetches the ?acl sub-resource of an object. The response body is left in FOutputStream for the
   * caller to read before any other request.
   */
  protected final void internalGetObjectACL(String BucketName, String ObjectKey, TElStringList ExtraHeaders)
  {
    String EncodedObjectKey = encodeKey(ObjectKey);
    prepareHTTPRequest("GET", BucketName, EncodedObjectKey, "?acl", "", "", 
  	getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
	int ResponseCode = 0;
    try
    {
  		String URL =  composeResourceURL(HTTPPrefix, BucketName, EncodedObjectKey, "?acl");
  		ResponseCode = FHTTPClient.get(URL);
    }
	finally
	{
      finalizeHTTPRequest();
    }
    if (ResponseCode != 200)
	{
   	  raiseServerError(ResponseCode);
    }
  }

  public final String getObjectACL(String BucketName,	String	ObjectKey)
  {
    byte[] ObjectValueData = new byte[]{};
    // Reads the whole response body as UTF-8 text. The rewind repeats the one finalizeHTTPRequest
    // already did.
    this.internalGetObjectACL(BucketName, ObjectKey, null);
	FOutputStream.setPosition(0);
    // The stream length is cast to int, so the body must fit in one array.
    ObjectValueData = new byte[(int)FOutputStream.getLength()];
    FOutputStream.read(ObjectValueData, 0, ObjectValueData.length);
    String ArrayResult = SBStrUtils.utf8ToStr(ObjectValueData);
    return ArrayResult;
  }

  public final String getObjectACL(String BucketName,	String	ObjectKey,	TElStringList ExtraHeaders)
  {
    byte[] ObjectValueData = new byte[]{};
    this.internalGetObjectACL(BucketName, ObjectKey, ExtraHeaders);
    FOutputStream.setPosition(0);
    ObjectValueData = new byte[(int)FOutputStream.getLength()];
    FOutputStream.read(ObjectValueData, 0, ObjectValueData.length);
    String ArrayResult = SBStrUtils.utf8ToStr(ObjectValueData);
    return ArrayResult;
  }

  public final String getObjectACL(TElAWSS3DataStorageObject Object)
  {
  	String ObjectBucketName =  Object.getBucketName();
  	String ObjectKey = Object.getKey();
    byte[] ObjectValueData = new byte[]{};
    this.internalGetObjectACL(ObjectBucketName, ObjectKey, null);
    FOutputStream.setPosition(0);
    ObjectValueData = new byte[(int)FOutputStream.getLength()];
    FOutputStream.read(ObjectValueData, 0, ObjectValueData.length);
    String ArrayResult = SBStrUtils.utf8ToStr(ObjectValueData);
    return ArrayResult;
  }

  public final void getObjectACL(String BucketName,	String	ObjectKey, TElAWSS3AccessControlPolicy ACP)
  {
	TElStringList ExtraHeaders = null;
	this.internalGetObjectACL(BucketName, ObjectKey, ExtraHeaders);
	FOutputStream.setPosition(0);
	// Parses the XML body directly from FOutputStream into the policy object.
	ACP.loadFromXML(FOutputStream);
	return;
  }

  public final void getObjectACL(TElAWSS3DataStorageObject Object, TElAWSS3AccessControlPolicy ACP)
  {
	TElStringList ExtraHeaders = null;
	this.internalGetObjectACL(Object.getBucketName(), Object.getKey(), ExtraHeaders);
	FOutputStream.setPosition(0);
	ACP.loadFromXML(FOutputStream);
	return;
  }

  public final void getObjectACL(String BucketName,	String	ObjectKey, TElAWSS3AccessControlPolicy ACP, TElStringList ExtraHeaders)
  {
    this.internalGetObjectACL(BucketName, ObjectKey, ExtraHeaders);
    FOutputStream.setPosition(0);
    ACP.loadFromXML(FOutputStream);
  }

  public final void setObjectACL(String BucketName,	String	ObjectKey,	String ACLData)
  {
  	TElStringList ExtraHeaders = null;
	this.setObjectACL(BucketName, ObjectKey, ACLData, ExtraHeaders);
    return;
  }

  public final void setObjectACL(TElAWSS3DataStorageObject DestinationObject,	String ACLData)
  {
	TElStringList ExtraHeaders = null;
	this.setObjectACL(DestinationObject.getBucketName(), DestinationObject.getKey(), ACLData, ExtraHeaders);
	return;
  }

  /**
   * The ACL text is the request body, so its V4 payload hash is computed from the string. Only 200
   * counts as success.
   */
  public final void setObjectACL(String BucketName,	String	ObjectKey,	String ACLData, TElStringList ExtraHeaders)
  {
  	byte[] ContentHashV4;
  	String NormalizedObjectKey = encodeKey(ObjectKey);
  	ContentHashV4 = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, ACLData);
  	prepareHTTPRequest("PUT", BucketName, NormalizedObjectKey, "?acl", "", "", ContentHashV4, ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
  	int ResponseCode = 0;
    try
    {
		String URL =  composeResourceURL(HTTPPrefix, BucketName, NormalizedObjectKey, "?acl");
		ResponseCode = FHTTPClient.put(URL, ACLData);
    }
	finally
	{
		finalizeHTTPRequest();
	}
	if (ResponseCode != 200)
	{
		raiseServerError(ResponseCode);
	}
  }

  public final void setObjectACL(String BucketName,	String	ObjectKey,	TElAWSS3AccessControlPolicy ACP)
  {
   	TElStringList ExtraHeaders = null;
	this.setObjectACL(BucketName, ObjectKey, ACP, ExtraHeaders);
	return;
  }

  public final void setObjectACL(TElAWSS3DataStorageObject DestinationObject,	TElAWSS3AccessControlPolicy ACP)
  {
	TElStringList ExtraHeaders = null;
	this.setObjectACL(DestinationObject.getBucketName(), DestinationObject.getKey(), ACP, ExtraHeaders);
	return;
  }

  public final void setObjectACL(String BucketName,	String	ObjectKey,	TElAWSS3AccessControlPolicy ACP, TElStringList ExtraHeaders)
  {
	// Serializes the policy to XML and sends it as the body of the string form.
	String ACPData =  ACP.saveToXML();
	this.setObjectACL(BucketName, ObjectKey, ACPData, ExtraHeaders);
	return;
  }

  public final String getLocalETag(TElStream Data)
  {
  	throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final String getLocalETag(String FileName)
  {
  	throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final String getRemoteETag(String BucketName,	String	ObjectKey)
  {
  	TElStringList ExtraHeaders = null;
	String ArrayResult = getRemoteETag(BucketName, ObjectKey, ExtraHeaders);
    return ArrayResult;
  }

  public final String getRemoteETag(TElAWSS3DataStorageObject Object)
  {
	String BucketName = Object.getBucketName();
	String ObjectKey = Object.getKey();
  	TElStringList ExtraHeaders = null;
	String ArrayResult =  getRemoteETag(BucketName, ObjectKey, ExtraHeaders);
	return ArrayResult;
  }

  public final String getRemoteETag(String BucketName,	String	ObjectKey, TElStringList ExtraHeaders)
  {
    throw new EElAWSS3DataStorageError(129033, "Not implemented");
  }

  public final void getObjectTorrent(String BucketName,	String	ObjectKey, TElStream TorrentData)
  {
	TElStringList ExtraHeaders = null;
	this.getObjectTorrent(BucketName, ObjectKey, ExtraHeaders, TorrentData);
    return;
  }

  public final void getObjectTorrent(TElAWSS3DataStorageObject Object, TElStream TorrentData)
  {
  	String BucketName = Object.getBucketName();
  	String ObjectKey=  Object.getKey();
  	TElStringList ExtraHeaders = null;
	this.getObjectTorrent(BucketName, ObjectKey, ExtraHeaders, TorrentData);
	return;
  }

  /**
   * Downloads the ?torrent sub-resource into FOutputStream, then copies it to TorrentData in
   * 65536-byte chunks until a read returns 0.
   */
  public final void getObjectTorrent(String BucketName,	String	ObjectKey, TElStringList ExtraHeaders, TElStream TorrentData)
  {
  	String NormalizedObjectKey = encodeKey(ObjectKey);
  	prepareHTTPRequest("GET", BucketName, NormalizedObjectKey, "?torrent", "", "", 
                		getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
    int ResponseCode = 0;
    try
    {
  		String URL =  composeResourceURL(HTTPPrefix, BucketName, NormalizedObjectKey, "?torrent");
  		ResponseCode = FHTTPClient.get(URL);
    }
	finally
	{
  		finalizeHTTPRequest();
    }

    if (ResponseCode != 200)
	{
		raiseServerError(ResponseCode);
	}
    int ChunkSize = 65536;
  	byte[] Buffer = new byte[ChunkSize];
	
    FOutputStream.setPosition(0);
    int BytesReceived;
    do
	{
        BytesReceived = FOutputStream.read(Buffer, 0, Buffer.length);
        if (BytesReceived > 0)
		{ 
            TorrentData.write(Buffer, 0, BytesReceived);
        }
    }
	while(BytesReceived != 0);
	return;
  }

  public final TElAWSS3DataStorageBucket acquireBucket(String BucketName)
  {
	// Existence is checked with a one-key listing of the bucket; a missing bucket raises 129034.
	if (!bucketExists(BucketName, null))
	{
    	throw new EElAWSS3DataStorageError(129034, "Bucket does not exist");
    }
	TElAWSS3DataStorageBucket ArrayResult = new TElAWSS3DataStorageBucket(this);
    ArrayResult.FName = BucketName;
    return ArrayResult;
  }

  /**
   * Frees the bucket object. The caller's reference is not cleared.
   */
  public final void releaseBucket(TElAWSS3DataStorageBucket Bucket)
  {
	Object Dummy[] = {null};
	Dummy[0] = Bucket;
	SBUtils.freeAndNil(Dummy);
	Bucket = (TElAWSS3DataStorageBucket)Dummy[0];
	return;
  }

  public final TElAWSS3DataStorageBucket createBucket(String BucketName)
  {
	String LocationConstraint = "";
	TElStringList ExtraHeaders = null;
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ExtraHeaders);
	return ArrayResult;
  }

  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint)
  {
	TElStringList ExtraHeaders = null;
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ExtraHeaders);
	return ArrayResult;
  }

  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint, String ACL)
  {
	TElStringList ExtraHeaders = null;
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ACL, ExtraHeaders);
	return ArrayResult;
  }

  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint, TElStringList ExtraHeaders)
  {
	String ACL = "";
	TElAWSS3DataStorageBucket ArrayResult = createBucket(BucketName, LocationConstraint, ACL, ExtraHeaders);
    return ArrayResult;
  }

  /**
   * Validates the name and creates the bucket with PUT. An optional x-amz-acl header and an
   * optional LocationConstraint body are added. The returned bucket carries the local clock as its
   * creation date, not a server value.
   */
  public final TElAWSS3DataStorageBucket createBucket(String BucketName, String LocationConstraint, String ACL, TElStringList ExtraHeaders)
  {
    validateBucketName(BucketName);
  	TElStringList PreparedHeaders = new TElStringList();
  	try
  	{
  		if (ExtraHeaders != null)
		{
    		// Counts from 0 up to count - 1, copying each caller header before the ACL header.
    		for (int TempCounter0 = 0, TempCounter1 = ExtraHeaders.getCount() - 1; TempCounter1 >= TempCounter0; TempCounter0++)
     		    PreparedHeaders.add(ExtraHeaders.getString(TempCounter0));
    	}
		if ((ACL != null ? ACL.length() : 0) > 0)
		{
			PreparedHeaders.add("x-amz-acl: " + ACL);
		}
    	String RequestBody;
        
        if ((LocationConstraint!= null ? LocationConstraint.length() : 0) > 0) 
		{
			// For LocationConstraint "eu-west-1" the body is
			// "<CreateBucketConfiguration><LocationConstraint>eu-west-1</LocationConstraint></CreateBucketConfiguration>".
			// Without one the body is empty.
			RequestBody = "<CreateBucketConfiguration><LocationConstraint>" + LocationConstraint + "</LocationConstraint></CreateBucketConfiguration>";
		}
        else
          	RequestBody ="";
      		
        byte[] ContentHashV4;
  		ContentHashV4 = SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, RequestBody);
        // "/" is the resource, so the signature and the URL address the bucket root.
        prepareHTTPRequest("PUT", BucketName, "/", "", "", "", ContentHashV4, PreparedHeaders, FUseVersion4Signatures, null);
		String HTTPPrefix = getHTTPPrefix();
		int ResponseCode =  0;
		try
		{
			String URL =  composeResourceURL(HTTPPrefix, BucketName, "/", "");
			ResponseCode = FHTTPClient.put(URL, RequestBody);
		}
        finally
		{
         	finalizeHTTPRequest();
        }
		

		if (ResponseCode != 200)
		{
			raiseServerError(ResponseCode);
		}
		
		TElAWSS3DataStorageBucket ArrayResult = new TElAWSS3DataStorageBucket(this);
     	ArrayResult.FName = BucketName;
     	ArrayResult.FCreationDate = new Date();
     	return ArrayResult;      
  	}
  	finally
	{
  		Object Dummy[] = {null};
  		Dummy[0] = PreparedHeaders;
		SBUtils.freeAndNil(Dummy);
		PreparedHeaders = (TElStringList)Dummy[0];
  	}
  }

  public final void deleteBucket(String BucketName)
  {
  	TElStringList ExtraHeaders = null;
	this.deleteBucket(BucketName, ExtraHeaders);
	return;
  }

  /**
   * Releases the bucket object after a successful delete.
   */
  public final void deleteBucket(TElAWSS3DataStorageBucket Bucket)
  {
	TElStringList ExtraHeaders = null;
	this.deleteBucket(Bucket.getName(), ExtraHeaders);
	releaseBucket(Bucket);
	return;
  }

  public final void deleteBucket(String BucketName, TElStringList ExtraHeaders)
  {
	prepareHTTPRequest("DELETE", BucketName, "/", "", "", "", 
  	getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
  	int ResponseCode =  0;
    try
    {
  		String URL = composeResourceURL(HTTPPrefix, BucketName, "/", "");
  		ResponseCode = FHTTPClient.delete(URL);		
    }
	finally
	{
    	finalizeHTTPRequest();
    }
	// Only 204 counts as success for deleting a bucket.
	if (ResponseCode != 204)
	{
		raiseServerError(ResponseCode);
	}
	return;
  }

  public final boolean bucketExists(String BucketName)
  {
  	TElStringList ExtraHeaders = null;
  	boolean ArrayResult = bucketExists(BucketName, ExtraHeaders);
    return ArrayResult;
  }

  public final boolean bucketExists(TElAWSS3DataStorageBucket Bucket)
  {
  	TElStringList ExtraHeaders = null;
  	boolean ArrayResult = bucketExists(Bucket.getName(), ExtraHeaders);
    return ArrayResult;
  }

  public final boolean bucketExists(String BucketName, TElStringList ExtraHeaders)
  {
    boolean ArrayResult =  false;
	TSBString NDirPrefix = new TSBString();
    TSBString.assign("").fpcDeepCopy(NDirPrefix);
    // Asks for at most one key with delimiter "/", raises nothing, and does not parse the body.
    // Only the status code is used.
    int ResponseCode = internalList(BucketName, null, null, null, "", "/", 1, false, false, true, NDirPrefix);
	// 200 means the bucket exists and 404 means it does not. Any other status, such as 403,
	// throws.
	if (ResponseCode == 200)
	{
		ArrayResult = true;
    }
    else if (ResponseCode == 404)
    {
		ArrayResult = false;
	}
    else
	{
        raiseServerError(ResponseCode);
	}
	return ArrayResult;
  }

  public final String getBucketLocation(String BucketName)
  {
  	String ArrayResult =  "";
  	TElStringList ExtraHeaders = null;
  	ArrayResult = getBucketLocation(BucketName, ExtraHeaders);
    return ArrayResult;
  }

  public final String getBucketLocation(TElAWSS3DataStorageBucket Bucket)
  {
  	String ArrayResult =  "";
  	TElStringList ExtraHeaders = null;
  	ArrayResult = getBucketLocation(Bucket.getName(), ExtraHeaders);
    return ArrayResult;
  }

  public final String getBucketLocation(String BucketName,TElStringList ExtraHeaders)
  {
  	String ArrayResult =  "";
  	prepareHTTPRequest("GET", BucketName, "/", "?location", "", "", 
  	getEmptyDataV4SigHash(), ExtraHeaders, FUseVersion4Signatures, null);
	String HTTPPrefix =  getHTTPPrefix();
  	int ResponseCode = 0;
    try
    {
  		String URL =  composeResourceURL(HTTPPrefix, BucketName, "/", "?location");  
  		ResponseCode = FHTTPClient.get(URL);
    }
	finally
	{
  		finalizeHTTPRequest();
    }

	if (ResponseCode != 200)
	{
    	raiseServerError(ResponseCode);
	}
    // Parses the body as a LocationConstraint element and returns its inner XML.
    ArrayResult =  processBucketLocation(FOutputStream);
    return ArrayResult;
  }

  public final String getBucketACL(String BucketName)
  {
  		byte[] BucketACLData = new byte[]{}; 
  		TElStringList ExtraHeaders = null;
  		this.internalGetBucketACL(BucketName, ExtraHeaders);
    	FOutputStream.setPosition(0);
    	BucketACLData = new byte[(int)FOutputStream.getLength()];
    	FOutputStream.read(BucketACLData, 0, BucketACLData.length);
    	String ArrayResult = SBStrUtils.utf8ToStr(BucketACLData);
    	return ArrayResult;	
  }

  public final String getBucketACL(TElAWSS3DataStorageBucket Bucket)
  {
		byte[] BucketACLData = new byte[]{}; 
		TElStringList ExtraHeaders = null;
		this.internalGetBucketACL(Bucket.getName(), ExtraHeaders);
    	FOutputStream.setPosition(0);
    	BucketACLData = new byte[(int)FOutputStream.getLength()];
    	FOutputStream.read(BucketACLData, 0, BucketACLData.length);
    	String ArrayResult = SBStrUtils.utf8ToStr(BucketACLData);
    	return ArrayResult;
  }

  public final String getBucketACL(String BucketName, TElStringList ExtraHeaders)
  {
		byte[] BucketACLData = new byte[]{};
		this.internalGetBucketACL(BucketName, ExtraHeaders);
  		FOutputStream.setPosition(0);
  		BucketACLData = new byte[(int)FOutputStream.getLength()];
  		FOutputStream.read(BucketACLData, 0, BucketACLData.length);
  		String ArrayResult = SBStrUtils.utf8ToStr(BucketACLData);
  		return ArrayResult;
  }

  public final void getBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP)
  {
	 TElStringList ExtraHeaders = null;
	 this.internalGetBucketACL(BucketName, ExtraHeaders);
  	 FOutputStream.setPosition(0);
	 ACP.loadFromXML(FOutputStream);
	 return;
  }

  public final void getBucketACL(TElAWSS3DataStorageBucket Bucket, TElAWSS3AccessControlPolicy ACP)
  {
   	 TElStringList ExtraHeaders = null;
	 this.internalGetBucketACL(Bucket.getName(), ExtraHeaders);
  	 FOutputStream.setPosition(0);
	 ACP.loadFromXML(FOutputStream);
  	 return;
  }

  public final void getBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP, TElStringList ExtraHeaders)
  {
	 this.internalGetBucketACL(BucketName, ExtraHeaders);
  	 FOutputStream.setPosition(0);
	 ACP.loadFromXML(FOutputStream);
	 return;
  }

	/**
	 * Fetches the bucket's ?acl sub-resource. The body stays in FOutputStream for the public
	 * getters to read.
	 */
	protected final void internalGetBucketACL(String BucketName, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "GET";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?acl", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?acl"));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}

	public final void setBucketACL(String BucketName, String Policy) {
		setBucketACL(BucketName, Policy, null);
	}

	public final void setBucketACL(TElAWSS3DataStorageBucket Bucket, String Policy) {
		setBucketACL(Bucket.getName(), Policy, null);
	}

	public final void setBaseURL(String Value) {
		int i = 0;
		if (SBStrUtils.stringIndexOf(Value, "://") >= 1) {
				i = SBStrUtils.stringIndexOf(Value, "://") + 3;
				FBaseURL = SBStrUtils.stringSubstring(Value, i);
			}
			else
				FBaseURL = Value;
			i = SBStrUtils.stringIndexOf(FBaseURL, '/');
			if (i >= 1)
				FBaseURL = SBStrUtils.stringSubstring(FBaseURL, 1 , i - 1);
	}

	/**
	 * Ordinal 0 keeps the current host and region. Ordinals 2 to 15 set a regional host and region
	 * id. Ordinal 1 and any value above 15 fall to the default host with region us-east-1. The
	 * chosen value is stored either way.
	 */
	public final void setRegion(TSBAWSS3Region Value) {
		switch (Value.fpcOrdinal()) {
			case 0:
				// the current base URL and region ID are kept
				break;
			case 2:
				FBaseURL = "s3-external-1.amazonaws.com";
				FRegionID = "us-east-1";
				break;
			case 3:
				FBaseURL = "s3-us-west-2.amazonaws.com";
				FRegionID = "us-west-2";
				break;
			case 4:
				FBaseURL = "s3-us-west-1.amazonaws.com";
				FRegionID = "us-west-1";
				break;
			case 5:
				FBaseURL = "s3-eu-west-1.amazonaws.com";
				FRegionID = "eu-west-1";
				break;
			case 6:
				FBaseURL = "s3-eu-central-1.amazonaws.com";
				FRegionID = "eu-central-1";
				break;
			case 7:
				FBaseURL = "s3-ap-southeast-1.amazonaws.com";
				FRegionID = "ap-southeast-1";
				break;
			case 8:
				FBaseURL = "s3-ap-southeast-2.amazonaws.com";
				FRegionID = "ap-southeast-2";
				break;
			case 9:
				FBaseURL = "s3-ap-northeast-1.amazonaws.com";
				FRegionID = "ap-northeast-1";
				break;
			case 10:
				FBaseURL = "s3-sa-east-1.amazonaws.com";
				FRegionID = "sa-east-1";
				break;
			case 11:
				FBaseURL = "s3-ap-northeast-2.amazonaws.com";
				FRegionID = "ap-northeast-2";
				break;
			case 12:
				FBaseURL = "s3-us-east-2.amazonaws.com";
				FRegionID = "us-east-2";
				break;
			case 13:
				FBaseURL = "s3-ca-central-1.amazonaws.com";
				FRegionID = "ca-central-1";
				break;
			case 14:
				FBaseURL = "s3-ap-south-1.amazonaws.com";
				FRegionID = "ap-south-1";
				break;
			case 15:
				FBaseURL = "s3-eu-west-2.amazonaws.com";
				FRegionID = "eu-west-2";
				break;
			default:
				FBaseURL = "s3.amazonaws.com";
				FRegionID = "us-east-1";
				break;
		}
		FRegion = Value;
	}

	public final void setBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP) {
		setBucketACL(BucketName, ACP, null);
	}

	public final void setBucketACL(TElAWSS3DataStorageBucket Bucket, TElAWSS3AccessControlPolicy ACP) {
		setBucketACL(Bucket.getName(), ACP, null);
	}

	/**
	 * Sends the policy text as the body of a PUT ?acl; its V4 hash is computed from the string.
	 * Only 200 counts as success.
	 */
	public final void setBucketACL(String BucketName, String Policy, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?acl", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Policy), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?acl"), Policy);
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}

	public final void setBucketACL(String BucketName, TElAWSS3AccessControlPolicy ACP, TElStringList AdditionalHeaders) {
		setBucketACL(BucketName, ACP.saveToXML(), AdditionalHeaders);
	}

	public final String getBucketPolicy(String BucketName) {
		return getBucketPolicy(BucketName, null);
	}

	public final String getBucketPolicy(TElAWSS3DataStorageBucket Bucket) {
		return getBucketPolicy(Bucket.getName(), null);
	}

	/**
	 * Returns the ?policy body as UTF-8 text with no parsing. Any status other than 200 throws.
	 */
	public final String getBucketPolicy(String BucketName, TElStringList AdditionalHeaders) {
		String Result = "";
		int StatusCode;
		String CH = "";
		byte[] BPolicy;
		BPolicy = new byte[0];
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "GET";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?policy"));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
		FOutputStream.setPosition(0);
		BPolicy = (byte[])(system.fpc_setlength_dynarr_generic(BPolicy, new byte[(int)(FOutputStream.getLength())], false, true));
		FOutputStream.read(BPolicy, 0, BPolicy == null ? 0 : (BPolicy).length);
		Result = SBStrUtils.utf8ToStr(BPolicy);
		return Result;
	}

	public final void setBucketPolicy(String BucketName, String Policy) {
		setBucketPolicy(BucketName, Policy, null);
	}

	public final void setBucketPolicy(TElAWSS3DataStorageBucket Bucket, String Policy) {
		setBucketPolicy(Bucket.getName(), Policy, null);
	}

	/**
	 * 204 is accepted besides 200 for setting a policy.
	 */
	public final void setBucketPolicy(String BucketName, String Policy, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?policy", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Policy), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?policy"), Policy);
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200 && StatusCode != 204)
			raiseServerError(StatusCode);
	}

	public final void deleteBucketPolicy(String BucketName) {
		deleteBucketPolicy(BucketName, null);
	}

	public final void deleteBucketPolicy(TElAWSS3DataStorageBucket Bucket) {
		deleteBucketPolicy(Bucket.getName(), null);
	}

	/**
	 * Deleting a policy accepts 200 or 204.
	 */
	public final void deleteBucketPolicy(String BucketName, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		HTTPRequestMethod = "DELETE";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?policy", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.delete(composeResourceURL(CH, BucketName, "/", "?policy"));
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200 && StatusCode != 204)
			raiseServerError(StatusCode);
	}

	/**
	 * Sends the lifecycle text with a Content-MD5 header. The header is built from the digest of
	 * the UTF-8 bytes and is also passed as contentMD5, so the V2 signature covers it. Caller
	 * headers are copied as text into a private list.
	 */
	public final void setBucketLifecyclePolicy(String BucketName, String LifecyclePolicy, TElStringList AdditionalHeaders) {
		int StatusCode;
		String CH = "";
		byte[] LPS;
		LPS = new byte[0];
		String PH = "";
		TElStringList AddHeaders = new TElStringList();
		try {
			String HTTPRequestMethod = "";
			if (AdditionalHeaders != null)
				AddHeaders.setText(AdditionalHeaders.getText());
			LPS = SBStrUtils.strToUTF8(LifecyclePolicy);
			// 28930 selects the MD5 digest used for the Content-MD5 header
			PH = SBEncoding.base64EncodeArray(TElHashFunction.hash(TElHashFunction.class, 28930, LPS, 0, LPS == null ? 0 : (LPS).length), true);
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, "Content-MD5: ", PH);
			AddHeaders.add(tempVar[0]);
			HTTPRequestMethod = "PUT";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?lifecycle", "", PH, SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, LifecyclePolicy), AddHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?lifecycle"), LifecyclePolicy);
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200 && StatusCode != 204)
				raiseServerError(StatusCode);
		}
		finally {
			Object[] tempObj = new Object[] {AddHeaders};
			SBUtils.freeAndNil(tempObj);
			AddHeaders = (TElStringList)(tempObj[0]);
		}
	}

	public final void setBucketPaymentConfiguration(String BucketName, String Payer) {
		setBucketPaymentConfiguration(BucketName, Payer, null);
	}

	/**
	 * true sends "Requester" and false sends "BucketOwner".
	 */
	public final void setBucketPaymentConfiguration(String BucketName, boolean RequesterPays) {
		String Payer = "";
		if (!RequesterPays) {
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, Payer, "BucketOwner");
			Payer = tempVar[0];
		}
		else {
			String[] tempVar2 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar2, 0);
			tempVar2[0] = "";
			system.fpc_unicodestr_concat(tempVar2, Payer, "Requester");
			Payer = tempVar2[0];
		}
		setBucketPaymentConfiguration(BucketName, Payer);
	}

	public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket Bucket, String Payer) {
		setBucketPaymentConfiguration(Bucket.getName(), Payer, null);
	}

	public final void setBucketPaymentConfiguration(TElAWSS3DataStorageBucket Bucket, boolean RequesterPays) {
		String Payer = "";
		if (!RequesterPays) {
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = "";
			system.fpc_unicodestr_concat(tempVar, Payer, "BucketOwner");
			Payer = tempVar[0];
		}
		else {
			String[] tempVar2 = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar2, 0);
			tempVar2[0] = "";
			system.fpc_unicodestr_concat(tempVar2, Payer, "Requester");
			Payer = tempVar2[0];
		}
		setBucketPaymentConfiguration(Bucket.getName(), Payer);
	}

	/**
	 * The payer value is inserted into the XML body as given, between the Payer tags.
	 */
	public final void setBucketPaymentConfiguration(String BucketName, String Payer, TElStringList AdditionalHeaders) {
		String Payload = "";
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		String[] tempVar3 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar3, 0);
		tempVar3[0] = "";
		String[] tempVar4 = new String[3];
		system.fpc_initialize_array_unicodestring(tempVar4, 0);
		tempVar4[0] = "<RequestPaymentConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Payer>";
		tempVar4[1] = Payer;
		tempVar4[2] = "</Payer></RequestPaymentConfiguration>";
		system.fpc_unicodestr_concat_multi(tempVar3, tempVar4);
		Payload = tempVar3[0];
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?requestPayment", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Payload), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?requestPayment"), Payload);
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}

	public final String getBucketPaymentConfiguration(String BucketName) {
		return getBucketPaymentConfiguration(BucketName, null);
	}

	public final String getBucketPaymentConfiguration(TElAWSS3DataStorageBucket Bucket) {
		return getBucketPaymentConfiguration(Bucket.getName(), null);
	}

	/**
	 * Returns the inner XML of the Payer element, or "" when it is missing. A root other than
	 * RequestPaymentConfiguration throws 129035.
	 */
	public final String getBucketPaymentConfiguration(String BucketName, TElStringList AdditionalHeaders) {
		String Result = "";
		int StatusCode;
		String CH = "";
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try {
			String HTTPRequestMethod = "";
			HTTPRequestMethod = "GET";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?requestPayment", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?requestPayment"));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200)
				raiseServerError(StatusCode);
			FOutputStream.setPosition(0);
			Doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "RequestPaymentConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode Node = Doc.getDocumentElement().findNode("Payer");
			if (Node != null)
				Result = SBAWSDataStorage.getNodeInnerXML(Node);
			else
				Result = "";
		}
		finally {
			Object[] tempObj2 = new Object[] {Doc};
			SBUtils.freeAndNil(tempObj2);
			Doc = (TElXMLDOMDocument)(tempObj2[0]);
		}
		return Result;
	}

	public final boolean isRequesterPaysBucket(String BucketName) {
		return isRequesterPaysBucket(BucketName, null);
	}

	public final boolean isRequesterPaysBucket(TElAWSS3DataStorageBucket Bucket) {
		return isRequesterPaysBucket(Bucket.getName(), null);
	}

	/**
	 * Only the exact text "Requester" counts as a requester-pays bucket.
	 */
	public final boolean isRequesterPaysBucket(String BucketName, TElStringList AdditionalHeaders) {
		String Payer = "";
		Payer = getBucketPaymentConfiguration(BucketName, AdditionalHeaders);
		return SBStrUtils.compareStr(Payer, "Requester") == 0;
	}

	public final TSBAWSS3BucketVersioning getBucketVersioning(String BucketName) {
		TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
		return getBucketVersioning(BucketName, null);
	}

	public final TSBAWSS3BucketVersioning getBucketVersioning(TElAWSS3DataStorageBucket Bucket) {
		TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
		return getBucketVersioning(Bucket.getName(), null);
	}

	/**
	 * A response with no Status element means bvDisabled. "enabled" and "suspended" are matched in
	 * any letter case, and any other status text throws 129035.
	 */
	public final TSBAWSS3BucketVersioning getBucketVersioning(String BucketName, TElStringList AdditionalHeaders) {
		TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
		int StatusCode;
		String CH = "";
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try {
			String HTTPRequestMethod = "";
			HTTPRequestMethod = "GET";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?versioning", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?versioning"));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200)
				raiseServerError(StatusCode);
			Result = TSBAWSS3BucketVersioning.bvDisabled;
			FOutputStream.setPosition(0);
			Doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "VersioningConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode Node = Doc.getDocumentElement().findNode("Status");
			if (Node != null) {
				String s = SBStrUtils.lowerCase(SBAWSDataStorage.getNodeInnerXML(Node));
				if (SBStrUtils.compareStr(s, "enabled") == 0)
					Result = TSBAWSS3BucketVersioning.bvEnabled;
				else
					if (SBStrUtils.compareStr(s, "suspended") == 0)
					Result = TSBAWSS3BucketVersioning.bvSuspended;
					else
					throw new EElAWSS3Error(129035, "Unexpected message");
			}
			else
				Result = TSBAWSS3BucketVersioning.bvDisabled;
		}
		finally {
			Object[] tempObj3 = new Object[] {Doc};
			SBUtils.freeAndNil(tempObj3);
			Doc = (TElXMLDOMDocument)(tempObj3[0]);
		}
		return Result;
	}

	public final void setBucketVersioning(String BucketName, TSBAWSS3BucketVersioning Versioning) {
		setBucketVersioning(BucketName, Versioning, null);
	}

	public final void setBucketVersioning(TElAWSS3DataStorageBucket Bucket, TSBAWSS3BucketVersioning Versioning) {
		setBucketVersioning(Bucket.getName(), Versioning, null);
	}

	public final void setBucketVersioning(String BucketName, TSBAWSS3BucketVersioning Versioning, TElStringList AdditionalHeaders) {
		String Payload = "";
		int StatusCode;
		String CH = "";
		String HTTPRequestMethod = "";
		// only the Enabled and Suspended states can be set on a bucket
		if (Versioning.fpcOrdinal() < 0 || Versioning.fpcOrdinal() >= 2)
			throw new EElAWSS3DataStorageError(129036, "\"Disabled\" versioning type cannot be applied to buckets");
		// Only ordinals 0 and 1 reach this switch, so the payload is never left empty.
		switch (Versioning.fpcOrdinal()) {
			case 0:
				Payload = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Enabled</Status></VersioningConfiguration>";
				break;
			case 1:
				Payload = "<VersioningConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Status>Suspended</Status></VersioningConfiguration>";
				break;
		}
		HTTPRequestMethod = "PUT";
		prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?versioning", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, Payload), AdditionalHeaders, FUseVersion4Signatures, null);
		CH = getHTTPPrefix();
		try {
			StatusCode = FHTTPClient.put(composeResourceURL(CH, BucketName, "/", "?versioning"), Payload);
		}
		finally {
			finalizeHTTPRequest();
		}
		if (StatusCode != 200)
			raiseServerError(StatusCode);
	}

	public final void getBucketNotificationConfiguration(String BucketName, TElStringList Topics, TElStringList Events) {
		getBucketNotificationConfiguration(BucketName, Topics, Events, null);
	}

	public final void getBucketNotificationConfiguration(TElAWSS3DataStorageBucket Bucket, TElStringList Topics, TElStringList Events) {
		getBucketNotificationConfiguration(Bucket.getName(), Topics, Events, null);
	}

	/**
	 * Appends one topic and its event per TopicConfiguration child. The two lists are not cleared
	 * first, so entries from earlier calls remain at the front.
	 */
	public final void getBucketNotificationConfiguration(String BucketName, TElStringList Topics, TElStringList Events, TElStringList AdditionalHeaders) {
		int StatusCode;
		int i = 0;
		String CH = "";
		int tempInt;
		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
		try {
			String HTTPRequestMethod = "";
			HTTPRequestMethod = "GET";
			prepareHTTPRequest(HTTPRequestMethod, BucketName, "/", "?notification", "", "", getEmptyDataV4SigHash(), AdditionalHeaders, FUseVersion4Signatures, null);
			CH = getHTTPPrefix();
			try {
				StatusCode = FHTTPClient.get(composeResourceURL(CH, BucketName, "/", "?notification"));
			}
			finally {
				finalizeHTTPRequest();
			}
			if (StatusCode != 200)
				raiseServerError(StatusCode);
			FOutputStream.setPosition(0);
			Doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(Doc.getDocumentElement().getLocalName(), "NotificationConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNodeList nl = Doc.getDocumentElement().getChildNodes();
			if (nl != null) {
				tempInt = nl.getLength();
				for (i = 0; i <= tempInt - 1; i++) {
					if (nl.getItem(i) instanceof TElXMLDOMElement) {
						if (SBStrUtils.compareStr(nl.getItem(i).getLocalName(), "TopicConfiguration") == 0) {
							String aTopic = SBAWSDataStorage.getNodeInnerXML(nl.getItem(i).findNode("Topic"));
							String anEvent = SBAWSDataStorage.getNodeInnerXML(nl.getItem(i).findNode("Event"));
							Topics.add(aTopic);
							Events.add(anEvent);
						}
					}
				}
			}
		}
		finally {
			Object[] tempObj4 = new Object[] {Doc};
			SBUtils.freeAndNil(tempObj4);
			Doc = (TElXMLDOMDocument)(tempObj4[0]);
		}
	}

	public final void setBucketNotificationConfiguration(String BucketName, TElStringList Topics, TElStringList Events) {
		setBucketNotificationConfiguration(BucketName, Topics, Events, null);
	}

	/**
	* Sets the notification configuration associated with
	* the bucket.
	* 
	* @param bucket The bucket to update.
	* @param topics The topics to notify.
	* @param events The events, one for each topic.
	*/
	public final void setBucketNotificationConfiguration(TElAWSS3DataStorageBucket bucket, TElStringList topics, TElStringList events)
	{
		setBucketNotificationConfiguration(bucket.getName(), topics, events, null);
	}
	/**
	* Sets the notification configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket to update.
	* @param topics The topics to notify.
	* @param events The events, one for each topic.
	* @param headers A list of headers to send to the server.
	*/
	public final void setBucketNotificationConfiguration(String bucket, TElStringList topics, TElStringList events, TElStringList headers)
	{
		// Topics and events pair up by index, so their counts must match (129037).
		if (events.getCount() != topics.getCount())
			throw new EElAWSS3DataStorageError(129037, "Bad notification configuration");
		String confXML = "";
		// Two pairs give
		// "<NotificationConfiguration><TopicConfiguration><Topic>t1</Topic><Event>e1</Event></TopicConfiguration>...</NotificationConfiguration>".
		// An empty list sends the self-closed element.
		if (topics.getCount() > 0)
		{
			int i = topics.getCount() - 1;
			
			confXML = "<NotificationConfiguration>";
			if (i >= 0)
			{
				int index = -1;
				do
				{
					++index;
					confXML = confXML + "<TopicConfiguration>";
					confXML = confXML + "<Topic>" + topics.getString(index) + "</Topic>";
					confXML = confXML + "<Event>" + events.getString(index) + "</Event>";
					confXML = confXML + "</TopicConfiguration>";
				}
				while (i > index);
			}
			confXML = confXML + "</NotificationConfiguration>";
		}
		else
			confXML = "<NotificationConfiguration />";
		
		prepareHTTPRequest("PUT", bucket, "/", "?notification", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, confXML), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.put(composeResourceURL(url, bucket, "/", "?notification"), confXML);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		// Only 200 counts as success.
		if (httpResult != 200)
			raiseServerError(httpResult);
	}

	/**
	* Retrieves the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The bucket to query.
	* @param indexSuffix Receives the Suffix for a root object name.
	* @param errorKey Receives the name of the error object.
	*/
	public final void getBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, TSBString indexSuffix, TSBString errorKey)
	{
		getBucketWebSiteConfiguration(bucket.getName(), indexSuffix, errorKey, null);
	}
	/**
	* Retrieves the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket to query.
	* @param indexSuffix Receives the Suffix for a root object name.
	* @param errorKey Receives the name of the error object.
	*/
	public final void getBucketWebSiteConfiguration(String bucket, TSBString indexSuffix, TSBString errorKey)
	{
		getBucketWebSiteConfiguration(bucket, indexSuffix, errorKey, null);
	}
	/**
	* Retrieves the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket to query.
	* @param indexSuffix Receives the Suffix for a root object name.
	* @param errorKey Receives the name of the error object.
	* @param headers A list of headers to send to the server.
	*/
	public final void getBucketWebSiteConfiguration(String bucket, TSBString indexSuffix, TSBString errorKey, TElStringList headers)
	{
		prepareHTTPRequest("GET", bucket, "/", "?website", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.get(composeResourceURL(url, bucket, "/", "?website"));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
		// Both outputs are emptied before parsing, so a missing IndexDocument or ErrorDocument
		// leaves "".
		TSBString.assign("").fpcDeepCopy(indexSuffix);
		TSBString.assign("").fpcDeepCopy(errorKey);
		
		TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        try
        {
			FOutputStream.setPosition(0);
			xmlDoc.loadFromStream(FOutputStream, false, (short) 4, "utf-8", false);
			if (SBStrUtils.compareStr(xmlDoc.getDocumentElement().getLocalName(), "WebsiteConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode xmlNode = xmlDoc.getDocumentElement().findNode("IndexDocument");
			if (xmlNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(xmlNode.findNode("Suffix"))).fpcDeepCopy(indexSuffix);
			xmlNode = xmlDoc.getDocumentElement().findNode("ErrorDocument");
			if (xmlNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(xmlNode.findNode("Key"))).fpcDeepCopy(errorKey);
		}
        finally
        {
            Object[] tempVar = {xmlDoc};
            SBUtils.freeAndNil(tempVar);
            xmlDoc = (TElXMLDOMDocument)tempVar[0];
        }
	}

	/**
	* Modifies a web site configuration associated with a bucket.
	* 
	* @param bucket The bucket to update.
	* @param indexSuffix The Suffix for a root object name.
	* @param errorKey The name of the error object.
	*/
	public final void setBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, String indexSuffix, String errorKey)
	{
		setBucketWebSiteConfiguration(bucket.getName(), indexSuffix, errorKey, null);
	}
	/**
	* Modifies a web site configuration associated with a bucket.
	* 
	* @param bucket The name of the bucket to update.
	* @param indexSuffix The Suffix for a root object name.
	* @param errorKey The name of the error object.
	*/
	public final void setBucketWebSiteConfiguration(String bucket, String indexSuffix, String errorKey)
	{
		setBucketWebSiteConfiguration(bucket, indexSuffix, errorKey, null);
	}
	/**
	* Modifies a web site configuration associated with a bucket.
	* 
	* @param bucket The name of the bucket to update.
	* @param indexSuffix The Suffix for a root object name.
	* @param errorKey The name of the error object.
	* @param headers A list of headers to send to the server.
	*/
	public final void setBucketWebSiteConfiguration(String bucket, String indexSuffix, String errorKey, TElStringList headers)
	{
		String websiteXML = "";

		// The suffix and key are inserted into the XML as given, between their tags.
		websiteXML = "<WebsiteConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">";
		websiteXML = websiteXML + "<IndexDocument>";
		websiteXML = websiteXML + "<Suffix>" + indexSuffix + "</Suffix>";
		websiteXML = websiteXML + "</IndexDocument>";
		websiteXML = websiteXML + "<ErrorDocument>";
		websiteXML = websiteXML + "<Key>" + errorKey + "</Key>";
		websiteXML = websiteXML + "</ErrorDocument>";
		websiteXML = websiteXML + "</WebsiteConfiguration>";
		
		prepareHTTPRequest("PUT", bucket, "/", "?website", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, websiteXML), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.put(composeResourceURL(url, bucket, "/", "?website"), websiteXML);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
	}

	/**
	* Removes the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The bucket whose configuration is removed.
	*/
	public final void deleteBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket)
	{
		deleteBucketWebSiteConfiguration(bucket.getName(), null);
	}
	/**
	* Removes the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket whose configuration is removed.
	*/
	public final void deleteBucketWebSiteConfiguration(String bucket)
	{
		deleteBucketWebSiteConfiguration(bucket, null);
	}
	/**
	* Removes the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket whose configuration is removed.
	* @param headers A list of headers to send to the server.
	*/
	public final void deleteBucketWebSiteConfiguration(String bucket, TElStringList headers)
	{
		prepareHTTPRequest("DELETE", bucket, "/", "?website", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.delete(composeResourceURL(url, bucket, "/", "?website"));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		// Removing the configuration accepts 200 or 204.
		if (httpResult != 200 && httpResult != 204)
			raiseServerError(httpResult);
	}

	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	*/
	public final void listBuckets(TElStringList items)
	{
		listBuckets(items, null);
	}
	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	* @param headers Additional headers to be sent to the server.
	*/
	public final void listBuckets(TElStringList items, TElStringList headers)
	{
		// An empty bucket name makes the request target the root of the base host, where the
		// bucket list is served.
		prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.get(composeResourceURL(url, "", "/", ""));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
		// A temporary list is used to reach the names; it is freed after the names are appended to
		// items.
		TElAWSS3DataStorageBucketList bucketList = new TElAWSS3DataStorageBucketList(this);
        try
        {
			processBucketList(FOutputStream, bucketList);
			int first = 0, count = bucketList.getCount();
			for (int i = first; i < first + count; i++)
			{
				items.add(bucketList.getBucket(i).getName());
			}
		}
        finally
        {
            Object[] tempVar = {bucketList};
            SBUtils.freeAndNil(tempVar);
            bucketList = (TElAWSS3DataStorageBucketList)tempVar[0];
        }
	}

	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	*/
	public final void listBuckets(TElAWSS3DataStorageBucketList items)
	{
		listBuckets(items, null);
	}
	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	* @param headers Additional headers to be sent to the server.
	*/
	public final void listBuckets(TElAWSS3DataStorageBucketList items, TElStringList headers)
	{
		prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.get(composeResourceURL(url, "", "/", ""));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
		// Buckets are added to the caller's list, which is not cleared first.
		processBucketList(FOutputStream, items);
	}

	/**
	* Returns available buckets list.
	* 
	* @return Buckets list.
	*/
	public final String[] listBuckets()
	{
		String[] result = new String[0];
		
		TElStringList bl = new TElStringList();
        try
        {
			listBuckets(bl);
			String[] newResult = new String[bl.getCount()];
			system.fpc_initialize_array_unicodestring(newResult, 0);
			// Sized from the string list before it is filled, so each index below is already
			// allocated.
			result = (String[]) system.fpc_setlength_dynarr_generic(result, newResult, false, true);
			int first = 0, count = bl.getCount();
			for (int i = first; i < first + count; i++)
			{
				result[i] = bl.getString(i);
			}
		}
        finally
        {
            Object[] tempVar = {bl};
            SBUtils.freeAndNil(tempVar);
            bl = (TElStringList)tempVar[0];
        }
		return result;
	}

	/**
	* Performs common part of objects listing. Lists all objects in one call or splits operation into parts.
	* 
	* @param bucket The name of the bucket to list.
	* @param items Receives information about all available in 'bucket' objects.
	* @param subdirs Receives information about all available subdirectories in 'bucket'.
	* @param headers A list of headers to send to the server.
	* @param prefix Specifies a prefix in the key name.
	* @param delimiter A delimiter is required for objects under sub-directories.
	* @param maxKeys A maximum number of keys (objects) for listing operation.
	* @param listAll If True - requests are repeated while the server returns a marker.
	* @param pRaiseOnError If True - exception will be raised on error.
	* @param pagedDSMode If True - the response is not parsed into the lists.
	* @param marker Should be filled with actual value, returned by prior operation; receives the next marker.
	* @return The HTTP status code of the last request.
	*/
	protected final int internalList(String bucket, TElDataStorageObjectList items, TElStringList subdirs, TElStringList headers, String prefix, String delimiter, int maxKeys, boolean listAll, boolean pRaiseOnError, boolean pagedDSMode, TSBString marker)
	{
		// Without listAll, the loop below runs once.
		int httpResult = 0;
		int keyCount = 0;
		String mrk = "";
		String url = "";
		boolean useQuery = false;
		
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "BucketName: " + bucket);
            if (headers != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Headers:");
                int first = 0, count = headers.getCount();
                for (int i = first; i < first + count; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", headers.getString(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "KeyPrefix: " + prefix);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Delimiter: " + delimiter);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "MaxKeys: " + SBStrUtils.intToStr(maxKeys));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "ListAll: " + SBUtils.sbBoolToStr(listAll));
        }

		// listAll starts from the first key and ignores the incoming marker. A single page resumes
		// from the caller's marker.
		if (!listAll)
			mrk = TSBString.assign(marker);
		// For prefix "a/", delimiter "/", maxKeys 10 and no marker, the query becomes
		// "prefix=..&delimiter=..&max-keys=10&". The step below then drops the final "&" and adds
		// a leading "?".
		useQuery = (prefix != null ? prefix.length() : 0) > 0 || (mrk != null ? mrk.length() : 0) > 0 || maxKeys > 0;
		int keysLeft = maxKeys;
		do
		{
			String query = "";
			if (useQuery)
			{
				query = "";
				query = query + "prefix=" + SBEncoding.urlEncode(prefix) + "&";
			}
			if (useQuery)
			{
				query = query + "delimiter=" + SBEncoding.urlEncode(delimiter) + "&";
			}
			if ((mrk != null ? mrk.length() : 0) > 0)
			{
				query = query + "marker=" + SBEncoding.urlEncode(mrk) + "&";
			}
			if (keysLeft > 0)
			{
				query = query + "max-keys=" + SBStrUtils.intToStr(keysLeft) + "&";
			}
			// turn the trailing "&" of the parameter list into a leading "?"
			if ((query != null ? query.length() : 0) > 0)
			{
				query = "?" + SBStrUtils.stringSubstring(query, 1, (query != null ? query.length() : 0) - 1);
			}
			// The signed resource is the bucket root "/"; the query is appended only to the URL.
			prepareHTTPRequest("GET", bucket, "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
			if ((query != null ? query.length() : 0) > 0)
				query = "/" + query;
			String url2 = getHTTPPrefix();
			try
			{
				url = composeResourceURL(url2, bucket, query, "");
				httpResult = FHTTPClient.get(url);
			}
			finally
			{
				String[] urlRef = {url};
				SBUtils.releaseString(urlRef);
				url = urlRef[0];
				finalizeHTTPRequest();
			}
			if (httpResult != 200 && pRaiseOnError)
				raiseServerError(httpResult);
			// Paged mode only wants the status: the body is not parsed and no marker is updated.
			if (pagedDSMode)
				break;
			String[] markerRef = {mrk};
			int[] keyCountRef = {keyCount};
			// Parses FOutputStream into items and subdirs and returns the next marker, which is
			// empty when the listing is complete.
			processObjectList(bucket, FOutputStream, items, subdirs, markerRef, keyCountRef);
			mrk = markerRef[0];
			keyCount = keyCountRef[0];
			// A single page hands the next marker back through marker.
			if (!listAll)
			{
				TSBString.assign(mrk).fpcDeepCopy(marker);
				break;
			}
			if ((mrk != null ? mrk.length() : 0) == 0)
				break;
			// keysLeft starts at maxKeys, so after the first page it reaches 0. With a positive
			// maxKeys, listAll therefore also stops after one request.
			if (maxKeys > 0)
			{
				keysLeft = keysLeft - maxKeys;
				if (keysLeft <= 0)
					break;
			}
		}
		while (true);
	
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (items != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Objects:");
                int first = 0, count = items.getCount();
                for (int i = first; i < first + count; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", items.getObject(i).getName());
                }
            }

            if (subdirs != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Prefixes:");
                int first = 0, count = subdirs.getCount();
                for (int i = first; i < first + count; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", subdirs.getString(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", TSBString.assign(TSBString.plus("Marker: ", marker)));
        }

		return httpResult;
	}

  /**
   * The TElAWSS3DataStorage class represents a manager for the AWS S3 data storage
   */
  protected final void processBucketList(TElStream stream, TElAWSS3DataStorageBucketList list) {
    // Parses a ListAllMyBucketsResult document: the owner goes onto the list, and each Bucket
    // child is added with its name and creation date. Any other root throws 129035.
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketList", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketList", stream);
      }
    }

    TElXMLDOMDocument doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "ListAllMyBucketsResult") != 0) {
        throw new EElAWSS3Error(129035, "Unexpected message");
      }

      // <Owner>
      TElXMLDOMNode node;
      TElXMLDOMNode subnode;
      {
        node = doc.getDocumentElement().findNode("Owner");
        if(node != null) {
          subnode = node.findNode("ID");
          list.FOwnerID = SBAWSDataStorage.getNodeInnerXML(subnode);
          subnode = node.findNode("DisplayName");
          list.FOwnerDisplayName = SBAWSDataStorage.getNodeInnerXML(subnode);
        }

      }
      node = doc.getDocumentElement().findNode("Buckets");
      if(node != null) {
        TElXMLDOMNodeList list2 = node.getChildNodes();
        if(list2 != null) {
          for(int j = 0, maxj = list2.getLength() - 1; j <= maxj; j++) {
            node = list2.getItem(j);
            // Only children named Bucket are used; other nodes are skipped.
            if(SBStrUtils.compareStr(node.getNodeName(), "Bucket") != 0) {
              continue;
            }

            String name = SBAWSDataStorage.getNodeInnerXML(node.findNode("Name"));
            String date_str = SBAWSDataStorage.getNodeInnerXML(node.findNode("CreationDate"));
            Date date = null;
            // A missing CreationDate gives the current time.
            if((date_str != null ? date_str.length() : 0) > 0) {
              date = SBXMLUtils.xmlStringToDateTime(date_str);
            }
            else {
              date = new Date();
            }

            list.addBucket(name, date);
          }
        }

      }
    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }

  }

  /**
   * Appends one object per Contents child and, when prefixes is given, one entry per non-empty
   * CommonPrefixes prefix. nextMarker is set only when IsTruncated is "true". keysReturned counts
   * every child node of the root, not only Contents.
   */
  protected final void processObjectList(String bucketName, TElStream stream, TElDataStorageObjectList list, TElStringList prefixes, String[] nextMarker, int[] keysReturned) {
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] text = new String[]{""};
        system.fpc_unicodestr_concat(text, "BucketName: ", bucketName);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", text[0]);
        if(stream != null) {
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "Stream:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", stream);
          }
        }

      }
    }

    keysReturned[0] = 0;
    TElXMLDOMDocument doc;
    doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "ListBucketResult") != 0) {
        throw new EElAWSS3Error(129035, "Unexpected message");
      }

      TElXMLDOMNode node;
      TElXMLDOMNode subnode;
      {
        TElXMLDOMNodeList list2 = doc.getDocumentElement().getChildNodes();
        if(list2 != null) {
          for(int j = 0, maxj = list2.getLength() - 1; j <= maxj; j++) {
            node = list2.getItem(j);
            if(SBStrUtils.compareStr(node.getLocalName(), "Contents") == 0) {
              subnode = node.findNode("Key");
              String key = SBAWSDataStorage.getNodeInnerXML(subnode);
              subnode = node.findNode("LastModified");
              String last_modified = SBAWSDataStorage.getNodeInnerXML(subnode);
              subnode = node.findNode("ETag");
              String etag = SBAWSDataStorage.getNodeInnerXML(subnode);
              subnode = node.findNode("Size");
              String size_str = SBStrUtils.stringTrim(SBAWSDataStorage.getNodeInnerXML(subnode));
              subnode = node.findNode("StorageClass");
              String storage_class = SBAWSDataStorage.getNodeInnerXML(subnode);
              TElXMLDOMNode ownerNode = node.findNode("Owner");
              String owner_id = "";
              String owner_display_name = "";
              if(ownerNode != null) {
                owner_id = SBAWSDataStorage.getNodeInnerXML(ownerNode.findNode("ID"));
                owner_display_name = SBAWSDataStorage.getNodeInnerXML(ownerNode.findNode("DisplayName"));
              }


              int awsoptDetailedList = SBAWSDataStorage.awsoptDetailedList;
              TElAWSS3DataStorageObject object;
              // The detailed-list option costs one extra info request per key, because each object
              // is acquired.
              if(awsoptDetailedList == (FOptions & awsoptDetailedList)) {
                object = acquireObject(bucketName, key);
              }
              else {
                object = new TElAWSS3DataStorageObject(this, bucketName, key);
              }

              // These listing values overwrite what the info request returned, so size, ETag and
              // date come from the listing either way.
              object.FLastModified = SBXMLUtils.xmlStringToDateTime(last_modified);
              object.FETag = etag;
              object.FSize = SBStrUtils.strToInt64Def(size_str, (long)(-1));
              object.FStorageClass = storage_class;
              object.FOwnerID = owner_id;
              object.FOwnerDisplayName = owner_display_name;
              object.FName = key;
              object.addToList(list);
            }
            else
            if(SBStrUtils.compareStr(node.getLocalName(), "CommonPrefixes") == 0) {
              if(prefixes != null) {
                subnode = node.findNode("Prefix");
                String prefix = SBAWSDataStorage.getNodeInnerXML(subnode);
                if((prefix != null ? prefix.length() : 0) > 0) {
                  prefixes.add(prefix);
                }

              }

            }

            keysReturned[0] += 1;
          }
        }

      }
      // Empty means the listing is complete. A truncated page uses NextMarker, or else the name of
      // the last object in the list.
      nextMarker[0] = "";
      TElXMLDOMNode node2 = doc.getDocumentElement().findNode("IsTruncated");
      if(node2 != null && system.fpc_unicodestr_compare_equal(SBAWSDataStorage.getNodeInnerXML(node2), "true") == 0) {
        node2 = doc.getDocumentElement().findNode("NextMarker");
        if(node2 == null) {
          if(list.getCount() > 0) {
            nextMarker[0] = list.getObject(list.getCount() - 1).getName();
          }

        }
        else {
          nextMarker[0] = SBAWSDataStorage.getNodeInnerXML(node2);
        }

      }

    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        if(list != null) {
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "List:");
            for(int i = 0, maxi = list.getCount() - 1; i <= maxi; i++) {
              {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", list.getObject(i).getName());
              }

            }

          }

        }

        if(prefixes != null) {
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", "PrefixList:");
            for(int i1 = 0, maxi1 = prefixes.getCount() - 1; i1 <= maxi1; i1++) {
              {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", prefixes.getString(i1));
              }

            }

          }

        }

        {
          String[] markerText = new String[]{""};
          system.fpc_unicodestr_concat(markerText, "NextMarker: ", nextMarker[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", markerText[0]);
          {
            String[] keysText = new String[]{""};
            system.fpc_unicodestr_concat(keysText, "KeysReturned: ", SBStrUtils.intToStr(keysReturned[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessObjectList", keysText[0]);
          }

        }

      }

    }

  }

  /**
   * Returns the inner XML of the LocationConstraint root element. Any other root throws 129035.
   */
  protected final String processBucketLocation(TElStream stream) {
    String result;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", stream);
      }
    }

    TElXMLDOMDocument doc;
    doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "LocationConstraint") != 0) {
        throw new EElAWSS3Error(129035, "Unexpected message");
      }

      result = SBAWSDataStorage.getNodeInnerXML(doc.getDocumentElement());
    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] text = new String[]{""};
        system.fpc_unicodestr_concat(text, "Result: ", result);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessBucketLocation", text[0]);
      }

    }

    return result;
  }

  /**
   * Resets the four outputs. An Error root throws 129038 with its Code, Message, RequestId and
   * HostId. A Code text that is not an integer becomes -1.
   */
  protected final void processCopyResponse(TElStream stream, int[] errorCode, String[] errorMessage, String[] requestID, String[] hostID) {
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", stream);
      }
    }

    TElXMLDOMDocument doc = new TElXMLDOMDocument();
    try {
      errorCode[0] = -1;
      errorMessage[0] = "";
      requestID[0] = "";
      hostID[0] = "";
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "Error") == 0) {
        TElXMLDOMNode node;
        node = doc.getDocumentElement().findNode("Code");
        if(node != null) {
          errorCode[0] = SBStrUtils.strToIntDef(SBAWSDataStorage.getNodeInnerXML(node), -1);
        }

        node = doc.getDocumentElement().findNode("Message");
        if(node != null) {
          errorMessage[0] = SBAWSDataStorage.getNodeInnerXML(node);
        }

        node = doc.getDocumentElement().findNode("RequestId");
        if(node != null) {
          requestID[0] = SBAWSDataStorage.getNodeInnerXML(node);
        }

        node = doc.getDocumentElement().findNode("HostId");
        if(node != null) {
          hostID[0] = SBAWSDataStorage.getNodeInnerXML(node);
        }

        throw new EElAWSS3DataStorageError(129038, SBStrUtils.format("Operation failed. Error code: %d, message: %s, request id: %s, host id: %s.", new Object[]{Integer.valueOf(errorCode[0]), errorMessage[0], requestID[0], hostID[0]}));
      }

      // Any root other than CopyObjectResult is treated as unexpected.
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "CopyObjectResult") != 0) {
        throw new EElAWSS3DataStorageError(129035, "Unexpected message");
      }

    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] codeText = new String[]{""};
        system.fpc_unicodestr_concat(codeText, "Code: ", SBStrUtils.intToStr(errorCode[0]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", codeText[0]);
        {
          String[] msgText = new String[]{""};
          system.fpc_unicodestr_concat(msgText, "Msg: ", errorMessage[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", msgText[0]);
          {
            String[] requestText = new String[]{""};
            system.fpc_unicodestr_concat(requestText, "RequestID: ", requestID[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", requestText[0]);
            {
              String[] hostText = new String[]{""};
              system.fpc_unicodestr_concat(hostText, "HostID: ", hostID[0]);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessCopyResponse", hostText[0]);
            }

          }

        }

      }

    }

  }

  /**
   * Returns the UploadId text. It throws 129035 when the root element is not
   * InitiateMultipartUploadResult or when UploadId is missing.
   */
  protected final String processMultipartUploadInitiateResult(TElStream stream) {
    String result;
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && stream != null) {
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", stream);
      }
    }

    TElXMLDOMDocument doc;
    doc = new TElXMLDOMDocument();
    try {
      doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
      if(SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "InitiateMultipartUploadResult") != 0) {
        throw new EElAWSS3DataStorageError(129035, "Unexpected message");
      }

      TElXMLDOMNode node;
      node = doc.getDocumentElement().findNode("UploadId");
      if(node == null) {
        throw new EElAWSS3DataStorageError(129035, "Unexpected message");
      }

      result = SBAWSDataStorage.getNodeInnerXML(node);
    }
    finally {
      Object[] tempVar = new Object[]{doc};
      SBUtils.freeAndNil(tempVar);
      doc = (TElXMLDOMDocument)tempVar[0];
    }
    if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      {
        String[] text = new String[]{""};
        system.fpc_unicodestr_concat(text, "Result: ", result);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "ProcessMultipartUploadInitiateResult", text[0]);
      }

    }

    return result;
  }

	/**
	* Client for Amazon S3 storage.
	**/
	protected final void prepareHTTPRequest(String method, String bucket, String resourceID, String subResource,
			String contentType, String contentMD5, byte[] contentV4SigHash, TElStringList headers, boolean useV4Signature,
			TElStream outputStream)
	{
		// Every request method calls this first: it resets the shared client and buffers, sets the
		// request date and headers, and arranges signing. The matching client call must follow
		// before any other prepare, and then finalizeHTTPRequest, or the saved header hook would
		// be overwritten.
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
		if (FHTTPClient == null)
			throw new EElAWSS3Error(129039, "HTTP client not found");
		// Allows up to 3 redirects and uses HTTP/1.1 for every request.
		FHTTPClient.setMaxRedirections(3);
		FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		// Cleared so that afterwards FAWSHeaders holds only the x-amz- headers of this request's
		// response.
		FAWSHeaders.clear();
		// One UTC timestamp serves both signature versions: V2 signs it as HTTP time, and V4
		// copies it into x-amz-date.
		FHTTPClient.getRequestParameters().setDate(SBDateUtils.utcNow());
		FHTTPClient.getRequestParameters().setContentType(contentType);
		// Custom headers left from the previous request are dropped before this request's headers
		// are added.
		FHTTPClient.getRequestParameters().getCustomHeaders().clear();
		if (!useV4Signature)
		{
			FLastV4SigHash = new byte[0];
		}
		else
		{
			// The payload hash is sent as lower-case hex under the header name that
			// getV4SigHashAlgName picks. For 28932 that is x-amz-content-sha256.
			A = SBStrUtils.stringToLower(SBBufferUtils.binaryToString(contentV4SigHash));
			FHTTPClient.getRequestParameters().getCustomHeaders()
					.add("x-amz-date: "
							+ SBDateUtils.dateTimeToGeneralizedTime(
									FHTTPClient.getRequestParameters().getDate(), "T"));
			FHTTPClient.getRequestParameters().getCustomHeaders()
					.add(getV4SigHashAlgName(FVersion4SignatureHashAlgorithm) + ": " + A);
			// Kept because calculateAuthValueV4 runs later, inside the header hook, and needs the
			// same hash.
			FLastV4SigHash = SBBufferUtils.cloneArray(contentV4SigHash);
		}

		if (headers != null)
		{
			// Caller headers come after the date and hash headers and before the security token.
			for (int i1 = 0, stop1 = headers.getCount() - 1; i1 <= stop1; i1++)
			{
				FHTTPClient.getRequestParameters().getCustomHeaders().add(headers.getString(i1));
			}
		}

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
			String signature = calculateSignature(method, bucket, resourceID, subResource, contentMD5);
			// The V2 Authorization value is "AWS " + key id + ":" + base64 signature.
			A = "AWS " + (FKeyID == null ? "" : FKeyID) + ":" + signature;
			FHTTPClient.getRequestParameters().setAuthorization(A);
			// The caller's hook is saved before it is replaced; finalizeHTTPRequest puts it back.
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
			// Keep-alive is preferred only on the V4 path.
			FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
		}
		// Truncated even when a caller stream receives the body, so FOutputStream never carries
		// data over from an earlier response.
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

	// Computes the base64-encoded HMAC of the request's canonical string, keyed with the access key
	protected final String calculateSignature(String meth, String bucket, String resourceID, String subResource, String contentMD5)
	{
		// Builds the V2 string to sign inside the hash: method, Content-MD5, content type and
		// date, each ended by a line feed, then the x-amz- header lines, then "/" + bucket, the
		// resource and the sub-resource. For example: "GET\n\n\n<date>\n/bucket/key?acl".
		try
		{
			String result = "";
			TElHMACKeyMaterial km = null;
			TElHashFunction hf = null;
			TElStringList dates = null;
			String headerName = "";
			String headerValue = "";
			String d = "";
			String amzHeaderName = "";
			String lastAmzHeaderName = "";
			String amzHeaderValue = "";
			String amzHeaderLines = "";
			byte[] hash = null;
			byte[][] data = null;
			Object[] tempVar = null;
			Object[] tempVar2 = null;
			Object[] tempVar3 = null;
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "Meth: " + meth);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "Bucket: " + bucket);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "ResourceID: " + resourceID);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "SubResource: " + subResource);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "ContentMD5: " + contentMD5);
			}
			
			km = new TElHMACKeyMaterial(null);
			try 
			{
				// The HMAC key is the bytes of the access key, and the hash is built with id 29441
				// over that key material.
				km.setKey(SBUtils.bytesOfString(FAccessKey));
				hf = new TElHashFunction(29441, km);
				try 
				{
					// begin compiling the signature
					data = new byte[][] { SBUtils.bytesOfString(meth) };
					hf.update(data[0]);
					SBUtils.releaseArray(data);
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					// An empty Content-MD5 or content type still leaves its line feed, so the line
					// positions stay fixed.
					if ((((contentMD5 == null) ? 0 : contentMD5.length()) > 0)) 
					{
						data = new byte[][] { SBUtils.bytesOfString(contentMD5) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					// The content type is read back from the client, so a change made by the
					// before-signing callback is what gets signed.
					String contentType = FHTTPClient.getRequestParameters().getContentType();
					if ((((contentType == null) ? 0 : contentType.length()) > 0)) 
					{
						data = new byte[][] { SBUtils.bytesOfString(FHTTPClient.getRequestParameters().getContentType()) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					// add date
					d = TElHTTPUtils.dateTimeToHTTPTime(FHTTPClient.getRequestParameters().getDate());
					data = new byte[][] { SBUtils.bytesOfString(d) };
					hf.update(data[0]);
					SBUtils.releaseArray(data);
					hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
					// add remaining headers, if any
					dates = new TElStringList();
					try 
					{
						for (int i = 0, stop = (FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1); i <= stop; i++)
						{
							String[] nameHolder = { "" };
							String[] valueHolder = { "" };
							if (!SBStrUtils.stringSplitPV(FHTTPClient.getRequestParameters().getCustomHeaders().getString(i), nameHolder, valueHolder, ':'))
							{
								continue;
							}
							
							headerName = SBStrUtils.stringTrim(nameHolder[0]);
							headerValue = SBStrUtils.stringTrimStart(valueHolder[0]);
							// Only header names that contain x-amz- are signed. The value keeps
							// its trailing text; only leading spaces are trimmed.
							if ((SBStrUtils.stringIndexOf(headerName, "x-amz-") >= 1)) 
							{
								// the index suffix keeps the original order of equally named headers after sorting
								d = headerName + "[" + SBUtils.intToHex(i, 4) + "]:" + headerValue;
								dates.add(d);
							}
							
						}
						
						
						// The sort brings equal names together; the index suffix keeps their
						// original order.
						dates.sort();
						for (int i = 0, stop = (dates.getCount() - 1); i <= stop; i++)
						{
							dates.getString(i);
							String[] nameHolder = { "" };
							String[] valueHolder = { "" };
							if (!SBStrUtils.stringSplitPV(dates.getString(i), nameHolder, valueHolder, ':'))
							{
								continue;
							}
							
							// Strips the "[nnnn]" suffix: "x-amz-meta-a[0003]" becomes
							// "x-amz-meta-a".
							amzHeaderName = SBStrUtils.stringSubstring(nameHolder[0], 1, SBStrUtils.stringIndexOf(nameHolder[0], '[') - 1);
							amzHeaderValue = valueHolder[0];
							// Equal names merge into one line: values "1" and "2" for x-amz-meta-a
							// give "x-amz-meta-a:1,2". Each completed line is hashed when the next
							// name starts.
							if ((SBStrUtils.compareStr(amzHeaderName, lastAmzHeaderName) != 0)) 
							{
								if (((((amzHeaderLines == null) ? 0 : amzHeaderLines.length()) > 0))) 
								{
									data = new byte[][] { SBUtils.bytesOfString(amzHeaderLines) };
									hf.update(data[0]);
									SBUtils.releaseArray(data);
									hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
								}
								
								amzHeaderLines = amzHeaderName + ":" + amzHeaderValue;
								lastAmzHeaderName = amzHeaderName;
							}
							else
							{
								amzHeaderLines = amzHeaderLines + "," + amzHeaderValue;
							}
							
						}
						
						// The last merged line is written here, because the loop writes a line
						// only when a new name appears.
						if (((((amzHeaderLines == null) ? 0 : amzHeaderLines.length()) > 0))) 
						{
							data = new byte[][] { SBUtils.bytesOfString(amzHeaderLines) };
							hf.update(data[0]);
							SBUtils.releaseArray(data);
							hf.update(TByteArrayConst.assign(SBConstants.LFByteArray));
						}
						
					}
					finally{
						tempVar = new Object[] { dates };
						SBUtils.freeAndNil(tempVar);
						dates = (TElStringList) tempVar[0];
					}
					// The bucket is preceded by a slash. resourceID already starts with "/", so
					// bucket "b" and key "/k" give "/b/k".
					if (((((bucket == null) ? 0 : bucket.length()) > 0))) 
					{
						hf.update(TByteArrayConst.assign(SBConstants.SlashByteArray));
						data = new byte[][] { SBUtils.bytesOfString(bucket) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					if (((((resourceID == null) ? 0 : resourceID.length()) > 0))) 
					{
						data = new byte[][] { SBUtils.bytesOfString(resourceID) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					if (((((subResource == null) ? 0 : subResource.length()) > 0))) 
					{
						data = new byte[][] { SBUtils.bytesOfString(subResource) };
						hf.update(data[0]);
						SBUtils.releaseArray(data);
					}
					
					hash = hf.finish();
					// The 20-odd-byte HMAC result is base64-encoded with no line breaks for the
					// Authorization header.
					result = SBEncoding.base64EncodeArray(hash, false);
					SBUtils.releaseArray(new byte[][] { hash });
				}
				finally{
					tempVar2 = new Object[] { hf };
					SBUtils.freeAndNil(tempVar2);
					hf = (TElHashFunction) tempVar2[0];
				}
			}
			finally{
				tempVar3 = new Object[] { km };
				SBUtils.freeAndNil(tempVar3);
				km = (TElHMACKeyMaterial) tempVar3[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignature", "Result: " + result);
			}
			
			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	// Collapses each run of spaces into a single space
	public static final String eliminateWhitespace(AWSDataStorageVars375 nestedVars, String s)
	{
		// "a   b  c" becomes "a b c". Only the space character is collapsed; tabs and other
		// whitespace are kept.
		String result = "";
		int len = (s == null) ? 0 : s.length();
		int i = 0;
		{
			boolean previousWasSpace = false;
			while (i < len)
			{
				if ((s.charAt(i) != ' ')) 
				{
					result = result + s.charAt(i);
					previousWasSpace = false;
				}
				else
				{
					if (!previousWasSpace)
					{
						result = result + s.charAt(i);
					}
					
					previousWasSpace = true;
				}
				
				i++;
			}
		}
		return result;
	}

	/**
	 * A parameter without "=" gains one: "acl" becomes "acl=", while "partNumber=1" is unchanged.
	 */
	public static final String formatUriParameter(AWSDataStorageVars375 nestedVars, String param)
	{
		String result = "";
		result = param;
		if ((SBStrUtils.stringIndexOf(result, '=') < 1)) 
		{
			result = result + "=";
		}
		
		return result;
	}

	/**
	 * Hashes the V4 canonical request built from the prepared header block, whose first line is
	 * the request line, such as "PUT /key?uploadId=x HTTP/1.1". It returns lower-case hex and puts
	 * the ";"-joined signed header names into signedHeadersIDs[0]. An empty list, or a request
	 * line with no second token, yields "".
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

			AWSDataStorageVars375 state = new AWSDataStorageVars375();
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
					// Splitting on spaces without empty tokens gives the method first and then the
					// request target.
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
					SBUtils.freeAndNil(ref);
					tkz = (TElStringTokenizer) ref[0];
				}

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
				// parseURL splits the request target into path and query; an empty path is treated
				// as "/".
				SBStrUtils.parseURL(object, true, proto, user, password, host, port, pathRef, anchor, queryRef);
				path = pathRef[0];
				query = queryRef[0];

				if (path == null || path.length() == 0)
				{
					path = "/";
				}

				// Decoding first and encoding again gives one form whether or not the path arrived
				// already encoded. With URL encoding off the path is used as it is.
				uri = FUseURLEncoding ? SBEncoding.urlEncode(SBEncoding.urlDecode(path, false), "", false) : path;
				canonicalString = canonicalString + uri + "\n";

				if (query != null && query.length() > 0)
				{
					// Position 2 is the first character after a leading "?".
					if (SBStrUtils.stringStartsWith(query, "?"))
					{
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

						// "uploadId=x&partNumber=1" is sorted to "partNumber=1&uploadId=x", and
						// each parameter lacking "=" gets one. Parameter values are not re-encoded
						// here.
						tknList.sort();
						query = "";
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

				canonicalString = canonicalString + query + "\n";

				//write canonical headers

				canonicalHeaders = new TElStringList();
				try
				{
					// Index 0 is the request line, so the header lines start at 1.
					for (int j = 1; j <= headers.getCount() - 1; j++)
					{
						s = headers.getString(j);
						String[] k = new String[1];
						String[] v = new String[1];
						if (SBStrUtils.stringSplitPV(s, k, v, ':'))
						{
							// Names are lower-cased and trimmed. Values are trimmed, and unquoted
							// values have runs of spaces collapsed.
							String name = SBStrUtils.lowerCase(SBStrUtils.stringTrim(k[0]));
							String value = SBStrUtils.stringTrim(v[0]);
							if (value != null && value.length() > 0)
							{
								int first = system.fpc_uchar_to_char(value.charAt(0)) & 0xff;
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
							String name = SBStrUtils.stringSubstring(k[0], 1, SBStrUtils.stringIndexOf(k[0], '[') - 1);
							// Equal names are joined with commas into one canonical line; a new
							// name writes out the line gathered so far.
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

					// An empty line ends the canonical header block, and the signed header names
					// follow.
					canonicalString = canonicalString + "\n";
					if (signedHeaders != null && signedHeaders.length() > 0)
					{
						// Drops the trailing ";": "host;x-amz-date;" becomes "host;x-amz-date".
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

				// The lower-case hex payload hash closes the canonical request, and the string is
				// hashed as UTF-8.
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
				// Any failure gives an empty result; the default handler then decides below
				// whether to rethrow.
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
			throw rethrow$(t);
		}
	}

	/**
	 * The V2 hook: the Authorization header is already set, so this only logs the headers and
	 * forwards them to the saved original handler.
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
	 * The V4 hook. It runs once the client has prepared the final header list, so every header
	 * that will be sent, including the request line, is signed. The Authorization line is appended
	 * last, and then the saved original handler sees the list.
	 */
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
		String authStr = calculateAuthValueV4(request);
		String[] authHeader = new String[]{""};
		system.fpc_unicodestr_concat(authHeader, "Authorization: ", authStr);
		request.add(authHeader[0]);
		TSBHTTPHeadersEvent eh = FOriginalPreparedHeaders;
		if (eh.method.code != null)
		{
			FOriginalPreparedHeaders.invoke(sender, request);
		}
	}

	/**
	 * Returns the HMAC of data under key with the given algorithm id. Key material and hash object
	 * are freed before returning.
	 */
	public static final byte[] hmacSha(AWSDataStorageVars383 frame, int algorithm, byte[] key, byte[] data)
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
	 * Builds the V4 Authorization value: "AWS4-HMAC-SHA256 Credential=<key
	 * id>/<date>/<region>/s3/aws4_request, SignedHeaders=<names>, Signature=<hex>". Only algorithm
	 * 28932 is accepted.
	 */
	protected final String calculateAuthValueV4(TElStringList headers)
	{
		AWSDataStorageVars383 frame = new AWSDataStorageVars383();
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
		// The payload hash saved by prepareHTTPRequest ends the canonical request.
		byte[] hash = FLastV4SigHash;
		String[] headersRepr = new String[]{""};
		String headersStr = calculateSignatureV4(headers, hash, headersRepr);

		// take the timestamp and its date part from the x-amz-date header (positions are 1-based)
		int headerCount = headers.getCount() - 1;
		for (int i = 0; i <= headerCount; i++)
		{
			// Names are lower-cased before matching. Position 13 is the first character after the
			// 12-character "x-amz-date: ", and the date is the text before "T". If the header is
			// missing, both values stay empty.
			if (SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(headers.getString(i)), "x-amz-date: ") == 1)
			{
				time = SBStrUtils.stringSubstring(headers.getString(i), 13);
				int dtSplitPos = SBStrUtils.stringIndexOf(time, 'T');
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
		// String to sign: the algorithm label, the timestamp, the scope and the canonical-request
		// hash, each separated by a line feed.
		system.fpc_unicodestr_concat_multi(canonicalRequest, new String[]{sha256Id, "\n", time, "\n", scope[0], "\n", headersStr});

		// The HMAC algorithm is derived from the payload hash algorithm.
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
		// The signed header list is the one calculateSignatureV4 returned, so it matches what was
		// signed.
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
			// A new hash finished with no input gives the empty-data hash for other algorithms.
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
			// A copy is returned, so callers cannot change the shared constant.
			result = SBBufferUtils.cloneArray(sha256Empty, 0, 32);
		}
		return result;
	}

	/**
	 * Ends every request: it restores the caller's header hook, rewinds whatever output stream the
	 * client used, and appends the response's x-amz- headers to FAWSHeaders. Then it closes the
	 * client connection. The default handler decides whether a close failure is rethrown.
	 */
	protected final void finalizeHTTPRequest()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "FinalizeHTTPRequest", "Finalize HTTPRequest");
		}
		FHTTPClient.setOnPreparedHeaders(FOriginalPreparedHeaders);
		TSBHTTPHeadersEvent prm1 = new TSBHTTPHeadersEvent();
		prm1.fpcDeepCopy(FOriginalPreparedHeaders);
		if (FHTTPClient.getOutputStream() != null)
		{
			// Rewound so that response parsers and raiseServerError read from the first byte.
			FHTTPClient.getOutputStream().setPosition((long)0);
		}
		int series = FHTTPClient.getResponseHeaders().getCount() - 1;
		for (int i = 0; i <= series; i++)
		{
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
			if (SBBaseClasses.defaultExceptionHandler(_e, getInternalObjectID()))
			{
				throw _e;
			}
		}
	}

	/**
	 * Linear search that returns on the first match. A null or empty array gives false.
	 */
	public static final boolean charPresentInArray(AWSDataStorageVars391 frame, char ch, char[] arr)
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

	/**
	 * Returns a new array of the same length with the same characters; null gives an empty array.
	 */
	public static final char[] copyCharArray(AWSDataStorageVars391 frame, char[] arr)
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
	 * Accepts 3 to 63 characters. The first character must be in the alphabet and the last must
	 * not be a separator; every other character must be in the alphabet or a separator, and no two
	 * separators may be adjacent. The liberal-naming option swaps in the 62-character alphabet.
	 * Every failure throws 129040.
	 */
	protected final void validateBucketName(String name)
	{
		AWSDataStorageVars391 frame = new AWSDataStorageVars391();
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
		// Null never reaches this line, because a null name has length 0 and fails the length
		// check.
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
	 * Keys must be 1 to 1024 characters long; null counts as length 0. Any other violation throws
	 * 129040, and the characters themselves are not checked.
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
	 * Wraps stream in a proxy that reports progress: after reads when forInput is true, after
	 * writes otherwise. It resets the shared counters, so only one transfer can be tracked at a
	 * time.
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

	/**
	 * Reports before adding the chunk, so each report shows the count before the current read.
	 * With 65536-byte reads the first report is 0 and the second 65536; dsRawWriteObject closes
	 * with a full report.
	 */
	protected final void handleProxyAfterRead(TObject sender, long count)
	{
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += count;
	}

	/**
	 * For unknown sizes, the first write takes the total from the response content length and
	 * reports the zero position once before counting.
	 */
	protected final void handleProxyAfterWrite(TObject sender, long count)
	{
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHTTPClient.getContentLength();
			if (FProxyProcessed == 0)
			{
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
			}
		}
		FProxyProcessed += count;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Does nothing when no callback is set. If the callback sets cancel, 129042 is thrown and the
	 * running operation is interrupted.
	 */
	protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long fullSize, long currentPosition)
	{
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
	 * Returns -1 when the stream cannot report its size and the default handler swallows the
	 * error; otherwise the error is rethrown.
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
	 * "" gives "/". "/a b" drops its leading slash and becomes "/" plus the URL-encoded "a b", or
	 * "/a b" with encoding off. Only one leading slash is removed, so "//x" stays "//x" when
	 * encoding is off.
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

	protected final String composeResourceURL(String HTTPPrefix, String bucketName, String objectName, String query) {
		String result;
		boolean virtualHosted;
		// Ordinal 1 forces virtual-hosted, ordinal 2 forces path-style, and any other value checks
		// each character of the bucket name against the upper-case table.
		if (FBucketAccessType.fpcOrdinal() != 1) {
			if (FBucketAccessType.fpcOrdinal() == 2) {
				virtualHosted = false;
			} else {
				// bucket names holding upper-case letters can only be reached path-style
				virtualHosted = true;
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

		// Path-style gives <prefix><base>/bucket/key?query. A bucket with neither object nor query
		// gets a trailing "/", so "b" becomes <prefix><base>/b/.
		if (!virtualHosted) { // path-style
			if ((bucketName == null ? 0 : bucketName.length()) > 0) {
				String[] dest = new String[] { "" };
				system.fpc_unicodestr_concat_multi(dest, new String[] { HTTPPrefix, this.FBaseURL, "/", bucketName, objectName, query });
				result = dest[0];
				if ((objectName == null ? 0 : objectName.length()) == 0 && (query == null ? 0 : query.length()) == 0) {
					result += "/";
				}
			} else {
				// With no bucket, a leading "/" in objectName is used as the separator, so none is
				// added.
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
			// Virtual-hosted gives <prefix>bucket.<base>/key?query; the object path carries its
			// own leading "/".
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
	 * Detaches the output stream and closes the client, doing nothing when no client is set.
	 */
	public final void closeSession() {
		if (FHTTPClient != null) {
			FHTTPClient.setOutputStream(null);
			FHTTPClient.close(false);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Refers to the same array the static block filled. That block runs earlier in textual order,
	 * so the array is filled before this field is read.
	 */
	static char[] composeResourceURL$$410$UPPERCASE_ALPHABET = uppercaseAlphabet;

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

	/**
	 * Returns a copy of the callback, so changing the returned object does not affect the stored
	 * one.
	 */
	public TSBAWSS3BeforeRequestSigningEvent getOnBeforeRequestSigning() {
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
	 * 0x7101, 0x7104 and 0x7106 map to the sha1, sha256 and sha512 header names. Every other id
	 * maps to "x-amz-content-unknown".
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

	/**
	 * The client is stored as given. Every request method then uses it and replaces its output
	 * stream and header hook.
	 */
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

	/**
	 * The argument is copied into the stored callback instead of being kept by reference.
	 */
	public void setOnBeforeRequestSigning(TSBAWSS3BeforeRequestSigningEvent value) {
		value.fpcDeepCopy(FOnBeforeRequestSigning);
	}

	public void setOptions(int value) {
		this.FOptions = value;
	}

	public void setProtocol(TSBAWSProtocol value) {
		this.FProtocol = value;
	}

	/**
	 * Changes only the region used in V4 signing; the host stays as it was.
	 */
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
	/**
	 * Generic rethrow: the unchecked cast lets any Throwable, checked or not, leave a method that
	 * declares none.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t)throws T{
		throw (T)t;
	}

};
