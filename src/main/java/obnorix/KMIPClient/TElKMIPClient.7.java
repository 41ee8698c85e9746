package obnorix.KMIPClient;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPValidateResponse;

/**
 * KMIP protocol client.
 */
public class TElKMIPClient extends TSBBaseObject {
	/**
	 * Each event field starts as an empty event object rather than null. The do* methods can
	 * therefore test method.code directly without checking the field for null first.
	 */
	protected TSBKMIPCreateKeyPairCompletedEvent FOnCreateKeyPairCompleted = new
			TSBKMIPCreateKeyPairCompletedEvent();
	protected TSBKMIPCertifyCompletedEvent FOnCertifyCompleted = new
			TSBKMIPCertifyCompletedEvent();
	protected TSBKMIPCheckCompletedEvent FOnCheckCompleted = new
			TSBKMIPCheckCompletedEvent();
	protected TSBKMIPAddAttributeCompletedEvent FOnAddAttributeCompleted = new
			TSBKMIPAddAttributeCompletedEvent();
	protected TSBKMIPActivateObjectCompletedEvent FOnActivateObjectCompleted = new
			TSBKMIPActivateObjectCompletedEvent();
	protected TSBKMIPRevokeObjectCompletedEvent FOnRevokeObjectCompleted = new
			TSBKMIPRevokeObjectCompletedEvent();
	protected TSBKMIPDestroyObjectCompletedEvent FOnDestroyObjectCompleted = new
			TSBKMIPDestroyObjectCompletedEvent();
	protected TSBKMIPArchiveObjectCompletedEvent FOnArchiveObjectCompleted = new
			TSBKMIPArchiveObjectCompletedEvent();
	protected TSBKMIPRecoverObjectCompletedEvent FOnRecoverObjectCompleted = new
			TSBKMIPRecoverObjectCompletedEvent();
	protected TSBKMIPValidateCompletedEvent FOnValidateCompleted = new
			TSBKMIPValidateCompletedEvent();
	protected TSBKMIPQueryCompletedEvent FOnQueryCompleted = new
			TSBKMIPQueryCompletedEvent();
	protected TSBKMIPDiscoverVersionsCompletedEvent FOnDiscoverVersionsCompleted = new
			TSBKMIPDiscoverVersionsCompletedEvent();
	protected TSBKMIPCancelCompletedEvent FOnCancelCompleted = new
			TSBKMIPCancelCompletedEvent();
	protected TSBKMIPEncryptCompletedEvent FOnEncryptCompleted = new
			TSBKMIPEncryptCompletedEvent();
	protected TSBKMIPDecryptCompletedEvent FOnDecryptCompleted = new
			TSBKMIPDecryptCompletedEvent();
	protected TSBKMIPSignCompletedEvent FOnSignCompleted = new
			TSBKMIPSignCompletedEvent();
	protected TSBKMIPSignatureVerifyCompletedEvent FOnSignatureVerifyCompleted = new
			TSBKMIPSignatureVerifyCompletedEvent();
	protected TSBKMIPMACCompletedEvent FOnMACCompleted = new
			TSBKMIPMACCompletedEvent();
	protected TSBKMIPMACVerifyCompletedEvent FOnMACVerifyCompleted = new
			TSBKMIPMACVerifyCompletedEvent();
	protected TSBKMIPRNGRetrieveCompletedEvent FOnRNGRetrieveCompleted = new
			TSBKMIPRNGRetrieveCompletedEvent();
	protected TSBKMIPRNGSeedCompletedEvent FOnRNGSeedCompleted = new
			TSBKMIPRNGSeedCompletedEvent();
	protected TSBKMIPHashCompletedEvent FOnHashCompleted = new
			TSBKMIPHashCompletedEvent();
	protected TSBKMIPCreateSplitKeyCompletedEvent FOnCreateSplitKeyCompleted = new
			TSBKMIPCreateSplitKeyCompletedEvent();
	protected TSBKMIPJoinSplitKeyCompletedEvent FOnJoinSplitKeyCompleted = new
			TSBKMIPJoinSplitKeyCompletedEvent();
	/**
	 * Message errors and parsing errors are separate events. The first carries a response the
	 * server sent, and the second carries only a text message plus a handled flag.
	 */
	protected TSBKMIPMessageErrorEvent FOnMessageError = new
			TSBKMIPMessageErrorEvent();
	protected TSBKMIPParsingErrorEvent FOnParsingError = new
			TSBKMIPParsingErrorEvent();
	/**
	 * Each do* method fires its event only when a handler has been assigned. With none, the call
	 * does nothing and the response is dropped without any signal. Keep this guard in any new do*
	 * method, since the event objects are always created and never null.
	 */
	protected final void doRevokeObjectCompleted(TElKMIPRevokeResponse
			revokeResponse) {
		if (FOnRevokeObjectCompleted.method.code != null) {
			FOnRevokeObjectCompleted.invoke(this, revokeResponse);
		}
	}

