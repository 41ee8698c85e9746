package obnorix.KMIPClient;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

public class TElKMIPClient extends TSBBaseObject {

  /**
   * This message collects every queued batch item. Each public method appends at most one item,
   * and a call that throws removes the item it added.
   */
  protected TElKMIPRequestMessage FMessage = new TElKMIPRequestMessage();

  /**
   * Queues an Encrypt request (operation code 31) in FMessage and sends nothing. The parameters
   * object is stored through the setter, not copied with assign as in hash.
   */
  public final void encrypt(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] IVCounterNonce, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The item is appended to the shared FMessage and its index is kept. The casts below assume
    // that addBatchItem builds the request subclass that matches the operation code. A code that
    // does not match its cast fails with ClassCastException.
    int i = FMessage.addBatchItem(31/*Encrypt*/);
    // Each batch item gets its own random 32-bit ID, written as 4 big-endian bytes. No check is
    // made against IDs already in the message, so two items can end up with the same ID.
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setIVCounterNonce(IVCounterNonce);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    // The extension is set only when one is given, so a null argument leaves the item's existing
    // extension untouched.
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    // Validation runs only after every field and the extension are set, so isSet sees the complete
    // item. On failure the item is removed before the throw, which leaves FMessage holding only
    // the items that were already accepted.
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }
  
  /**
   * Queues a Decrypt request (operation code 32). The arguments match encrypt, and the
   * IV/counter/nonce is passed through as given.
   */
  public final void decrypt(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] IVCounterNonce, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(32/*Decrypt*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setIVCounterNonce(IVCounterNonce);
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPDecryptRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }
  
  /**
   * Queues a Sign request (operation code 33). The correlation value and the init/final indicators
   * are stored as given, for multi-part operations.
   */
  public final void sign(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(33/*Sign*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPSignRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPSignRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPSignRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPSignRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPSignRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPSignRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Queues a Signature Verify request (operation code 34), carrying both the data and the
   * signature to check.
   */
  public final void signatureVerify(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] signatureData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(34/*Signature Verify*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setSignatureData(signatureData);
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }
    
  }

  /**
   * Queues a MAC request (operation code 35). The fields follow the same layout as sign.
   */
  public final void mac(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(35/*MAC*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPMACRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPMACRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPMACRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPMACRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPMACRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPMACRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Queues a MAC Verify request (operation code 36), carrying the data and the MAC value to
   * compare.
   */
  public final void macVerify(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] MACData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(36/*MAC verify*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setMacData(MACData);
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPMACVerifyRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }
    
  }

  /**
   * Queues an RNG Retrieve request (operation code 37). dataLength goes to the item unchecked, so
   * whether zero or a negative value is accepted is up to isSet.
   */
  public final void rngRetrieve(int dataLength, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(37/*RNG retrieve*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPRNGRetrieveRequest)FMessage.getBatchItem(i)).setDataLength(dataLength);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Queues an RNG Seed request (operation code 38) that carries the caller's seed bytes.
   */
  public final void rngSeed(byte[] data, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(38/*RNG seed*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPRNGSeedRequest)FMessage.getBatchItem(i)).setData(data);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Queues a Hash request (operation code 39). It takes no key identifier, unlike the other
   * cryptographic operations here.
   */
  public final void hash(TElKMIPCryptographicParameters parameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(39/*Hash*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    // The caller's parameters are copied into the item's own parameters object with assign, not
    // stored by reference. Later changes to the caller's object therefore do not reach this item.
    // A null argument leaves the item's default parameters unchanged.
    if (parameters != null)
      ((TElKMIPHashRequest)FMessage.getBatchItem(i)).getCryptographicParameters().assign(parameters);
    ((TElKMIPHashRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPHashRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPHashRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPHashRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Queues a Create Split Key request (operation code 40). The parts, threshold and method are
   * stored as given, and no relation between parts and threshold is checked here.
   */
  public final void createSplitKey(int ObjectType, int SplitKeyParts, int SplitKeyThreshold, int SplitKeyMethod, TElKMIPTemplateAttribute TemplateAttribute, String uniqueIdentifier, byte[] primeFieldSize, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(40/*Create Split key*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setObjectType(ObjectType);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setSplitKeyParts(SplitKeyParts);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setSplitKeyThreshold(SplitKeyThreshold);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setSplitKeyMethod(SplitKeyMethod);
    // The template is copied with assign into the object the item already owns. A null template
    // leaves that default object as it is.
    if (TemplateAttribute != null)
      ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).getTemplateAttribute().assign(TemplateAttribute);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setPrimeFieldSize(primeFieldSize);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Queues a Join Split Key request (operation code 41). Identifiers are added in array order.
   */
  public final void joinSplitKey(int ObjectType, String[] UniqueIdentifiers, TElKMIPMessageExtension messageExtension) {

    int i = FMessage.addBatchItem(41/*Join Split key*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(i)).setObjectType(ObjectType);
    // A null array is treated like an empty one. With lastIndex at -1 the loop does not run, and
    // the item is left with no identifiers before the isSet check.
    int lastIndex = UniqueIdentifiers != null ? UniqueIdentifiers.length - 1 : -1;
    for (int j = 0; j <= lastIndex; j++) {
      ((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(i)).addUniqueIdentifier(UniqueIdentifiers[j]);
    }
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

}
