package obnorix.KMIPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;

/**
 * Base for KMIP servers that append operation results to one shared response message. Each public
 * method adds exactly one batch item or, when required fields are missing, adds none and throws
 * EElKMIPError.
 */
public abstract class TElKMIPBaseServer  extends TSBBaseObject
{
  /**
   * Accumulates batch items across calls; every result method appends to this same message instead
   * of building a new one.
   */
  protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

  /**
   * Appends a signing result. Null byte arrays are accepted and logged as zero-length data;
   * whether they are enough is decided only by the item's isSet check.
   */
  public final void sign(int resultStatus, String uniqueIdentifier, byte[] signatureData, byte[] correlationValue, byte[] uniqueId, 
                        TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   // Logging runs only when a dumper exists and its level is not the first ordinal, so with
   // logging off none of the arguments are touched here.
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "Creating response message with result of signing operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "UniqueIdentifier: " + uniqueIdentifier);
     // Signature bytes are written at trace level while the other fields use debug, keeping result
     // payloads out of ordinary debug output.
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "Signature Data:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", signatureData, 0, (((signatureData) != null) ? signatureData.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // The first argument selects the batch item kind; the casts below rely on it creating a
    // TElKMIPSignResponse, so the number and the cast type must change together.
    idx = FResponseMessage.addBatchItem(33,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPSignResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPSignResponse)(FResponseMessage.getBatchItem(idx))).setSignatureData(signatureData);
    ((TElKMIPSignResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    // A null extension leaves the item's existing extension in place instead of clearing it.
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    // The completeness check runs only after every field is assigned, so moving any setter below
    // it would let an item pass or fail on partial data.
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      // The failed item is removed before throwing, so the shared response message holds no
      // half-filled entry and the caller may retry or add other items.
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

  /**
   * Appends a signature verification result. The validity indicator is passed through as an int
   * without range checks here.
   */
  public final void signatureVerify(int resultStatus, String uniqueIdentifier, int validityIndicator, 
                                   byte[] data, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension extension, 
                                   byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Creating response message with result of signature verify operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "UniqueIdentifier: " + uniqueIdentifier);
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Validity Indicator: " + SBStrUtils.intToStr(validityIndicator));
     // The verified data goes to trace level like other payloads, while identifiers and
     // correlation values stay at debug.
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Data:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", data, 0, (((data) != null) ? data.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // The number passed here must produce a TElKMIPSignatureVerifyResponse, since the following
    // casts assume that type and would throw ClassCastException otherwise.
    idx = FResponseMessage.addBatchItem(34,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setValidityIndicator(validityIndicator);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setData(data);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    // Same rollback as in sign: the incomplete item is removed before the error so the message
    // keeps only complete items.
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

  /**
   * Appends a MAC result; the structure and the rollback on missing fields match sign.
   */
  public final void mac(int resultStatus, String uniqueIdentifier, byte[] macData, byte[] correlationValue, 
                       byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "Creating response message with result of perform message authentication (MAC) code operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "UniqueIdentifier: " + uniqueIdentifier);
     // MAC bytes are logged only at trace level.
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "MAC Data:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", macData, 0, (((macData) != null) ? macData.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // The number passed here must produce a TElKMIPMACResponse, because the casts below assume
    // that type.
    idx = FResponseMessage.addBatchItem(35,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(idx))).setMACData(macData);
    ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    // The incomplete MAC item is removed before throwing so later items keep their positions
    // consistent.
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

  /**
   * Appends a MAC verification result. Unlike signatureVerify there is no data field, only the
   * validity indicator and correlation value.
   */
  public final void macVerify(int resultStatus, String uniqueIdentifier, int validityIndicator, byte[] correlationValue, 
                             byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "Creating response message with result of perform message authentication code (MAC) verify operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "UniqueIdentifier: " + uniqueIdentifier);
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "Validity Indicator: " + SBStrUtils.intToStr(validityIndicator));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // The number passed here must produce a TElKMIPMACVerifyResponse, because the casts below
    // assume that type.
    idx = FResponseMessage.addBatchItem(36,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPMACVerifyResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPMACVerifyResponse)(FResponseMessage.getBatchItem(idx))).setValidityIndicator(validityIndicator);
    ((TElKMIPMACVerifyResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    // The incomplete item is removed before the error so the shared message stays consistent.
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

}