	protected final void doDestroyObjectCompleted(TElKMIPDestroyResponse
			destroyResponse) {
		if (FOnDestroyObjectCompleted.method.code != null) {
			FOnDestroyObjectCompleted.invoke(this, destroyResponse);
		}
	}

	protected final void doArchiveObjectCompleted(TElKMIPArchiveResponse
			archiveResponse) {
		if (FOnArchiveObjectCompleted.method.code != null) {
			FOnArchiveObjectCompleted.invoke(this, archiveResponse);
		}
	}

	protected final void doRecoverObjectCompleted(TElKMIPRecoverResponse
			recoverResponse) {
		if (FOnRecoverObjectCompleted.method.code != null) {
			FOnRecoverObjectCompleted.invoke(this, recoverResponse);
		}
	}

	protected final void doValidateCompleted(TElKMIPValidateResponse
			validateResponse) {
		if (FOnValidateCompleted.method.code != null) {
			FOnValidateCompleted.invoke(this, validateResponse);
		}
	}

	/**
	 * The response object is passed to the handler as given; this method neither checks it for
	 * null nor copies it.
	 */
	protected final void doQueryCompleted(TElKMIPQueryResponse queryResponse) {
		if (FOnQueryCompleted.method.code != null) {
			FOnQueryCompleted.invoke(this, queryResponse);
		}
	}

	protected final void doDiscoverVersionsCompleted(
			TElKMIPDiscoverVersionsResponse discoverVersionsResponse) {
		if (FOnDiscoverVersionsCompleted.method.code != null) {
			FOnDiscoverVersionsCompleted.invoke(this, discoverVersionsResponse);
		}
	}

	protected final void doCancelCompleted(TElKMIPCancelResponse
			cancelResponse) {
		if (FOnCancelCompleted.method.code != null) {
			FOnCancelCompleted.invoke(this, cancelResponse);
		}
	}

	protected final void doEncryptCompleted(TElKMIPEncryptResponse
			encryptResponse) {
		if (FOnEncryptCompleted.method.code != null) {
			FOnEncryptCompleted.invoke(this, encryptResponse);
		}
	}

	protected final void doDecryptCompleted(TElKMIPDecryptResponse
			decryptResponse) {
		if (FOnDecryptCompleted.method.code != null) {
			FOnDecryptCompleted.invoke(this, decryptResponse);
		}
	}

	/**
	 * Same dispatch rule as the other completion events: the handler is called on this thread and
	 * sees this client as sender.
	 */
	protected final void doSignCompleted(TElKMIPSignResponse signResponse) {
		if (FOnSignCompleted.method.code != null) {
			FOnSignCompleted.invoke(this, signResponse);
		}
	}

	/**
	 * Signing and signature verification are dispatched through separate events, so a handler set
	 * on one is never called for the other.
	 */
	protected final void doSignatureVerifyCompleted(
			TElKMIPSignatureVerifyResponse signatureVerifyResponse) {
		if (FOnSignatureVerifyCompleted.method.code != null) {
			FOnSignatureVerifyCompleted.invoke(this, signatureVerifyResponse);
		}
	}

	/**
	 * MAC and MAC verify are dispatched through separate events, so a handler set on one is never
	 * called for the other.
	 */
	protected final void doMACCompleted(TElKMIPMACResponse macResponse) {
		if (FOnMACCompleted.method.code != null) {
			FOnMACCompleted.invoke(this, macResponse);
		}
	}

	protected final void doMACVerifyCompleted(TElKMIPMACVerifyResponse
			macVerifyResponse) {
		if (FOnMACVerifyCompleted.method.code != null) {
			FOnMACVerifyCompleted.invoke(this, macVerifyResponse);
		}
	}

	/**
	 * Retrieving and seeding random data are dispatched through separate events, so a handler set
	 * on one is never called for the other.
	 */
	protected final void doRNGRetrieveCompleted(TElKMIPRNGRetrieveResponse
			rngRetrieveResponse) {
		if (FOnRNGRetrieveCompleted.method.code != null) {
			FOnRNGRetrieveCompleted.invoke(this, rngRetrieveResponse);
		}
	}

