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

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
  protected TElHTTPSClient FHTTPClient;
  protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
  protected long FProxyProcessed;
  protected long FProxyTotal;
  protected TSBAWSS3BeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBAWSS3BeforeRequestSigningEvent();
  protected TSBHTTPHeadersEvent FOriginalPreparedHeaders = new TSBHTTPHeadersEvent();
  protected TSBAWSProtocol FProtocol = TSBAWSProtocol.awspREST;
  protected TSBAWSAuthType FAuthType;
  protected String FSecurityToken;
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
  protected byte[] FLastV4SigHash;
  protected String FSecMetadataID;
  protected int FOptions;
  protected long FMultipartUploadPartSize;
  protected long FMultipartUploadThreshold;
  protected int FRetryCount;
  protected TSBAWSS3BucketAccessType FBucketAccessType;
  protected String FBaseURL;
  protected String FRegionID;
  protected TSBAWSS3Region FRegion;
  static byte[] sha256Empty = new byte[32];
  static byte[] emptyDataV4SigHash = new byte[32];
  static char[] alphabetBase = new char[36];
  static char[] alphabetBaseExt = new char[62];
  static char[] alphabetEx = new char[2];
  static char[] uppercaseAlphabet = new char[26];
  static String sha256Id;
  static String xAmzDatePrefix;
  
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
    this.FOptions = SBAWSDataStorage.awsoptUseHeadRequests;
    this.FMultipartUploadPartSize = 5242880;
    this.FMultipartUploadThreshold = 5368709119L;
    this.FRetryCount = 0;
    this.FBucketAccessType = TSBAWSS3BucketAccessType.awsbatAuto;
    this.FBaseURL = "s3.amazonaws.com";
    this.FRegionID = "us-east-1";
    this.FRegion = TSBAWSS3Region.awsrDefault;
  }
  
  @Override
  public void Destroy()
  {
    {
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
  
  protected final void raiseServerError(int ErrorCode)
  {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "RaiseServerError", ("Code: " + SBStrUtils.intToStr(ErrorCode)));
    }
    String ErrorDetails = SBStrUtils.EmptyString;
    String ErrorCode1 = SBStrUtils.EmptyString;
    if (SBStreams.streamSize(this.FHTTPClient.getOutputStream()) != 0)
    {
      TElXMLDOMDocument XML = new TElXMLDOMDocument();
      try
      {
        XML.loadFromStream(this.FHTTPClient.getOutputStream());
        TElXMLDOMNode N = XML.findNode("Error");
        if (N != null)
        {
          TElXMLDOMNode CodeNode = N.findNode("Code");
          if (CodeNode != null)
          {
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
    if (SBStrUtils.stringIsEmpty(ErrorDetails) && SBStrUtils.stringIsEmpty(ErrorCode1))
    {
      throw new EElAWSS3DataStorageError(129029, ErrorCode, SBStrUtils.format("HTTP request failed with code %d (%s)", new Object[] { Integer.valueOf(ErrorCode), this.FHTTPClient.getServerReasonPhrase() }));
    }
    else
    {
      throw new EElAWSS3DataStorageError(129029, ErrorCode, SBStrUtils.format(("HTTP request failed with code %d (%s)\r\nError code: %s\r\nMessage: %s"), new Object[] { Integer.valueOf(ErrorCode), this.FHTTPClient.getServerReasonPhrase(), ErrorDetails, ErrorCode1 }));
    }
  }
  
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
    system.fpc_tcon_byte_array_from_string("", sha256Empty, 0, 32);
    sha256Id = "AWS4-HMAC-SHA256";
    xAmzDatePrefix = "";
    system.fpc_tcon_byte_array_from_string("", emptyDataV4SigHash, 0, 32);
    {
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
    alphabetEx[0] = 0x2E;
    alphabetEx[1] = 0x2D;
    {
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

};
