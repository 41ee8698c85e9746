package obnorix.KMIPServer;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;
import obnorix.KMIPCommon.TElKMIPGetRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPLocateRequest;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPProtocolVersion;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;

/**
 * Base for a KMIP server that handles one request message at a time; subclasses supply every
 * operation handler, and each handler reports through rezShouldClose whether the connection should
 * close afterwards.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	/**
	 * Starts as version 0.0 until a request sets it. checkRequestOperation compares only its minor
	 * number with the response message's minor number.
	 */
	protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
	/**
	 * One response message is created per server object and shared by all handlers, so the failure
	 * responses built here go into the same message as successful results.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	
	/**
	 * Called with the operation code and the credentials of a request before it is dispatched;
	 * setting rezShouldClose lets a subclass ask for the connection to end.
	 */
	protected abstract void doRequest(int AnReqOperation, TElKMIPCredentialList AnCredentialList, TSBBoolean rezShouldClose);

	protected abstract void doActivateObject(TElKMIPActivateRequest ActivateRequest, TSBBoolean rezShouldClose);

	protected abstract void doAddAttribute(TElKMIPAddAttributeRequest AddAttributeRequest, TSBBoolean rezShouldClose);

	protected abstract void doArchiveObject(TElKMIPArchiveRequest ArchiveRequest, TSBBoolean rezShouldClose);

	protected abstract void doAuthenticationValidate(TElKMIPCredentialList CredentialList, TSBBoolean rezShouldClose);

	protected abstract void doCancel(TElKMIPCancelRequest CancelRequest, TSBBoolean rezShouldClose);

	protected abstract void doCertify(TElKMIPCertifyRequest CertifyRequest, TSBBoolean rezShouldClose);

	protected abstract void doCheck(TElKMIPCheckRequest CheckRequest, TSBBoolean rezShouldClose);

	protected abstract void doCreateKeyPair(TElKMIPCreateKeyPairRequest CreateKeyPairRequest, TSBBoolean rezShouldClose);

	protected abstract void doCreateObject(TElKMIPCreateRequest CreateRequest, TSBBoolean rezShouldClose);

	protected abstract void doCreateSplitKey(TElKMIPCreateSplitKeyRequest CreateSplitKeyRequest, TSBBoolean rezShouldClose);

	protected abstract void doDecrypt(TElKMIPDecryptRequest DecryptRequest, TSBBoolean rezShouldClose);

	protected abstract void doDeleteAttribute(TElKMIPDeleteAttributeRequest DeleteAttributeRequest, TSBBoolean rezShouldClose);

	protected abstract void doDeriveKey(TElKMIPDeriveKeyRequest DeriveKeyRequest, TSBBoolean rezShouldClose);

	protected abstract void doDestroyObject(TElKMIPDestroyRequest DestroyRequest, TSBBoolean rezShouldClose);

	protected abstract void doDiscoverVersions(TElKMIPDiscoverVersionsRequest DiscoverVersionsRequest, TSBBoolean rezShouldClose);

	protected abstract void doEncrypt(TElKMIPEncryptRequest EncryptRequest, TSBBoolean rezShouldClose);

	protected abstract void doGetAttributeList(TElKMIPGetAttributeListRequest GetAttributeListRequest, TSBBoolean rezShouldClose);

	protected abstract void doGetAttributes(TElKMIPGetAttributesRequest GetAttributeRequest, TSBBoolean rezShouldClose);

	protected abstract void doGetObject(TElKMIPGetRequest GetRequest, TSBBoolean rezShouldClose);

	protected abstract void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest GetUsageAllocationRequest, TSBBoolean rezShouldClose);

	protected abstract void doHash(TElKMIPHashRequest HashRequest, TSBBoolean rezShouldClose);

	protected abstract void doJoinSplitKey(TElKMIPJoinSplitKeyRequest JoinSplitKeyRequest, TSBBoolean rezShouldClose);

	protected abstract void doLocate(TElKMIPLocateRequest LocateRequest, TSBBoolean rezShouldClose);

	protected abstract void doMAC(TElKMIPMACRequest MACRequest, TSBBoolean rezShouldClose);

	protected abstract void doMACVerify(TElKMIPMACVerifyRequest MACVerifyRequest, TSBBoolean rezShouldClose);

	protected abstract void doModifyAttribute(TElKMIPModifyAttributeRequest ModifyAttributeRequest, TSBBoolean rezShouldClose);

	protected abstract void doObtainLease(TElKMIPObtainLeaseRequest ObtainLeaseRequest, TSBBoolean rezShouldClose);

	protected abstract void doPoll(TElKMIPPollRequest PollRequest, TSBBoolean rezShouldClose);

	protected abstract void doQuery(TElKMIPQueryRequest QueryRequest, TSBBoolean rezShouldClose);

	protected abstract void doRegisterObject(TElKMIPRegisterRequest RegisterRequest, TSBBoolean rezShouldClose);

	protected abstract void doRekey(TElKMIPRekeyRequest RekeyRequest, TSBBoolean rezShouldClose);

	protected abstract void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest RekeyKeyPairRequest, TSBBoolean rezShouldClose);

	protected abstract void doRNGRetrieve(TElKMIPRNGRetrieveRequest RNGRetrieveRequest, TSBBoolean rezShouldClose);

	protected abstract void doRNGSeed(TElKMIPRNGSeedRequest RNGSeedRequest, TSBBoolean rezShouldClose);

	protected abstract void doReCertify(TElKMIPReCertifyRequest ReCertifyRequest, TSBBoolean rezShouldClose);

	protected abstract void doRecoverObject(TElKMIPRecoverRequest RecoverRequest, TSBBoolean rezShouldClose);

	protected abstract void doRevokeObject(TElKMIPRevokeRequest RevokeRequest, TSBBoolean rezShouldClose);

	protected abstract void doSign(TElKMIPSignRequest SignRequest, TSBBoolean rezShouldClose);

	protected abstract void doSignatureVerify(TElKMIPSignatureVerifyRequest SignatureVerifyRequest, TSBBoolean rezShouldClose);

	protected abstract void doValidate(TElKMIPValidateRequest ValidateRequest, TSBBoolean rezShouldClose);
	
	/**
	 * Paired with doFinishProcess, which also takes rezShouldClose, so a subclass can end the
	 * connection once all items are processed.
	 */
	protected abstract void doStartProcess();
	
	protected abstract void doFinishProcess(TSBBoolean rezShouldClose);
	
	/**
	 * Given the shared response message so a subclass can take back responses already added to it.
	 */
	protected abstract void doUndoResponeses(TElKMIPResponseMessage ResponseMessage);
	
	/**
	 * Returns the live field, so callers change the response that will be sent.
	 */
	public TElKMIPResponseMessage getResponseMessage() { return FResponseMessage; }

	/**
	 * The cast assumes getRequests returns a TElKMIPRequestBatchItem for every valid Index.
	 */
	public final TElKMIPRequestBatchItem getRequestItem (int Index)
        { return (TElKMIPRequestBatchItem)(getRequests(Index)); }
	
	// Sends a failure response and returns false when the request item did not load cleanly
	public final boolean checkRequestOperation(TElKMIPRequestBatchItem AnRequest)
        {
        // Stays false on every path except the early return, so a false result always means a
        // failure response was queued.
        boolean Result;
        Result = false;
        // A load result of 5 means the item could not be parsed at all, so it is rejected before
        // any other check.
        if (((AnRequest.getLoadResult()) != 5))
        {
                // A load result of 3 means a field was repeated within the header, batch item or
                // payload.
                if (((AnRequest.getLoadResult()) != 3))
                {
                        // A load result of 2 is rejected only when the response and request minor
                        // versions match. When they differ, for example response minor 2 and
                        // request minor 0, the item is accepted despite its load error. Only the
                        // minor numbers are compared, so majors 1 and 2 with equal minors still
                        // count as matching. Every other load result is accepted.
                        if (((AnRequest.getLoadResult()) == 2) && ((FResponseMessage.getProtocolVersion().getMinor()) == (FRequestProtocolVersion.getMinor())))
                                failureResponse(AnRequest.getOperation(), 7, AnRequest.getLoadErrorMessage(), AnRequest.getUniqueID(), null);
                        else
                                return true;
                }
                else
                        failureResponse(AnRequest.getOperation(), 4, "The same field is contained in a header/batch item/payload more than once", AnRequest.getUniqueID(), null);
        }
        else
        {
                // The item's own operation and unique ID are used even though parsing failed, so
                // the failure response still points back to this item.
                failureResponse(AnRequest.getOperation(), 4, "Message cannot be parsed", AnRequest.getUniqueID(), null);
        }
        
        // Reached only after a failure response was queued. Callers should skip the item rather
        // than dispatch it.
        return Result;
	}
	
}
