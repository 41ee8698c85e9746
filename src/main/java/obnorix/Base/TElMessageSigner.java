package obnorix.Base;

import java.util.Date;

import obnorix.DC.TElDCParameters;

public class TElMessageSigner extends TElMessageProcessor
{
  protected TElCustomCertStorage FCertStorage;

  protected TSBString FDCTransactionID = new TSBString();
  protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
  protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
  protected byte[] FDataHash;
  protected boolean FIncludeCertificates = true;
  protected boolean FIncludeChain = false;
  protected int FAlgorithm = 28932;

  protected int FMacAlgorithm;
  protected boolean FUseUndefSize;

  protected TSBMessageSignatureType FSignatureType;
  protected boolean FUsePSS;

  protected short FSigningOptions;
  protected byte[] FContentType;
  protected byte[] FDigestEncryptionAlgorithm;
  protected TElCustomCertStorage FRecipientCerts;
  protected Date FSigningTime;

  protected TElCustomTSPClient FTSPClient;

  protected TElDCAsyncState FAsyncState;
  protected byte[] FAsyncData;
  protected TSBDCAsyncSignMethod FAsyncSignMethod;
  protected TSBSignOperationType FOperationType;

  protected int FExtraSpace;

  protected boolean FInputIsHash;

  protected TElDCParameters FAsyncPars;

  static
  {
    // initializes the unit's typed constants
    fpc_init_typed_consts_helper();
  }

  public TElMessageSigner(TSBBaseObject OwnerObj)
  {
    FMacAlgorithm = 29443;
    FUseUndefSize = true;
    FSignatureType = TSBMessageSignatureType.mstPublicKey;
    FUsePSS = false;
    FSigningOptions = 0x0001;
    // The content type defaults to the PKCS#7 data OID until setContentType replaces it.
    FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
    FDigestEncryptionAlgorithm = new byte[0];

    FSigningTime = SBDateUtils.emptyDateTime();
    FErrorInfo = "";

    FOperationType = TSBSignOperationType.sotGeneric;
    FAsyncState = null;
    FAsyncData = SBUtils.emptyArray();

    FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
    FExtraSpace = 0;
    FInputIsHash = false;
  }

  @Override
  public void Destroy()
  {
    // freeAndNil takes its target through a one-element array, so the field is read back from the
    // array afterwards; after this call the attribute fields hold whatever freeAndNil left there.
    Object[] attributesRef = {FAAttributes};
    SBUtils.freeAndNil(attributesRef);
    FAAttributes = (TElPKCS7Attributes) attributesRef[0];
    Object[] unsignedAttributesRef = {FUAttributes};
    SBUtils.freeAndNil(unsignedAttributesRef);
    FUAttributes = (TElPKCS7Attributes) unsignedAttributesRef[0];

    // These references are dropped, not freed, since this signer does not destroy the storages,
    // TSP client or async state it was given.
    FCertStorage = null;
    FRecipientCerts = null;
    FAsyncState = null;
    FTSPClient = null;

    // The base Destroy runs last so the fields above are already released when it executes.
    super.Destroy();
  }

  /**
   * The two constructors set the same defaults except FMacAlgorithm, which is 29441 here and 29443
   * in the owner-taking constructor; keep the other defaults in step when editing either.
   */
  public TElMessageSigner()
  {
    FMacAlgorithm = 29441;
    FUseUndefSize = true;
    FSignatureType = TSBMessageSignatureType.mstPublicKey;
    FUsePSS = false;
    FSigningOptions = 0x0001;
    FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
    FDigestEncryptionAlgorithm = new byte[0];

    FSigningTime = SBDateUtils.emptyDateTime();
    FErrorInfo = "";

    FOperationType = TSBSignOperationType.sotGeneric;
    FAsyncState = null;
    FAsyncData = SBUtils.emptyArray();

    FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
    FExtraSpace = 0;
    FInputIsHash = false;
  }

  public final void setContentType(byte[] value)
  {
    // The value is kept as a copy from cloneArray, so later changes to the caller's array do not
    // alter the content type.
    FContentType = SBBufferUtils.cloneArray(value);
  }

  public final void setDigestEncryptionAlgorithm(byte[] value)
  {
    FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
  }

}
