package obnorix.KMIPClient;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.TElKMIPResponseBatchItem;

// Event fields for the KMIP operations, copy-out getters and setters for those events, and an
// accessor that returns a batch response by index. Members used here that other parts declare:
//   protected TSBKMIPActivateObjectCompletedEvent FOnActivateObjectCompleted
//   protected TSBKMIPAddAttributeCompletedEvent FOnAddAttributeCompleted
//   protected TSBKMIPArchiveObjectCompletedEvent FOnArchiveObjectCompleted
//   protected TSBKMIPCancelCompletedEvent FOnCancelCompleted
//   protected TSBKMIPCertifyCompletedEvent FOnCertifyCompleted
//   protected TSBKMIPCheckCompletedEvent FOnCheckCompleted
//   protected TSBKMIPCreateKeyPairCompletedEvent FOnCreateKeyPairCompleted
//   protected final TElKMIPResponseBatchItem getResponses(int i)
public class TElKMIPClient extends TSBBaseObject  {	

  /**
   * Each event field is created non-null at construction, so the getters and setters below can
   * call fpcDeepCopy on it without a null check. The field object stays the same for the life of
   * the client, and setters only copy into it.
   */
  protected TSBKMIPMessageFailedEvent FOnMessageFailed = new TSBKMIPMessageFailedEvent();
  protected TSBKMIPCreateObjectCompletedEvent FOnCreateObjectCompleted = new TSBKMIPCreateObjectCompletedEvent();
  protected TSBKMIPRegisterObjectCompletedEvent FOnRegisterObjectCompleted = new TSBKMIPRegisterObjectCompletedEvent();
  protected TSBKMIPRekeyCompletedEvent FOnRekeyCompleted = new TSBKMIPRekeyCompletedEvent();
  protected TSBKMIPRekeyKeyPairCompletedEvent FOnRekeyKeyPairCompleted = new TSBKMIPRekeyKeyPairCompletedEvent();
  protected TSBKMIPDeriveKeyCompletedEvent FOnDeriveKeyCompleted = new TSBKMIPDeriveKeyCompletedEvent();
  protected TSBKMIPReCertifyCompletedEvent FOnReCertifyCompleted = new TSBKMIPReCertifyCompletedEvent();
  protected TSBKMIPLocateCompletedEvent FOnLocateCompleted = new TSBKMIPLocateCompletedEvent();
  protected TSBKMIPGetObjectCompletedEvent FOnGetObjectCompleted = new TSBKMIPGetObjectCompletedEvent();
  protected TSBKMIPGetAttributesCompletedEvent FOnGetAttributesCompleted = new TSBKMIPGetAttributesCompletedEvent();
  protected TSBKMIPGetAttributeListCompletedEvent FOnGetAttributeListCompleted = new TSBKMIPGetAttributeListCompletedEvent();
  protected TSBKMIPModifyAttributeCompletedEvent FOnModifyAttributeCompleted = new TSBKMIPModifyAttributeCompletedEvent();
  protected TSBKMIPDeleteAttributeCompletedEvent FOnDeleteAttributeCompleted = new TSBKMIPDeleteAttributeCompletedEvent();
  protected TSBKMIPObtainLeaseCompletedEvent FOnObtainLeaseCompleted = new TSBKMIPObtainLeaseCompletedEvent();
  protected TSBKMIPGetUsageAllocationCompletedEvent FOnGetUsageAllocationCompleted = new TSBKMIPGetUsageAllocationCompletedEvent();
  protected TSBKMIPRevokeObjectCompletedEvent FOnRevokeObjectCompleted = new TSBKMIPRevokeObjectCompletedEvent();
  protected TSBKMIPDestroyObjectCompletedEvent FOnDestroyObjectCompleted = new TSBKMIPDestroyObjectCompletedEvent();
  protected TSBKMIPRecoverObjectCompletedEvent FOnRecoverObjectCompleted = new TSBKMIPRecoverObjectCompletedEvent();
  protected TSBKMIPValidateCompletedEvent FOnValidateCompleted = new TSBKMIPValidateCompletedEvent();
  protected TSBKMIPQueryCompletedEvent FOnQueryCompleted = new TSBKMIPQueryCompletedEvent();
  protected TSBKMIPDiscoverVersionsCompletedEvent FOnDiscoverVersionsCompleted = new TSBKMIPDiscoverVersionsCompletedEvent();
  protected TSBKMIPEncryptCompletedEvent FOnEncryptCompleted = new TSBKMIPEncryptCompletedEvent();
  protected TSBKMIPDecryptCompletedEvent FOnDecryptCompleted = new TSBKMIPDecryptCompletedEvent();
  protected TSBKMIPSignCompletedEvent FOnSignCompleted = new TSBKMIPSignCompletedEvent();
  protected TSBKMIPSignatureVerifyCompletedEvent FOnSignatureVerifyCompleted = new TSBKMIPSignatureVerifyCompletedEvent();
  protected TSBKMIPMACCompletedEvent FOnMACCompleted = new TSBKMIPMACCompletedEvent();
  protected TSBKMIPMACVerifyCompletedEvent FOnMACVerifyCompleted = new TSBKMIPMACVerifyCompletedEvent();
  protected TSBKMIPRNGRetrieveCompletedEvent FOnRNGRetrieveCompleted = new TSBKMIPRNGRetrieveCompletedEvent();
  protected TSBKMIPRNGSeedCompletedEvent FOnRNGSeedCompleted = new TSBKMIPRNGSeedCompletedEvent();
  protected TSBKMIPHashCompletedEvent FOnHashCompleted = new TSBKMIPHashCompletedEvent();
  protected TSBKMIPCreateSplitKeyCompletedEvent FOnCreateSplitKeyCompleted = new TSBKMIPCreateSplitKeyCompletedEvent();
  protected TSBKMIPJoinSplitKeyCompletedEvent FOnJoinSplitKeyCompleted = new TSBKMIPJoinSplitKeyCompletedEvent();
  /**
   * The last field in the list. Field order has no effect on behaviour, since each accessor names
   * its own field directly.
   */
  protected TSBKMIPMessageErrorEvent FOnMessageError = new TSBKMIPMessageErrorEvent();

