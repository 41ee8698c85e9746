package obnorix.KMIPServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPBatchItemFactory;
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
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;

public abstract class TElKMIPBaseServer extends TSBBaseObject
{
    protected boolean FCanUseIDPlaceholder;
    protected String FIDPlaceholder;
    /**
     * This stays at version 0.0 until the first call copies the request's version into it.
     */
    protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0);
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
    protected ArrayList FRequests = new ArrayList();

	/**
	 * This handles one request message in a fixed order: dump, readiness check, per-call reset,
	 * start hook, refusal check, authentication, batch items, finish hook, and a copied response.
	 */
	public TElKMIPResponseMessage process(TElKMIPRequestMessage request)
	{
		TElKMIPResponseMessage result;
		TSBBoolean Success = new TSBBoolean();
		TSBBoolean Authenticated = new TSBBoolean();
		TSBBoolean ReqProcessed = new TSBBoolean();
		int i;
		TElKMIPBatchItemFactory factory;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Process request from client");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBDateUtils.dateTimeToString(request.getTimeStamp()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Load Result: " + SBStrUtils.intToStr(request.getLoadResult()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Load Error Message: " + request.getLoadErrorMessage());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Maximum Response Size: " + SBStrUtils.intToStr(request.getMaximumResponseSize()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Asynchronous Indicator: " + SBUtils.sbBoolToStr(request.getAsynchronousIndicator()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Attestation Capable Indicator: " + SBUtils.sbBoolToStr(request.getAttestationCapableIndicator()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Error Continuation Option: " + SBStrUtils.intToStr(request.getBatchErrorContinuationOption()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Order Option: " + SBUtils.sbBoolToStr(request.getBatchOrderOption()));
			SBKMIPCommon.dumperKMIPCredentials(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", request.getAuthentications());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(request.getBatchCount()));
		}

		// This check comes before any per-call state is reset. A server whose protocol version was
		// never set throws here and leaves the previous response untouched.
		if (!FResponseMessage.getProtocolVersion().isSet())
		{
			throw new EElKMIPError("Server must be initialized");
		}

		TSBBoolean.assign(true).fpcDeepCopy(Success);
		FIDPlaceholder = "";
		// ID placeholders can be used only when continuation option 2 and ordered batch processing
		// are both requested. The placeholder is cleared at the start of every call, so a value
		// never carries over from an earlier message.
		FCanUseIDPlaceholder = (request.getBatchErrorContinuationOption() == 2) && request.getBatchOrderOption();
		// The response message, time stamp and request list are reused objects, so they are reset
		// at the start of each call before any item is handled.
		FResponseMessage.clearBatchItems();
		FResponseMessage.setTimeStamp(SBDateUtils.dateTimeNow());
		clearRequests();
		// The request's version is copied into a field because the refusal check and the handlers
		// compare it with the server's version.
		FRequestProtocolVersion.assign(request.getProtocolVersion());

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoStartProcess");
		}

		// doStartProcess runs after the reset, on every call, including messages that are refused
		// just below.
		doStartProcess();

		// The whole message is refused when it failed to load or its protocol version does not fit
		if ((request.getLoadResult() == 3) || (request.getLoadResult() == 5) || (FResponseMessage.getProtocolVersion().getMajor() != FRequestProtocolVersion.getMajor()) || ((request.getLoadResult() == 2) && (FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor())))
		{
			switch (request.getLoadResult())
			{
				case 5:
					failureResponse(0, 4, "Message cannot be parsed", null, null);
					break;
				case 3:
					failureResponse(0, 4, "The same field is contained in a header/batch item/payload more than once", null, null);
					break;
				case 2:
					failureResponse(0, 7, request.getLoadErrorMessage(), null, null);
					break;
				default:
					failureResponse(0, 4, "Protocol major version mismatch", null, null);
					break;
			}

			TSBBoolean.assign(false).fpcDeepCopy(Success);
		}
		else
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoAuthenticationValidate");
			}

			TSBBoolean.assign(false).fpcDeepCopy(Authenticated);
			// Authentication counts as failed unless the hook sets the flag to true, because the
			// flag is cleared just before the call.
			doAuthenticationValidate(request.getAuthentications(), Authenticated);

			if (!TSBBoolean.assign(Authenticated))
			{
				// A failed authentication produces one failure entry with operation 0, and no
				// batch item is handled.
				failureResponse(0, 3, "Error checking authentication", null, null);
				TSBBoolean.assign(false).fpcDeepCopy(Success);
			}
			else
			{
				factory = new TElKMIPBatchItemFactory();
				try
				{
					for (i = 0; i <= (request.getBatchCount() - 1); i++)
					{
						try
						{
							// A typed request object is created and filled for every item before
							// any check. The entry index in FRequests therefore follows the batch
							// index for the items handled so far.
							getRequests(FRequests.add_2(factory.createRequestInstance(request.getBatchItem(i).getOperation(), true))).assign(request.getBatchItem(i));
							if (checkRequestOperation(request.getBatchItem(i)))
							{
								if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoRequest");
								}
								TSBBoolean.assign(false).fpcDeepCopy(ReqProcessed);
								// The hook can handle the item itself by setting ReqProcessed to
								// true. In that case the built-in dispatch below is skipped for
								// this item.
								doRequest(request.getBatchItem(i).getOperation(), request.getAuthentications(), ReqProcessed);
								if (!TSBBoolean.assign(ReqProcessed))
								{
									if (request.getBatchItem(i) instanceof TElKMIPCreateRequest)
									{
										doCreateObject((TElKMIPCreateRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPCreateKeyPairRequest)
									{
										doCreateKeyPair((TElKMIPCreateKeyPairRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRegisterRequest)
									{
										doRegisterObject((TElKMIPRegisterRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRekeyRequest)
									{
										doRekey((TElKMIPRekeyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRekeyKeyPairRequest)
									{
										doRekeyKeyPair((TElKMIPRekeyKeyPairRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPDeriveKeyRequest)
									{
										doDeriveKey((TElKMIPDeriveKeyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPCertifyRequest)
									{
										doCertify((TElKMIPCertifyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPReCertifyRequest)
									{
										doReCertify((TElKMIPReCertifyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPLocateRequest)
									{
										doLocate((TElKMIPLocateRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPCheckRequest)
									{
										doCheck((TElKMIPCheckRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPGetRequest)
									{
										doGetObject((TElKMIPGetRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPGetAttributesRequest)
									{
										doGetAttributes((TElKMIPGetAttributesRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPGetAttributeListRequest)
									{
										doGetAttributeList((TElKMIPGetAttributeListRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPAddAttributeRequest)
									{
										doAddAttribute((TElKMIPAddAttributeRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPModifyAttributeRequest)
									{
										doModifyAttribute((TElKMIPModifyAttributeRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPDeleteAttributeRequest)
									{
										doDeleteAttribute((TElKMIPDeleteAttributeRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPObtainLeaseRequest)
									{
										doObtainLease((TElKMIPObtainLeaseRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPGetUsageAllocationRequest)
									{
										doGetUsageAllocation((TElKMIPGetUsageAllocationRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPActivateRequest)
									{
										doActivateObject((TElKMIPActivateRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRevokeRequest)
									{
										doRevokeObject((TElKMIPRevokeRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPDestroyRequest)
									{
										doDestroyObject((TElKMIPDestroyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPArchiveRequest)
									{
										doArchiveObject((TElKMIPArchiveRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRecoverRequest)
									{
										doRecoverObject((TElKMIPRecoverRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPValidateRequest)
									{
										doValidate((TElKMIPValidateRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPQueryRequest)
									{
										doQuery((TElKMIPQueryRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPDiscoverVersionsRequest)
									{
										doDiscoverVersions((TElKMIPDiscoverVersionsRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPCancelRequest)
									{
										doCancel((TElKMIPCancelRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPPollRequest)
									{
										doPoll((TElKMIPPollRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPEncryptRequest)
									{
										doEncrypt((TElKMIPEncryptRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPDecryptRequest)
									{
										doDecrypt((TElKMIPDecryptRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPSignRequest)
									{
										doSign((TElKMIPSignRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPSignatureVerifyRequest)
									{
										doSignatureVerify((TElKMIPSignatureVerifyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPMACRequest)
									{
										doMAC((TElKMIPMACRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPMACVerifyRequest)
									{
										doMACVerify((TElKMIPMACVerifyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRNGRetrieveRequest)
									{
										doRNGRetrieve((TElKMIPRNGRetrieveRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPRNGSeedRequest)
									{
										doRNGSeed((TElKMIPRNGSeedRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPHashRequest)
									{
										doHash((TElKMIPHashRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPCreateSplitKeyRequest)
									{
										doCreateSplitKey((TElKMIPCreateSplitKeyRequest) request.getBatchItem(i), Success);
									}
									else if (request.getBatchItem(i) instanceof TElKMIPJoinSplitKeyRequest)
									{
										doJoinSplitKey((TElKMIPJoinSplitKeyRequest) request.getBatchItem(i), Success);
									}
									else
									{
										// A request type without a handler here gets an "Unknown
										// Operation" entry and clears Success, so the batch stops
										// unless option 1 is set.
										failureResponse(request.getBatchItem(i).getOperation(), 5, "Unknown Operation", null, null);
										TSBBoolean.assign(false).fpcDeepCopy(Success);
									}
								}
								else
								{
									// A request declined by the doRequest hook gets a failure
									// entry. Success is left unchanged here, so this alone never
									// stops the batch.
									failureResponse(request.getBatchItem(i).getOperation(), 12, "Rejected by user", null, null);
								}
							}
							else
							{
								// An item that fails checkRequestOperation adds no failure entry
								// here; it only clears Success, which then stops the batch unless
								// option 1 is set.
								TSBBoolean.assign(false).fpcDeepCopy(Success);
							}

							// A failed item stops the batch unless the client asked to continue
							if (TSBBoolean.not(Success) && (request.getBatchErrorContinuationOption() != 1))
							{
								// Setting the index to the last item makes the loop's own
								// increment end it on the next pass, so the batch stops without a
								// break out of the try block. Only continuation option 1 lets the
								// loop run on after a failed item.
								i = request.getBatchCount() - 1;
								if (request.getBatchErrorContinuationOption() == 3)
								{
									// With continuation option 3, the responses already built for
									// this batch are handed to the undo hook before processing
									// stops.
									doUndoResponeses(FResponseMessage);
								}
							}
							else
							{
								// Success is set back to true after every item that does not stop
								// the batch. Under option 1 a failed item therefore does not mark
								// later items failed, and the value passed to doFinishProcess
								// shows only whether the batch was stopped.
								TSBBoolean.assign(true).fpcDeepCopy(Success);
							}
						}
						catch (Exception E)
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", E.getMessage());
							}
							failureResponse(0, 4, E.getMessage(), null, null);
							// Any exception in one item becomes a single failure entry with
							// operation 0 and the exception message, and ends the loop.
							i = request.getBatchCount() - 1;
						}
					}
				}
				finally
				{
					{
						// The factory is freed through a one-slot array so that freeAndNil can
						// also clear the reference. This runs even when the loop ends early.
						Object[] factoryRef = new Object[]{factory};
						SBUtils.freeAndNil(factoryRef);
						factory = (TElKMIPBatchItemFactory) factoryRef[0];
					}
				}
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoFinishProcess with Success = " + SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		}

		// doFinishProcess runs on every path, refused, unauthenticated or processed, and receives
		// the final Success value.
		doFinishProcess(Success);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Response message:");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBDateUtils.dateTimeToString(FResponseMessage.getTimeStamp()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce ID:");
			// A missing nonce ID or value is dumped with length 0, not skipped.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getID(), 0, FResponseMessage.getNonce().getID() != null ? FResponseMessage.getNonce().getID().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getValue(), 0, FResponseMessage.getNonce().getValue() != null ? FResponseMessage.getNonce().getValue().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(request.getBatchCount()));
		}

		// The caller receives a new response object filled by assign, not FResponseMessage itself,
		// because that field is cleared and refilled on the next call.
		result = new TElKMIPResponseMessage();
		result.assign(FResponseMessage);
		return result;
	}


}
