package obnorix.KMIPServer;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPProtocolVersion;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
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
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.PKI.TElX509CertificateEx;

/**
 * The server that TElKMIPSimpleServer creates for each request. Authentication and the per-request
 * check go to the OnAuthenticationValidate and OnRequest handlers; Discover Versions is answered
 * from the version given to initServer. The object store behind the other operations is not part
 * of this class: every other operation gets a failure item with result reason 5 (Operation Not
 * Supported).
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	protected long FSessionID;
	protected String FFileName = "";
	protected TElX509CertificateEx FCACertificate;
	protected TSBKMIPBuiltInAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPBuiltInAuthenticationValidateEvent();
	protected TSBKMIPBuiltInRequestEvent FOnRequest = new TSBKMIPBuiltInRequestEvent();
	protected TSBKMIPBuiltInDestroyActionEvent FOnDestroyAction = new TSBKMIPBuiltInDestroyActionEvent();
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();

	public TElKMIPBuiltInServer()
	{
		super();
	}

	/**
	 * Keeps the session and the storage file name, then sets the protocol version and nonce of the
	 * responses.
	 */
	public void initServer(long sessionID, String fileName, int majorVersion, int minorVersion, TElKMIPNonce nonce)
	{
		FSessionID = sessionID;
		FFileName = fileName;
		initServer(majorVersion, minorVersion, nonce);
	}

	public final void setCACertificate(TElX509CertificateEx value)
	{
		FCACertificate = value;
	}

	public final void setOnAuthenticationValidate(TSBKMIPBuiltInAuthenticationValidateEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationValidate);
	}

	public final void setOnRequest(TSBKMIPBuiltInRequestEvent value)
	{
		value.fpcDeepCopy(FOnRequest);
	}

	public final void setOnDestroyAction(TSBKMIPBuiltInDestroyActionEvent value)
	{
		value.fpcDeepCopy(FOnDestroyAction);
	}

	public final void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeGenerateKey);
	}

	public final void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent value)
	{
		value.fpcDeepCopy(FOnBeforeGenerateCertificate);
	}

	public final void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent value)
	{
		value.fpcDeepCopy(FOnAfterGenerateKey);
	}

	public final void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent value)
	{
		value.fpcDeepCopy(FOnAfterGenerateCertificate);
	}

	/**
	 * The flag is cleared first, so a request counts as authenticated only when the handler sets
	 * it.
	 */
	protected void doAuthenticationValidate(TElKMIPCredentialList credentials, TSBBoolean authenticated)
	{
		TSBBoolean.assign(false).fpcDeepCopy(authenticated);
		if (FOnAuthenticationValidate.method.code != null)
			FOnAuthenticationValidate.invoke(this, FSessionID, credentials, authenticated);
	}

	/**
	 * The OnRequest handler sets its flag to reject the operation (the component's reject); a
	 * rejected item is answered with result reason 12 (Permission Denied) and is not dispatched.
	 */
	protected void doRequest(int operation, TElKMIPCredentialList credentials, TSBBoolean processed)
	{
		TSBBoolean reject = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject);
		if (FOnRequest.method.code != null)
			FOnRequest.invoke(this, FSessionID, operation, credentials, reject);
		if (TSBBoolean.assign(reject))
		{
			failureResponse(operation, 12, "Operation rejected", null, null);
			TSBBoolean.assign(true).fpcDeepCopy(processed);
		}
	}

	protected void doStartProcess()
	{
	}

	protected void doFinishProcess(TSBBoolean abort)
	{
	}

	protected void doUndoResponeses(TElKMIPResponseMessage response)
	{
	}

	/**
	 * The server speaks only the version given to initServer: it is returned when the client lists
	 * no versions or lists it, and an empty list is returned otherwise.
	 */
	protected void doDiscoverVersions(TElKMIPDiscoverVersionsRequest request, TSBBoolean processed)
	{
		TElKMIPProtocolVersion own = FResponseMessage.getProtocolVersion();
		TElKMIPProtocolVersionList versions = new TElKMIPProtocolVersionList();
		try
		{
			boolean listed = request.getProtocolVersions().getCount() == 0;
			for (int i = 0, stop = request.getProtocolVersions().getCount() - 1; i <= stop; i++)
			{
				TElKMIPProtocolVersion v = request.getProtocolVersions().getItem(i);
				if (v.getMajor() == own.getMajor() && v.getMinor() == own.getMinor())
					listed = true;
			}
			if (listed)
				versions.getItem(versions.add()).assign(own);
			discoverVersions(0, versions, request.getUniqueID(), null, null);
		}
		finally
		{
			Object[] holder = {versions};
			obnorix.Base.SBUtils.freeAndNil(holder);
			versions = (TElKMIPProtocolVersionList) holder[0];
		}
	}

	protected final void unsupported(TElKMIPRequestBatchItem request)
	{
		failureResponse(request.getOperation(), 5, "Operation not supported", request.getUniqueID(), null);
	}

	protected void doActivateObject(TElKMIPActivateRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doAddAttribute(TElKMIPAddAttributeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doArchiveObject(TElKMIPArchiveRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCancel(TElKMIPCancelRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCertify(TElKMIPCertifyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCheck(TElKMIPCheckRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCreateKeyPair(TElKMIPCreateKeyPairRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCreateObject(TElKMIPCreateRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCreateSplitKey(TElKMIPCreateSplitKeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doDecrypt(TElKMIPDecryptRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doDeleteAttribute(TElKMIPDeleteAttributeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doDestroyObject(TElKMIPDestroyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doEncrypt(TElKMIPEncryptRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doGetAttributeList(TElKMIPGetAttributeListRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doGetAttributes(TElKMIPGetAttributesRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doGetObject(TElKMIPGetRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doHash(TElKMIPHashRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doJoinSplitKey(TElKMIPJoinSplitKeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doLocate(TElKMIPLocateRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doMAC(TElKMIPMACRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doMACVerify(TElKMIPMACVerifyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doObtainLease(TElKMIPObtainLeaseRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doPoll(TElKMIPPollRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doQuery(TElKMIPQueryRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRegisterObject(TElKMIPRegisterRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRekey(TElKMIPRekeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRNGSeed(TElKMIPRNGSeedRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doReCertify(TElKMIPReCertifyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRecoverObject(TElKMIPRecoverRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRevokeObject(TElKMIPRevokeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doSign(TElKMIPSignRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doSignatureVerify(TElKMIPSignatureVerifyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doValidate(TElKMIPValidateRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