  /**
   * Getter returns a fresh event object filled by fpcDeepCopy from the stored field rather than
   * the field itself. Changing the returned object does not change the handler the client holds,
   * so a caller who wants to change the handler must pass the object back through the matching
   * setter. Every get method below follows this same pattern.
   */
  public TSBKMIPCreateObjectCompletedEvent getOnCreateObjectCompleted()
  {
    TSBKMIPCreateObjectCompletedEvent result = new TSBKMIPCreateObjectCompletedEvent();
    // Copy direction is from the field into result, the reverse of the setters. Keeping the new
    // object as the target is what stops callers from getting a reference to internal state.
    FOnCreateObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPCreateSplitKeyCompletedEvent getOnCreateSplitKeyCompleted()
  {
    TSBKMIPCreateSplitKeyCompletedEvent result = new TSBKMIPCreateSplitKeyCompletedEvent();
    FOnCreateSplitKeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDecryptCompletedEvent getOnDecryptCompleted()
  {
    TSBKMIPDecryptCompletedEvent result = new TSBKMIPDecryptCompletedEvent();
    FOnDecryptCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDeleteAttributeCompletedEvent getOnDeleteAttributeCompleted()
  {
    TSBKMIPDeleteAttributeCompletedEvent result = new TSBKMIPDeleteAttributeCompletedEvent();
    FOnDeleteAttributeCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDeriveKeyCompletedEvent getOnDeriveKeyCompleted()
  {
    TSBKMIPDeriveKeyCompletedEvent result = new TSBKMIPDeriveKeyCompletedEvent();
    FOnDeriveKeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDestroyObjectCompletedEvent getOnDestroyObjectCompleted()
  {
    TSBKMIPDestroyObjectCompletedEvent result = new TSBKMIPDestroyObjectCompletedEvent();
    FOnDestroyObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDiscoverVersionsCompletedEvent getOnDiscoverVersionsCompleted()
  {
    TSBKMIPDiscoverVersionsCompletedEvent result = new TSBKMIPDiscoverVersionsCompletedEvent();
    FOnDiscoverVersionsCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPEncryptCompletedEvent getOnEncryptCompleted()
  {
    TSBKMIPEncryptCompletedEvent result = new TSBKMIPEncryptCompletedEvent();
    FOnEncryptCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetAttributeListCompletedEvent getOnGetAttributeListCompleted()
  {
    TSBKMIPGetAttributeListCompletedEvent result = new TSBKMIPGetAttributeListCompletedEvent();
    FOnGetAttributeListCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetAttributesCompletedEvent getOnGetAttributesCompleted()
  {
    TSBKMIPGetAttributesCompletedEvent result = new TSBKMIPGetAttributesCompletedEvent();
    FOnGetAttributesCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetObjectCompletedEvent getOnGetObjectCompleted()
  {
    TSBKMIPGetObjectCompletedEvent result = new TSBKMIPGetObjectCompletedEvent();
    FOnGetObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetUsageAllocationCompletedEvent getOnGetUsageAllocationCompleted()
  {
    TSBKMIPGetUsageAllocationCompletedEvent result = new TSBKMIPGetUsageAllocationCompletedEvent();
    FOnGetUsageAllocationCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPHashCompletedEvent getOnHashCompleted()
  {
    TSBKMIPHashCompletedEvent result = new TSBKMIPHashCompletedEvent();
    FOnHashCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPJoinSplitKeyCompletedEvent getOnJoinSplitKeyCompleted()
  {
    TSBKMIPJoinSplitKeyCompletedEvent result = new TSBKMIPJoinSplitKeyCompletedEvent();
    FOnJoinSplitKeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPLocateCompletedEvent getOnLocateCompleted()
  {
    TSBKMIPLocateCompletedEvent result = new TSBKMIPLocateCompletedEvent();
    FOnLocateCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMACCompletedEvent getOnMACCompleted()
  {
    TSBKMIPMACCompletedEvent result = new TSBKMIPMACCompletedEvent();
    FOnMACCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMACVerifyCompletedEvent getOnMACVerifyCompleted()
  {
    TSBKMIPMACVerifyCompletedEvent result = new TSBKMIPMACVerifyCompletedEvent();
    FOnMACVerifyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMessageErrorEvent getOnMessageError()
  {
    TSBKMIPMessageErrorEvent result = new TSBKMIPMessageErrorEvent();
    FOnMessageError.fpcDeepCopy(result);
    return result;
  }

  /**
   * Message-level events, MessageFailed and MessageError, use the same copy-out and copy-in
   * pattern as the per-operation completion events, even though they are not tied to a single
   * operation.
   */
  public TSBKMIPMessageFailedEvent getOnMessageFailed()
  {
    TSBKMIPMessageFailedEvent result = new TSBKMIPMessageFailedEvent();
    FOnMessageFailed.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPModifyAttributeCompletedEvent getOnModifyAttributeCompleted()
  {
    TSBKMIPModifyAttributeCompletedEvent result = new TSBKMIPModifyAttributeCompletedEvent();
    FOnModifyAttributeCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPObtainLeaseCompletedEvent getOnObtainLeaseCompleted()
  {
    TSBKMIPObtainLeaseCompletedEvent result = new TSBKMIPObtainLeaseCompletedEvent();
    FOnObtainLeaseCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPQueryCompletedEvent getOnQueryCompleted()
  {
    TSBKMIPQueryCompletedEvent result = new TSBKMIPQueryCompletedEvent();
    FOnQueryCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRNGRetrieveCompletedEvent getOnRNGRetrieveCompleted()
  {
    TSBKMIPRNGRetrieveCompletedEvent result = new TSBKMIPRNGRetrieveCompletedEvent();
    FOnRNGRetrieveCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRNGSeedCompletedEvent getOnRNGSeedCompleted()
  {
    TSBKMIPRNGSeedCompletedEvent result = new TSBKMIPRNGSeedCompletedEvent();
    FOnRNGSeedCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPReCertifyCompletedEvent getOnReCertifyCompleted()
  {
    TSBKMIPReCertifyCompletedEvent result = new TSBKMIPReCertifyCompletedEvent();
    FOnReCertifyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRecoverObjectCompletedEvent getOnRecoverObjectCompleted()
  {
    TSBKMIPRecoverObjectCompletedEvent result = new TSBKMIPRecoverObjectCompletedEvent();
    FOnRecoverObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRegisterObjectCompletedEvent getOnRegisterObjectCompleted()
  {
    TSBKMIPRegisterObjectCompletedEvent result = new TSBKMIPRegisterObjectCompletedEvent();
    FOnRegisterObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRekeyCompletedEvent getOnRekeyCompleted()
  {
    TSBKMIPRekeyCompletedEvent result = new TSBKMIPRekeyCompletedEvent();
    FOnRekeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRekeyKeyPairCompletedEvent getOnRekeyKeyPairCompleted()
  {
    TSBKMIPRekeyKeyPairCompletedEvent result = new TSBKMIPRekeyKeyPairCompletedEvent();
    FOnRekeyKeyPairCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRevokeObjectCompletedEvent getOnRevokeObjectCompleted()
  {
    TSBKMIPRevokeObjectCompletedEvent result = new TSBKMIPRevokeObjectCompletedEvent();
    FOnRevokeObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPSignCompletedEvent getOnSignCompleted()
  {
    TSBKMIPSignCompletedEvent result = new TSBKMIPSignCompletedEvent();
    FOnSignCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPSignatureVerifyCompletedEvent getOnSignatureVerifyCompleted()
  {
    TSBKMIPSignatureVerifyCompletedEvent result = new TSBKMIPSignatureVerifyCompletedEvent();
    FOnSignatureVerifyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPValidateCompletedEvent getOnValidateCompleted()
  {
    TSBKMIPValidateCompletedEvent result = new TSBKMIPValidateCompletedEvent();
    FOnValidateCompleted.fpcDeepCopy(result);
    return result;
  }

  /**
   * Setter copies value into the existing field instead of replacing the reference, so the client
   * never keeps the caller's object. Later changes the caller makes to value are not seen here. A
   * null value throws NullPointerException on the fpcDeepCopy call, so a handler cannot be cleared
   * by passing null. Every set method below follows this same pattern.
   */
  public void setOnActivateObjectCompleted(TSBKMIPActivateObjectCompletedEvent value)
  {
    // Copy direction is from value into the field. Swapping the receiver and the argument would
    // overwrite the caller's object with the current handler and leave the client unchanged.
    value.fpcDeepCopy(FOnActivateObjectCompleted);
  }

  public void setOnAddAttributeCompleted(TSBKMIPAddAttributeCompletedEvent value)
  {
    value.fpcDeepCopy(FOnAddAttributeCompleted);
  }

  public void setOnArchiveObjectCompleted(TSBKMIPArchiveObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnArchiveObjectCompleted);
  }

  public void setOnCancelCompleted(TSBKMIPCancelCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCancelCompleted);
  }

  public void setOnCertifyCompleted(TSBKMIPCertifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCertifyCompleted);
  }

  public void setOnCheckCompleted(TSBKMIPCheckCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCheckCompleted);
  }

  public void setOnCreateKeyPairCompleted(TSBKMIPCreateKeyPairCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCreateKeyPairCompleted);
  }

  public void setOnCreateObjectCompleted(TSBKMIPCreateObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCreateObjectCompleted);
  }

  public void setOnCreateSplitKeyCompleted(TSBKMIPCreateSplitKeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCreateSplitKeyCompleted);
  }

  public void setOnDecryptCompleted(TSBKMIPDecryptCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDecryptCompleted);
  }

  public void setOnDeleteAttributeCompleted(TSBKMIPDeleteAttributeCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDeleteAttributeCompleted);
  }

  public void setOnDeriveKeyCompleted(TSBKMIPDeriveKeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDeriveKeyCompleted);
  }

  public void setOnDestroyObjectCompleted(TSBKMIPDestroyObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDestroyObjectCompleted);
  }

  public void setOnDiscoverVersionsCompleted(TSBKMIPDiscoverVersionsCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDiscoverVersionsCompleted);
  }

  public void setOnEncryptCompleted(TSBKMIPEncryptCompletedEvent value)
  {
    value.fpcDeepCopy(FOnEncryptCompleted);
  }

  public void setOnGetAttributeListCompleted(TSBKMIPGetAttributeListCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetAttributeListCompleted);
  }

  public void setOnGetAttributesCompleted(TSBKMIPGetAttributesCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetAttributesCompleted);
  }

  public void setOnGetObjectCompleted(TSBKMIPGetObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetObjectCompleted);
  }

  public void setOnGetUsageAllocationCompleted(TSBKMIPGetUsageAllocationCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetUsageAllocationCompleted);
  }

  public void setOnHashCompleted(TSBKMIPHashCompletedEvent value)
  {
    value.fpcDeepCopy(FOnHashCompleted);
  }

  public void setOnJoinSplitKeyCompleted(TSBKMIPJoinSplitKeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnJoinSplitKeyCompleted);
  }

  public void setOnLocateCompleted(TSBKMIPLocateCompletedEvent value)
  {
    value.fpcDeepCopy(FOnLocateCompleted);
  }

  public void setOnMACCompleted(TSBKMIPMACCompletedEvent value)
  {
    value.fpcDeepCopy(FOnMACCompleted);
  }

  public void setOnMACVerifyCompleted(TSBKMIPMACVerifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnMACVerifyCompleted);
  }

  public void setOnMessageError(TSBKMIPMessageErrorEvent value)
  {
    value.fpcDeepCopy(FOnMessageError);
  }

  public void setOnMessageFailed(TSBKMIPMessageFailedEvent value)
  {
    value.fpcDeepCopy(FOnMessageFailed);
  }

  public void setOnModifyAttributeCompleted(TSBKMIPModifyAttributeCompletedEvent value)
  {
    value.fpcDeepCopy(FOnModifyAttributeCompleted);
  }

  public void setOnObtainLeaseCompleted(TSBKMIPObtainLeaseCompletedEvent value)
  {
    value.fpcDeepCopy(FOnObtainLeaseCompleted);
  }

  public void setOnQueryCompleted(TSBKMIPQueryCompletedEvent value)
  {
    value.fpcDeepCopy(FOnQueryCompleted);
  }

  public void setOnRNGRetrieveCompleted(TSBKMIPRNGRetrieveCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRNGRetrieveCompleted);
  }

  public void setOnRNGSeedCompleted(TSBKMIPRNGSeedCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRNGSeedCompleted);
  }

  public void setOnReCertifyCompleted(TSBKMIPReCertifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnReCertifyCompleted);
  }

  public void setOnRecoverObjectCompleted(TSBKMIPRecoverObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRecoverObjectCompleted);
  }

  public void setOnRegisterObjectCompleted(TSBKMIPRegisterObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRegisterObjectCompleted);
  }

  public void setOnRekeyCompleted(TSBKMIPRekeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRekeyCompleted);
  }

  public void setOnRekeyKeyPairCompleted(TSBKMIPRekeyKeyPairCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRekeyKeyPairCompleted);
  }

  public void setOnRevokeObjectCompleted(TSBKMIPRevokeObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRevokeObjectCompleted);
  }

  public void setOnSignCompleted(TSBKMIPSignCompletedEvent value)
  {
    value.fpcDeepCopy(FOnSignCompleted);
  }

  public void setOnSignatureVerifyCompleted(TSBKMIPSignatureVerifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnSignatureVerifyCompleted);
  }

  public void setOnValidateCompleted(TSBKMIPValidateCompletedEvent value)
  {
    value.fpcDeepCopy(FOnValidateCompleted);
  }

  /**
   * Thin public wrapper over getResponses, returning whatever that accessor yields for Index.
   * There is no range check here, so bounds handling and the result for an out-of-range or
   * negative Index are whatever getResponses does.
   */
  public final TElKMIPResponseBatchItem getResponse(int Index)
  {
    return getResponses(Index);
  }

}