	protected final void doRNGSeedCompleted(TElKMIPRNGSeedResponse
			rngSeedResponse) {
		if (FOnRNGSeedCompleted.method.code != null) {
			FOnRNGSeedCompleted.invoke(this, rngSeedResponse);
		}
	}

	/**
	 * Same dispatch rule as the other completion events: the handler is called on this thread and
	 * sees this client as sender.
	 */
	protected final void doHashCompleted(TElKMIPHashResponse hashResponse) {
		if (FOnHashCompleted.method.code != null) {
			FOnHashCompleted.invoke(this, hashResponse);
		}
	}

	/**
	 * Creating and joining a split key are dispatched through separate events, so a handler set on
	 * one is never called for the other.
	 */
	protected final void doCreateSplitKeyCompleted(
			TElKMIPCreateSplitKeyResponse createSplitKeyResponse) {
		if (FOnCreateSplitKeyCompleted.method.code != null) {
			FOnCreateSplitKeyCompleted.invoke(this, createSplitKeyResponse);
		}
	}

	protected final void doJoinSplitKeyCompleted(
			TElKMIPJoinSplitKeyResponse joinSplitKeyResponse) {
		if (FOnJoinSplitKeyCompleted.method.code != null) {
			FOnJoinSplitKeyCompleted.invoke(this, joinSplitKeyResponse);
		}
	}

	/**
	 * Reports a server message that failed, passing the failed response as it is. Like the
	 * completion events, nothing happens when no handler is set.
	 */
	protected final void doMessageError(TElKMIPMessageFailedResponse
			messageFailedResponse) {
		if (FOnMessageError.method.code != null) {
			FOnMessageError.invoke(this, messageFailedResponse);
		}
	}

	/**
	 * Hands a parsing failure to the handler, which reports through handled whether it dealt with
	 * it. The reset writes into the caller's own handled object rather than replacing it, so
	 * whatever the handler sets stays visible to the caller after this returns. With no handler
	 * attached, handled is left false.
	 */
	protected final void doMessageParsingError(String message, TSBBoolean
			handled) {
		// handled defaults to false before the handler gets a chance to set it
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		// The reset above must stay ahead of this check, or a caller could read a stale true when
		// no handler is attached.
		if (FOnParsingError.method.code != null) {
			FOnParsingError.invoke(this, message, handled);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Getters return a fresh event object filled from the stored one, not the stored field itself.
	 * Changing the returned object does not alter the handler this client will call. Assigning a
	 * new handler has to go through the stored field.
	 */
	public TSBKMIPActivateObjectCompletedEvent
			getOnActivateObjectCompleted() {
		final TSBKMIPActivateObjectCompletedEvent $result =
				new TSBKMIPActivateObjectCompletedEvent();
		(FOnActivateObjectCompleted).fpcDeepCopy($result);
		return $result;
	}

	public TSBKMIPAddAttributeCompletedEvent getOnAddAttributeCompleted() {
		final TSBKMIPAddAttributeCompletedEvent $result =
				new TSBKMIPAddAttributeCompletedEvent();
		(FOnAddAttributeCompleted).fpcDeepCopy($result);
		return $result;
	}

	public TSBKMIPArchiveObjectCompletedEvent getOnArchiveObjectCompleted() {
		final TSBKMIPArchiveObjectCompletedEvent $result =
				new TSBKMIPArchiveObjectCompletedEvent();
		(FOnArchiveObjectCompleted).fpcDeepCopy($result);
		return $result;
	}

	public TSBKMIPCancelCompletedEvent getOnCancelCompleted() {
		final TSBKMIPCancelCompletedEvent $result =
				new TSBKMIPCancelCompletedEvent();
		(FOnCancelCompleted).fpcDeepCopy($result);
		return $result;
	}

	public TSBKMIPCertifyCompletedEvent getOnCertifyCompleted() {
		final TSBKMIPCertifyCompletedEvent $result =
				new TSBKMIPCertifyCompletedEvent();
		(FOnCertifyCompleted).fpcDeepCopy($result);
		return $result;
	}

	public TSBKMIPCheckCompletedEvent getOnCheckCompleted() {
		final TSBKMIPCheckCompletedEvent $result =
				new TSBKMIPCheckCompletedEvent();
		(FOnCheckCompleted).fpcDeepCopy($result);
		return $result;
	}

	public TSBKMIPCreateKeyPairCompletedEvent getOnCreateKeyPairCompleted() {
		final TSBKMIPCreateKeyPairCompletedEvent $result =
				new TSBKMIPCreateKeyPairCompletedEvent();
		(FOnCreateKeyPairCompleted).fpcDeepCopy($result);
		return $result;
	}

}
