/*
 * Routes each server-side step of handling KMIP traffic to a callback supplied by the application.
 * Each operation has one event holder, a protected do-method that fires it, and a getter and
 * setter pair that move handlers in and out. The do-methods check the holder's method.code and
 * invoke the handler only when one is set, passing it a TSBBoolean that the handler writes its
 * outcome into. Authentication is the exception: with no handler set, doAuthenticationValidate
 * throws instead of skipping. Setters copy into the holder objects the fields already reference
 * rather than reassigning the fields.
 */
package obnorix.KMIPServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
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
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;

/**
 * Extends the base server with handler storage and dispatch. The shown members never decide a KMIP
 * result themselves; they only forward the request object and a result flag to whichever handler
 * was set.
 */
public class TElKMIPServer
  extends TElKMIPBaseServer {

	/**
	 * Authentication handler. Unlike every other holder here, leaving it unset is an error at
	 * dispatch time rather than a silent skip.
	 */
	protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();

	/**
	 * Handler for the per-request hook. It receives the numeric request id and the caller's
	 * credentials along with the processed flag, rather than a typed request object.
	 */
	protected TSBKMIPRequestEvent FOnRequest = new TSBKMIPRequestEvent();

	/**
	 * Handler given a whole response message instead of a request; doUndoResponeses passes the
	 * message to it as received.
	 */
	protected TSBKMIPUndoResponesesEvent FOnUndoResponeses = new TSBKMIPUndoResponesesEvent();

	/**
	 * Start hook; its handler receives only the server itself, with no flag to report back
	 * through.
	 */
	protected TSBKMIPStartProcessEvent FOnStartProcess = new TSBKMIPStartProcessEvent();

	/**
	 * Finish hook; its handler works on a copied abort flag, as done in doFinishProcess.
	 */
	protected TSBKMIPFinishProcessEvent FOnFinishProcess = new TSBKMIPFinishProcessEvent();

	/**
	 * From here down, each holder pairs with one typed KMIP request class and one do-method of the
	 * same stem, and is fired with that request and a processed flag.
	 */
	protected TSBKMIPCreateObjectEvent FOnCreateObject = new TSBKMIPCreateObjectEvent();

	protected TSBKMIPCreateKeyPairEvent FOnCreateKeyPair = new TSBKMIPCreateKeyPairEvent();

	protected TSBKMIPRegisterObjectEvent FOnRegisterObject = new TSBKMIPRegisterObjectEvent();

	protected TSBKMIPRekeyEvent FOnRekey = new TSBKMIPRekeyEvent();

	protected TSBKMIPRekeyKeyPairEvent FOnRekeyKeyPair = new TSBKMIPRekeyKeyPairEvent();

	protected TSBKMIPDeriveKeyEvent FOnDeriveKey = new TSBKMIPDeriveKeyEvent();

	protected TSBKMIPCertifyEvent FOnCertify = new TSBKMIPCertifyEvent();

	protected TSBKMIPReCertifyEvent FOnReCertify = new TSBKMIPReCertifyEvent();

	protected TSBKMIPLocateEvent FOnLocate = new TSBKMIPLocateEvent();

	protected TSBKMIPCheckEvent FOnCheck = new TSBKMIPCheckEvent();

	protected TSBKMIPGetObjectEvent FOnGetObject = new TSBKMIPGetObjectEvent();

	protected TSBKMIPGetAttributesEvent FOnGetAttributes = new TSBKMIPGetAttributesEvent();

	protected TSBKMIPGetAttributeListEvent FOnGetAttributeList = new TSBKMIPGetAttributeListEvent();

	protected TSBKMIPAddAttributeEvent FOnAddAttribute = new TSBKMIPAddAttributeEvent();

	protected TSBKMIPModifyAttributeEvent FOnModifyAttribute = new TSBKMIPModifyAttributeEvent();

	protected TSBKMIPDeleteAttributeEvent FOnDeleteAttribute = new TSBKMIPDeleteAttributeEvent();

	protected TSBKMIPObtainLeaseEvent FOnObtainLease = new TSBKMIPObtainLeaseEvent();

	protected TSBKMIPGetUsageAllocationEvent FOnGetUsageAllocation = new TSBKMIPGetUsageAllocationEvent();

	protected TSBKMIPActivateObjectEvent FOnActivateObject = new TSBKMIPActivateObjectEvent();

	protected TSBKMIPRevokeObjectEvent FOnRevokeObject = new TSBKMIPRevokeObjectEvent();

	protected TSBKMIPDestroyObjectEvent FOnDestroyObject = new TSBKMIPDestroyObjectEvent();

	protected TSBKMIPArchiveObjectEvent FOnArchiveObject = new TSBKMIPArchiveObjectEvent();

	protected TSBKMIPRecoverObjectEvent FOnRecoverObject = new TSBKMIPRecoverObjectEvent();

	protected TSBKMIPValidateEvent FOnValidate = new TSBKMIPValidateEvent();

	protected TSBKMIPQueryEvent FOnQuery = new TSBKMIPQueryEvent();

	protected TSBKMIPDiscoverVersionsEvent FOnDiscoverVersions = new TSBKMIPDiscoverVersionsEvent();

	protected TSBKMIPCancelEvent FOnCancel = new TSBKMIPCancelEvent();

	protected TSBKMIPPollEvent FOnPoll = new TSBKMIPPollEvent();

	protected TSBKMIPEncryptEvent FOnEncrypt = new TSBKMIPEncryptEvent();

	protected TSBKMIPDecryptEvent FOnDecrypt = new TSBKMIPDecryptEvent();

	protected TSBKMIPSignEvent FOnSign = new TSBKMIPSignEvent();

	protected TSBKMIPSignatureVerifyEvent FOnSignatureVerify = new TSBKMIPSignatureVerifyEvent();

	protected TSBKMIPMACEvent FOnMAC = new TSBKMIPMACEvent();

	protected TSBKMIPMACVerifyEvent FOnMACVerify = new TSBKMIPMACVerifyEvent();

	protected TSBKMIPRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPRNGRetrieveEvent();

	protected TSBKMIPRNGSeedEvent FOnRNGSeed = new TSBKMIPRNGSeedEvent();

	protected TSBKMIPHashEvent FOnHash = new TSBKMIPHashEvent();

	protected TSBKMIPCreateSplitKeyEvent FOnCreateSplitKey = new TSBKMIPCreateSplitKeyEvent();

	protected TSBKMIPJoinSplitKeyEvent FOnJoinSplitKey = new TSBKMIPJoinSplitKeyEvent();
	/**
	 * Asks the authentication handler whether the credentials are acceptable and leaves the answer
	 * in template. The handler must set template itself, because the flag is cleared first. For
	 * example, a handler that only inspects credentials and returns leaves template false, and the
	 * debug log, if enabled, reports that false value.
	 */
	protected void doAuthenticationValidate(TElKMIPCredentialList credentials, TSBBoolean template)
{

		// Clears template before anything else. This way the caller sees false even when the
		// missing-handler check below throws, and no value the caller passed in survives as a
		// result.
		TSBBoolean.assign(false).fpcDeepCopy(template);
		// No silent default here: without a handler, processing stops with EElKMIPError instead of
		// returning with template false.
		if (FOnAuthenticationValidate.method.code == null) {
			throw new EElKMIPError("Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.");
		}

		// The handler gets template itself, not a copy, so whatever it writes is the result the
		// caller reads.
		FOnAuthenticationValidate.invoke(this, credentials, template);
		// Logging happens only when a global dumper exists and its level has a non-zero ordinal.
		// It runs after the handler, so it reports the final value, and it is skipped if the
		// handler throws.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPServer", "DoAuthenticationValidate", "Validate result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(template)));


		}
	}
	/**
	 * Fires the per-request hook if set; with no handler, processed keeps the value the caller
	 * passed in.
	 */
	protected void doRequest(int requestID, TElKMIPCredentialList credentials, TSBBoolean processed)
{
		if (FOnRequest.method.code != null) {
			FOnRequest.invoke(this, requestID, credentials, processed);
		}
	}
	/**
	 * Forwards a response message to the undo handler when one is set; otherwise the call does
	 * nothing.
	 */
	protected void doUndoResponeses(TElKMIPResponseMessage response)
{
		if (FOnUndoResponeses.method.code != null) {
			FOnUndoResponeses.invoke(this, response);
		}
	}
	/**
	 * Fires the start hook when set. It has no flag argument, so the handler cannot report an
	 * outcome through this call.
	 */
	protected void doStartProcess()
{
		if (FOnStartProcess.method.code != null) {
			FOnStartProcess.invoke(this);
		}
	}
	/**
	 * The handler receives its own copy of abort, not abort itself. Whatever the handler writes
	 * into its argument is copied back to the caller's abort when it returns.
	 */
	protected void doFinishProcess(TSBBoolean abort)
{
		// The handler's copy starts as a new holder and is filled from abort below, so the handler
		// is given a different object from the caller's.
		TSBBoolean abort_ = new TSBBoolean();

		abort.fpcDeepCopy(abort_);
		// When no handler is set, the copy-back is skipped, leaving abort exactly as the caller
		// passed it.
		if (FOnFinishProcess.method.code != null) {
			FOnFinishProcess.invoke(this, abort_);
			abort_.fpcDeepCopy(abort);
		}
	}
	/**
	 * Pattern shared by every typed do-method from here to doJoinSplitKey: fire the matching
	 * holder with the request and the caller's processed flag, and do nothing otherwise. The same
	 * processed object goes to the handler, so anything the handler writes into it is visible to
	 * the caller. With no handler, the flag is never written.
	 */
	protected void doCreateObject(TElKMIPCreateRequest request, TSBBoolean processed)
{
		if (FOnCreateObject.method.code != null) {
			FOnCreateObject.invoke(this, request, processed);
		}
	}
	/**
	 * Key-pair creation goes through its own holder and request type, separate from single-object
	 * creation above.
	 */
	protected void doCreateKeyPair(TElKMIPCreateKeyPairRequest request, TSBBoolean processed)
{
		if (FOnCreateKeyPair.method.code != null) {
			FOnCreateKeyPair.invoke(this, request, processed);
		}
	}
	protected void doRegisterObject(TElKMIPRegisterRequest request, TSBBoolean processed)
{
		if (FOnRegisterObject.method.code != null) {
			FOnRegisterObject.invoke(this, request, processed);
		}
	}
	/**
	 * Rekey of a single object; the key-pair variant below uses a different holder and request
	 * type.
	 */
	protected void doRekey(TElKMIPRekeyRequest request, TSBBoolean processed)
{
		if (FOnRekey.method.code != null) {
			FOnRekey.invoke(this, request, processed);
		}
	}
	protected void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBBoolean processed)
{
		if (FOnRekeyKeyPair.method.code != null) {
			FOnRekeyKeyPair.invoke(this, request, processed);
		}
	}
	protected void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBBoolean processed)
{
		if (FOnDeriveKey.method.code != null) {
			FOnDeriveKey.invoke(this, request, processed);
		}
	}
	protected void doCertify(TElKMIPCertifyRequest request, TSBBoolean processed)
{
		if (FOnCertify.method.code != null) {
			FOnCertify.invoke(this, request, processed);
		}
	}
	protected void doReCertify(TElKMIPReCertifyRequest request, TSBBoolean processed)
{
		if (FOnReCertify.method.code != null) {
			FOnReCertify.invoke(this, request, processed);
		}
	}
	/**
	 * The locate handler receives the full locate request; this method applies no filtering of its
	 * own.
	 */
	protected void doLocate(TElKMIPLocateRequest request, TSBBoolean processed)
{
		if (FOnLocate.method.code != null) {
			FOnLocate.invoke(this, request, processed);
		}
	}
	protected void doCheck(TElKMIPCheckRequest request, TSBBoolean processed)
{
		if (FOnCheck.method.code != null) {
			FOnCheck.invoke(this, request, processed);
		}
	}
	protected void doGetObject(TElKMIPGetRequest request, TSBBoolean processed)
{
		if (FOnGetObject.method.code != null) {
			FOnGetObject.invoke(this, request, processed);
		}
	}
	/**
	 * Attribute reads and the attribute add, modify and delete calls below each fire only their
	 * own holder. None of them consults another, so an add handler is never invoked by a modify
	 * request.
	 */
	protected void doGetAttributes(TElKMIPGetAttributesRequest request, TSBBoolean processed)
{
		if (FOnGetAttributes.method.code != null) {
			FOnGetAttributes.invoke(this, request, processed);
		}
	}
	protected void doGetAttributeList(TElKMIPGetAttributeListRequest request, TSBBoolean processed)
{
		if (FOnGetAttributeList.method.code != null) {
			FOnGetAttributeList.invoke(this, request, processed);
		}
	}
	protected void doAddAttribute(TElKMIPAddAttributeRequest request, TSBBoolean processed)
{
		if (FOnAddAttribute.method.code != null) {
			FOnAddAttribute.invoke(this, request, processed);
		}
	}
	protected void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBBoolean processed)
{
		if (FOnModifyAttribute.method.code != null) {
			FOnModifyAttribute.invoke(this, request, processed);
		}
	}
	protected void doDeleteAttribute(TElKMIPDeleteAttributeRequest request, TSBBoolean processed)
{
		if (FOnDeleteAttribute.method.code != null) {
			FOnDeleteAttribute.invoke(this, request, processed);
		}
	}
	protected void doObtainLease(TElKMIPObtainLeaseRequest request, TSBBoolean processed)
{
		if (FOnObtainLease.method.code != null) {
			FOnObtainLease.invoke(this, request, processed);
		}
	}
	protected void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest request, TSBBoolean processed)
{
		if (FOnGetUsageAllocation.method.code != null) {
			FOnGetUsageAllocation.invoke(this, request, processed);
		}
	}
	/**
	 * Lifecycle operations (activate, revoke, destroy, archive, recover) each have their own
	 * holder, and this class enforces no order among them.
	 */
	protected void doActivateObject(TElKMIPActivateRequest request, TSBBoolean processed)
{
		if (FOnActivateObject.method.code != null) {
			FOnActivateObject.invoke(this, request, processed);
		}
	}
	protected void doRevokeObject(TElKMIPRevokeRequest request, TSBBoolean processed)
{
		if (FOnRevokeObject.method.code != null) {
			FOnRevokeObject.invoke(this, request, processed);
		}
	}
	protected void doDestroyObject(TElKMIPDestroyRequest request, TSBBoolean processed)
{
		if (FOnDestroyObject.method.code != null) {
			FOnDestroyObject.invoke(this, request, processed);
		}
	}
	protected void doArchiveObject(TElKMIPArchiveRequest request, TSBBoolean processed)
{
		if (FOnArchiveObject.method.code != null) {
			FOnArchiveObject.invoke(this, request, processed);
		}
	}
	protected void doRecoverObject(TElKMIPRecoverRequest request, TSBBoolean processed)
{
		if (FOnRecoverObject.method.code != null) {
			FOnRecoverObject.invoke(this, request, processed);
		}
	}
	protected void doValidate(TElKMIPValidateRequest request, TSBBoolean processed)
{
		if (FOnValidate.method.code != null) {
			FOnValidate.invoke(this, request, processed);
		}
	}
	protected void doQuery(TElKMIPQueryRequest request, TSBBoolean processed)
{
		if (FOnQuery.method.code != null) {
			FOnQuery.invoke(this, request, processed);
		}
	}
	/**
	 * Version discovery follows the same optional pattern as the rest; with no handler, it leaves
	 * processed as given.
	 */
	protected void doDiscoverVersions(TElKMIPDiscoverVersionsRequest request, TSBBoolean processed)
{
		if (FOnDiscoverVersions.method.code != null) {
			FOnDiscoverVersions.invoke(this, request, processed);
		}
	}
	/**
	 * Cancel and poll are dispatched independently; nothing here links a cancel to an earlier poll
	 * or request.
	 */
	protected void doCancel(TElKMIPCancelRequest request, TSBBoolean processed)
{
		if (FOnCancel.method.code != null) {
			FOnCancel.invoke(this, request, processed);
		}
	}
	protected void doPoll(TElKMIPPollRequest request, TSBBoolean processed)
{
		if (FOnPoll.method.code != null) {
			FOnPoll.invoke(this, request, processed);
		}
	}
	/**
	 * Cryptographic operations from encrypt through hash each forward the same request object to
	 * their own holder.
	 */
	protected void doEncrypt(TElKMIPEncryptRequest request, TSBBoolean processed)
{
		if (FOnEncrypt.method.code != null) {
			FOnEncrypt.invoke(this, request, processed);
		}
	}
	protected void doDecrypt(TElKMIPDecryptRequest request, TSBBoolean processed)
{
		if (FOnDecrypt.method.code != null) {
			FOnDecrypt.invoke(this, request, processed);
		}
	}
	protected void doSign(TElKMIPSignRequest request, TSBBoolean processed)
{
		if (FOnSign.method.code != null) {
			FOnSign.invoke(this, request, processed);
		}
	}
	protected void doSignatureVerify(TElKMIPSignatureVerifyRequest request, TSBBoolean processed)
{
		if (FOnSignatureVerify.method.code != null) {
			FOnSignatureVerify.invoke(this, request, processed);
		}
	}
	protected void doMAC(TElKMIPMACRequest request, TSBBoolean processed)
{
		if (FOnMAC.method.code != null) {
			FOnMAC.invoke(this, request, processed);
		}
	}
	protected void doMACVerify(TElKMIPMACVerifyRequest request, TSBBoolean processed)
{
		if (FOnMACVerify.method.code != null) {
			FOnMACVerify.invoke(this, request, processed);
		}
	}
	/**
	 * Random-number retrieval and seeding use separate holders, so setting one handler does not
	 * enable the other.
	 */
	protected void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBBoolean processed)
{
		if (FOnRNGRetrieve.method.code != null) {
			FOnRNGRetrieve.invoke(this, request, processed);
		}
	}
	protected void doRNGSeed(TElKMIPRNGSeedRequest request, TSBBoolean processed)
{
		if (FOnRNGSeed.method.code != null) {
			FOnRNGSeed.invoke(this, request, processed);
		}
	}
	protected void doHash(TElKMIPHashRequest request, TSBBoolean processed)
{
		if (FOnHash.method.code != null) {
			FOnHash.invoke(this, request, processed);
		}
	}
	/**
	 * Split-key creation and joining are dispatched separately, each with its own request class.
	 */
	protected void doCreateSplitKey(TElKMIPCreateSplitKeyRequest request, TSBBoolean processed)
{
		if (FOnCreateSplitKey.method.code != null) {
			FOnCreateSplitKey.invoke(this, request, processed);
		}
	}
	/**
	 * Last typed dispatcher; like the others, it returns without touching processed when
	 * FOnJoinSplitKey has no handler.
	 */
	protected void doJoinSplitKey(TElKMIPJoinSplitKeyRequest request, TSBBoolean processed)
{
		if (FOnJoinSplitKey.method.code != null) {
			FOnJoinSplitKey.invoke(this, request, processed);
		}
	}
	static {
		// Runs the helper once, when the class is initialised.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Public and static, so it can also be called directly; its body is empty, so a call has no
	 * effect.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	// Property read/write accessor getter methods...



	public TSBKMIPActivateObjectEvent getOnActivateObject(){
		// Returns a new holder filled from the field, not the field itself, so keeping this
		// reference does not give access to the server's own holder object. To change the handler,
		// pass a holder to setOnActivateObject. Every getter below follows the same copy-out form.
		TSBKMIPActivateObjectEvent tmpVar = new TSBKMIPActivateObjectEvent();
		
		FOnActivateObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Copy of the add-attribute holder; the field stays the one doAddAttribute reads.
	 */
	public TSBKMIPAddAttributeEvent getOnAddAttribute(){
		TSBKMIPAddAttributeEvent tmpVar = new TSBKMIPAddAttributeEvent();
		
		FOnAddAttribute.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPArchiveObjectEvent getOnArchiveObject(){
		TSBKMIPArchiveObjectEvent tmpVar = new TSBKMIPArchiveObjectEvent();
		
		FOnArchiveObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Reading the authentication handler this way gives a copy. Only a value passed to
	 * setOnAuthenticationValidate affects what doAuthenticationValidate checks.
	 */
	public TSBKMIPAuthenticationValidateEvent getOnAuthenticationValidate(){
		TSBKMIPAuthenticationValidateEvent tmpVar = new TSBKMIPAuthenticationValidateEvent();
		
		FOnAuthenticationValidate.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPCancelEvent getOnCancel(){
		TSBKMIPCancelEvent tmpVar = new TSBKMIPCancelEvent();
		
		FOnCancel.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPCertifyEvent getOnCertify(){
		TSBKMIPCertifyEvent tmpVar = new TSBKMIPCertifyEvent();
		
		FOnCertify.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPCheckEvent getOnCheck(){
		TSBKMIPCheckEvent tmpVar = new TSBKMIPCheckEvent();
		
		FOnCheck.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPCreateKeyPairEvent getOnCreateKeyPair(){
		TSBKMIPCreateKeyPairEvent tmpVar = new TSBKMIPCreateKeyPairEvent();
		
		FOnCreateKeyPair.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPCreateObjectEvent getOnCreateObject(){
		TSBKMIPCreateObjectEvent tmpVar = new TSBKMIPCreateObjectEvent();
		
		FOnCreateObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPCreateSplitKeyEvent getOnCreateSplitKey(){
		TSBKMIPCreateSplitKeyEvent tmpVar = new TSBKMIPCreateSplitKeyEvent();
		
		FOnCreateSplitKey.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Copy of the decrypt holder; changing the returned object's reference does not rebind
	 * FOnDecrypt.
	 */
	public TSBKMIPDecryptEvent getOnDecrypt(){
		TSBKMIPDecryptEvent tmpVar = new TSBKMIPDecryptEvent();
		
		FOnDecrypt.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPDeleteAttributeEvent getOnDeleteAttribute(){
		TSBKMIPDeleteAttributeEvent tmpVar = new TSBKMIPDeleteAttributeEvent();
		
		FOnDeleteAttribute.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPDeriveKeyEvent getOnDeriveKey(){
		TSBKMIPDeriveKeyEvent tmpVar = new TSBKMIPDeriveKeyEvent();
		
		FOnDeriveKey.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPDestroyObjectEvent getOnDestroyObject(){
		TSBKMIPDestroyObjectEvent tmpVar = new TSBKMIPDestroyObjectEvent();
		
		FOnDestroyObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPDiscoverVersionsEvent getOnDiscoverVersions(){
		TSBKMIPDiscoverVersionsEvent tmpVar = new TSBKMIPDiscoverVersionsEvent();
		
		FOnDiscoverVersions.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPEncryptEvent getOnEncrypt(){
		TSBKMIPEncryptEvent tmpVar = new TSBKMIPEncryptEvent();
		
		FOnEncrypt.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Copy of the finish hook holder; doFinishProcess reads the field, not any copy handed out
	 * here.
	 */
	public TSBKMIPFinishProcessEvent getOnFinishProcess(){
		TSBKMIPFinishProcessEvent tmpVar = new TSBKMIPFinishProcessEvent();
		
		FOnFinishProcess.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPGetAttributeListEvent getOnGetAttributeList(){
		TSBKMIPGetAttributeListEvent tmpVar = new TSBKMIPGetAttributeListEvent();
		
		FOnGetAttributeList.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPGetAttributesEvent getOnGetAttributes(){
		TSBKMIPGetAttributesEvent tmpVar = new TSBKMIPGetAttributesEvent();
		
		FOnGetAttributes.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPGetObjectEvent getOnGetObject(){
		TSBKMIPGetObjectEvent tmpVar = new TSBKMIPGetObjectEvent();
		
		FOnGetObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPGetUsageAllocationEvent getOnGetUsageAllocation(){
		TSBKMIPGetUsageAllocationEvent tmpVar = new TSBKMIPGetUsageAllocationEvent();
		
		FOnGetUsageAllocation.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPHashEvent getOnHash(){
		TSBKMIPHashEvent tmpVar = new TSBKMIPHashEvent();
		
		FOnHash.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Copy of the join-split-key holder, built fresh on every call, so two calls return two
	 * distinct objects.
	 */
	public TSBKMIPJoinSplitKeyEvent getOnJoinSplitKey(){
		TSBKMIPJoinSplitKeyEvent tmpVar = new TSBKMIPJoinSplitKeyEvent();
		
		FOnJoinSplitKey.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPLocateEvent getOnLocate(){
		TSBKMIPLocateEvent tmpVar = new TSBKMIPLocateEvent();
		
		FOnLocate.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPMACEvent getOnMAC(){
		TSBKMIPMACEvent tmpVar = new TSBKMIPMACEvent();
		
		FOnMAC.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPMACVerifyEvent getOnMACVerify(){
		TSBKMIPMACVerifyEvent tmpVar = new TSBKMIPMACVerifyEvent();
		
		FOnMACVerify.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPModifyAttributeEvent getOnModifyAttribute(){
		TSBKMIPModifyAttributeEvent tmpVar = new TSBKMIPModifyAttributeEvent();
		
		FOnModifyAttribute.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPObtainLeaseEvent getOnObtainLease(){
		TSBKMIPObtainLeaseEvent tmpVar = new TSBKMIPObtainLeaseEvent();
		
		FOnObtainLease.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPPollEvent getOnPoll(){
		TSBKMIPPollEvent tmpVar = new TSBKMIPPollEvent();
		
		FOnPoll.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPQueryEvent getOnQuery(){
		TSBKMIPQueryEvent tmpVar = new TSBKMIPQueryEvent();
		
		FOnQuery.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRNGRetrieveEvent getOnRNGRetrieve(){
		// Copy of the random-retrieval holder.
		TSBKMIPRNGRetrieveEvent tmpVar = new TSBKMIPRNGRetrieveEvent();
		
		FOnRNGRetrieve.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRNGSeedEvent getOnRNGSeed(){
		TSBKMIPRNGSeedEvent tmpVar = new TSBKMIPRNGSeedEvent();
		
		FOnRNGSeed.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPReCertifyEvent getOnReCertify(){
		TSBKMIPReCertifyEvent tmpVar = new TSBKMIPReCertifyEvent();
		
		FOnReCertify.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRecoverObjectEvent getOnRecoverObject(){
		TSBKMIPRecoverObjectEvent tmpVar = new TSBKMIPRecoverObjectEvent();
		
		FOnRecoverObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRegisterObjectEvent getOnRegisterObject(){
		TSBKMIPRegisterObjectEvent tmpVar = new TSBKMIPRegisterObjectEvent();
		
		FOnRegisterObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRekeyEvent getOnRekey(){
		TSBKMIPRekeyEvent tmpVar = new TSBKMIPRekeyEvent();
		
		FOnRekey.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRekeyKeyPairEvent getOnRekeyKeyPair(){
		TSBKMIPRekeyKeyPairEvent tmpVar = new TSBKMIPRekeyKeyPairEvent();
		
		FOnRekeyKeyPair.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Copy of the per-request hook holder used by doRequest.
	 */
	public TSBKMIPRequestEvent getOnRequest(){
		TSBKMIPRequestEvent tmpVar = new TSBKMIPRequestEvent();
		
		FOnRequest.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPRevokeObjectEvent getOnRevokeObject(){
		TSBKMIPRevokeObjectEvent tmpVar = new TSBKMIPRevokeObjectEvent();
		
		FOnRevokeObject.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPSignEvent getOnSign(){
		TSBKMIPSignEvent tmpVar = new TSBKMIPSignEvent();
		
		FOnSign.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPSignatureVerifyEvent getOnSignatureVerify(){
		TSBKMIPSignatureVerifyEvent tmpVar = new TSBKMIPSignatureVerifyEvent();
		
		FOnSignatureVerify.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	public TSBKMIPStartProcessEvent getOnStartProcess(){
		TSBKMIPStartProcessEvent tmpVar = new TSBKMIPStartProcessEvent();
		
		FOnStartProcess.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Copy of the undo holder that doUndoResponeses reads.
	 */
	public TSBKMIPUndoResponesesEvent getOnUndoResponeses(){
		TSBKMIPUndoResponesesEvent tmpVar = new TSBKMIPUndoResponesesEvent();
		
		FOnUndoResponeses.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	/**
	 * Last getter; like the rest, it allocates a new TSBKMIPValidateEvent on each call before
	 * filling it.
	 */
	public TSBKMIPValidateEvent getOnValidate(){
		TSBKMIPValidateEvent tmpVar = new TSBKMIPValidateEvent();
		
		FOnValidate.fpcDeepCopy(tmpVar);
		return tmpVar;
	};



	// Property read/write accessor setter methods...



	public void setOnActivateObject(TSBKMIPActivateObjectEvent Avalue){
		// Copies Avalue into the existing holder instead of replacing the field, so the do-method
		// works with the same field object on its next call. Avalue must not be null: calling
		// fpcDeepCopy on it would throw NullPointerException. Every setter below works the same
		// way.
		Avalue.fpcDeepCopy(FOnActivateObject);
	};



	public void setOnAddAttribute(TSBKMIPAddAttributeEvent Avalue){
		Avalue.fpcDeepCopy(FOnAddAttribute);
	};



	public void setOnArchiveObject(TSBKMIPArchiveObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnArchiveObject);
	};



	public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent Avalue){
		// This is the only shown way to populate the holder that doAuthenticationValidate checks.
		// Until that holder carries a handler, that method throws EElKMIPError.
		Avalue.fpcDeepCopy(FOnAuthenticationValidate);
	};



	public void setOnCancel(TSBKMIPCancelEvent Avalue){
		Avalue.fpcDeepCopy(FOnCancel);
	};



	public void setOnCertify(TSBKMIPCertifyEvent Avalue){
		Avalue.fpcDeepCopy(FOnCertify);
	};



	public void setOnCheck(TSBKMIPCheckEvent Avalue){
		Avalue.fpcDeepCopy(FOnCheck);
	};



	public void setOnCreateKeyPair(TSBKMIPCreateKeyPairEvent Avalue){
		Avalue.fpcDeepCopy(FOnCreateKeyPair);
	};



	public void setOnCreateObject(TSBKMIPCreateObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnCreateObject);
	};



	public void setOnCreateSplitKey(TSBKMIPCreateSplitKeyEvent Avalue){
		Avalue.fpcDeepCopy(FOnCreateSplitKey);
	};



	public void setOnDecrypt(TSBKMIPDecryptEvent Avalue){
		// Copies into FOnDecrypt in place; the field object is never reassigned.
		Avalue.fpcDeepCopy(FOnDecrypt);
	};



	public void setOnDeleteAttribute(TSBKMIPDeleteAttributeEvent Avalue){
		Avalue.fpcDeepCopy(FOnDeleteAttribute);
	};



	public void setOnDeriveKey(TSBKMIPDeriveKeyEvent Avalue){
		Avalue.fpcDeepCopy(FOnDeriveKey);
	};



	public void setOnDestroyObject(TSBKMIPDestroyObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnDestroyObject);
	};



	public void setOnDiscoverVersions(TSBKMIPDiscoverVersionsEvent Avalue){
		Avalue.fpcDeepCopy(FOnDiscoverVersions);
	};



	public void setOnEncrypt(TSBKMIPEncryptEvent Avalue){
		Avalue.fpcDeepCopy(FOnEncrypt);
	};



	public void setOnFinishProcess(TSBKMIPFinishProcessEvent Avalue){
		// A handler set here later receives a copy of abort, not the caller's object, and its
		// writes are copied back afterwards.
		Avalue.fpcDeepCopy(FOnFinishProcess);
	};



	public void setOnGetAttributeList(TSBKMIPGetAttributeListEvent Avalue){
		Avalue.fpcDeepCopy(FOnGetAttributeList);
	};



	public void setOnGetAttributes(TSBKMIPGetAttributesEvent Avalue){
		Avalue.fpcDeepCopy(FOnGetAttributes);
	};



	public void setOnGetObject(TSBKMIPGetObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnGetObject);
	};



	public void setOnGetUsageAllocation(TSBKMIPGetUsageAllocationEvent Avalue){
		Avalue.fpcDeepCopy(FOnGetUsageAllocation);
	};



	/**
	 * Copies into FOnHash in place; doHash picks up the result on its next call.
	 */
	public void setOnHash(TSBKMIPHashEvent Avalue){
		Avalue.fpcDeepCopy(FOnHash);
	};



	public void setOnJoinSplitKey(TSBKMIPJoinSplitKeyEvent Avalue){
		Avalue.fpcDeepCopy(FOnJoinSplitKey);
	};



	public void setOnLocate(TSBKMIPLocateEvent Avalue){
		Avalue.fpcDeepCopy(FOnLocate);
	};



	public void setOnMAC(TSBKMIPMACEvent Avalue){
		Avalue.fpcDeepCopy(FOnMAC);
	};



	public void setOnMACVerify(TSBKMIPMACVerifyEvent Avalue){
		Avalue.fpcDeepCopy(FOnMACVerify);
	};



	public void setOnModifyAttribute(TSBKMIPModifyAttributeEvent Avalue){
		Avalue.fpcDeepCopy(FOnModifyAttribute);
	};



	public void setOnObtainLease(TSBKMIPObtainLeaseEvent Avalue){
		Avalue.fpcDeepCopy(FOnObtainLease);
	};



	/**
	 * Copies into FOnPoll in place; a null Avalue throws before the field is touched.
	 */
	public void setOnPoll(TSBKMIPPollEvent Avalue){
		Avalue.fpcDeepCopy(FOnPoll);
	};



	public void setOnQuery(TSBKMIPQueryEvent Avalue){
		Avalue.fpcDeepCopy(FOnQuery);
	};



	public void setOnRNGRetrieve(TSBKMIPRNGRetrieveEvent Avalue){
		Avalue.fpcDeepCopy(FOnRNGRetrieve);
	};



	public void setOnRNGSeed(TSBKMIPRNGSeedEvent Avalue){
		Avalue.fpcDeepCopy(FOnRNGSeed);
	};



	public void setOnReCertify(TSBKMIPReCertifyEvent Avalue){
		Avalue.fpcDeepCopy(FOnReCertify);
	};



	public void setOnRecoverObject(TSBKMIPRecoverObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnRecoverObject);
	};



	/**
	 * Copies into FOnRegisterObject in place, replacing whatever handler data the holder carried
	 * before.
	 */
	public void setOnRegisterObject(TSBKMIPRegisterObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnRegisterObject);
	};



	public void setOnRekey(TSBKMIPRekeyEvent Avalue){
		Avalue.fpcDeepCopy(FOnRekey);
	};



	public void setOnRekeyKeyPair(TSBKMIPRekeyKeyPairEvent Avalue){
		Avalue.fpcDeepCopy(FOnRekeyKeyPair);
	};



	/**
	 * Updates the per-request hook that doRequest fires with the request id and credentials.
	 */
	public void setOnRequest(TSBKMIPRequestEvent Avalue){
		Avalue.fpcDeepCopy(FOnRequest);
	};



	public void setOnRevokeObject(TSBKMIPRevokeObjectEvent Avalue){
		Avalue.fpcDeepCopy(FOnRevokeObject);
	};



	public void setOnSign(TSBKMIPSignEvent Avalue){
		Avalue.fpcDeepCopy(FOnSign);
	};



	public void setOnSignatureVerify(TSBKMIPSignatureVerifyEvent Avalue){
		Avalue.fpcDeepCopy(FOnSignatureVerify);
	};



	/**
	 * Updates the start hook holder in place.
	 */
	public void setOnStartProcess(TSBKMIPStartProcessEvent Avalue){
		Avalue.fpcDeepCopy(FOnStartProcess);
	};



	/**
	 * Updates the undo holder that receives whole response messages.
	 */
	public void setOnUndoResponeses(TSBKMIPUndoResponesesEvent Avalue){
		Avalue.fpcDeepCopy(FOnUndoResponeses);
	};



	public void setOnValidate(TSBKMIPValidateEvent Avalue){
		// Last setter; like the others, it returns nothing and leaves the field pointing at its
		// original holder object.
		Avalue.fpcDeepCopy(FOnValidate);
	};


}
