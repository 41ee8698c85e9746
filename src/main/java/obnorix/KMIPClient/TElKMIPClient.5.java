package obnorix.KMIPClient;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPActivateResponse;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPBatchItemFactory;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPValidateResponse;

public class TElKMIPClient extends TSBBaseObject {

    /**
     * The request being assembled. Each operation call appends one batch item to it.
     */
    protected TElKMIPRequestMessage FMessage = new TElKMIPRequestMessage();
    /**
     * Holds the parsed results of the last processed response message.
     */
    protected ArrayList FResponses = new ArrayList();

    /**
     * Queues one batch item built from the given object type, identifiers, secret data type,
     * template attribute and extension. It throws EElKMIPError if the finished item is not fully
     * set, and nothing is queued in that case.
     */
    public final void joinSplitKey(int objectType, String[] uniqueIdentifiers, int secretDataType, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) {
        // The item is appended to the pending message and then addressed by the returned index.
        // The index stays valid only while no other item is removed before this call finishes.
        int batchItemIndex = FMessage.addBatchItem(41);
        TElKMIPRequestBatchItem item = FMessage.getBatchItem(batchItemIndex);
        // Each batch item gets a random 32-bit value as its unique ID, written big-endian as four
        // bytes. For example, 0x01020304 becomes {1, 2, 3, 4}. This lets its response be matched
        // back to it within a batch.
        item.setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
        ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).setObjectType(objectType);
        // A null identifier array is treated as empty. Identifiers are added in array order, and
        // duplicates are passed through as given.
        int arrayLength = uniqueIdentifiers != null ? uniqueIdentifiers.length : 0;
        for (int i = 0; i < arrayLength; i++) {
            ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).addUniqueIdentifier(uniqueIdentifiers[i]);
        }
        ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).setSecretDataType(secretDataType);
        // A null template attribute leaves the item's own template as it is. A non-null one is
        // copied in through assign rather than held by reference.
        if (attribute != null) {
            ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).getTemplateAttribute().assign(attribute);
        }
        // A null extension leaves the item without a message extension.
        if (extension != null) {
            FMessage.getBatchItem(batchItemIndex).setMessageExtension(extension);
        }
        // Validation runs only after every field has been set, because isSet judges the finished
        // item. On failure the item is removed before throwing, so a rejected call leaves no
        // half-built entry in the pending request.
        if (!(FMessage.getBatchItem(batchItemIndex).isSet())) {
            FMessage.removeBatchItem(batchItemIndex);
            throw new EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Returns a fresh message copied from the pending one, so the caller can encode or change it
     * without touching the client's state. The pending batch items are not cleared by this call.
     */
    public final TElKMIPRequestMessage completeRequest() {
        TElKMIPRequestMessage message = new TElKMIPRequestMessage();
        message.assign(FMessage);
        return message;
    }

    /**
     * Stores a copy of every batch item of a server response and raises the matching completion
     * event for each one, in batch order. Any exception is logged and rethrown, and the factory is
     * always freed.
     */
    public final void processResponse(TElKMIPResponseMessage message) {
        TSBBoolean tsbb = new TSBBoolean();
        // Earlier results are dropped first, so FResponses only ever holds the items of the
        // message being processed, in batch order.
        clearResponses();
        TElKMIPBatchItemFactory factory = new TElKMIPBatchItemFactory();
        try {
            // An empty batch stores nothing and raises no events, but earlier responses are still
            // cleared.
            int arrayLength = message.getBatchCount();
            for (int i = 0; i < arrayLength; i++) {
                // The copy stored in FResponses is built by the factory from the operation and
                // result status and then filled by assign, so it stays valid after the caller's
                // message changes. It is stored before any handler runs, so handlers can already
                // see it through the responses list.
                getResponses(FResponses.add_2(factory.createResponseInstance(message.getBatchItem(i).getOperation(),
                        message.getBatchItem(i).getResultStatus(), true))).assign(message.getBatchItem(i));
                // A failed-message item is tested first so it goes to doMessageFailed. The check
                // order matters: each item is handed to exactly one handler, the first type test
                // it passes.
                if (message.getBatchItem(i) instanceof TElKMIPMessageFailedResponse) {
                    doMessageFailed((TElKMIPMessageFailedResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPCreateResponse) {
                    doCreateObjectCompleted((TElKMIPCreateResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPCreateKeyPairResponse) {
                    doCreateKeyPairCompleted((TElKMIPCreateKeyPairResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRegisterResponse) {
                    doRegisterObjectCompleted((TElKMIPRegisterResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRekeyResponse) {
                    doRekeyCompleted((TElKMIPRekeyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRekeyKeyPairResponse) {
                    doRekeyKeyPairCompleted((TElKMIPRekeyKeyPairResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPDeriveKeyResponse) {
                    doDeriveKeyCompleted((TElKMIPDeriveKeyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPCertifyResponse) {
                    doCertifyCompleted((TElKMIPCertifyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPReCertifyResponse) {
                    doReCertifyCompleted((TElKMIPReCertifyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPLocateResponse) {
                    doLocateCompleted((TElKMIPLocateResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPCheckResponse) {
                    doCheckCompleted((TElKMIPCheckResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPGetResponse) {
                    doGetObjectCompleted((TElKMIPGetResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPGetAttributesResponse) {
                    doGetAttributesCompleted((TElKMIPGetAttributesResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPGetAttributeListResponse) {
                    doGetAttributeListCompleted((TElKMIPGetAttributeListResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPAddAttributeResponse) {
                    doAddAttributeCompleted((TElKMIPAddAttributeResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPModifyAttributeResponse) {
                    doModifyAttributeCompleted((TElKMIPModifyAttributeResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPDeleteAttributeResponse) {
                    doDeleteAttributeCompleted((TElKMIPDeleteAttributeResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPObtainLeaseResponse) {
                    doObtainLeaseCompleted((TElKMIPObtainLeaseResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPGetUsageAllocationResponse) {
                    doGetUsageAllocationCompleted((TElKMIPGetUsageAllocationResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPActivateResponse) {
                    doActivateObjectCompleted((TElKMIPActivateResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRevokeResponse) {
                    doRevokeObjectCompleted((TElKMIPRevokeResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPDestroyResponse) {
                    doDestroyObjectCompleted((TElKMIPDestroyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPArchiveResponse) {
                    doArchiveObjectCompleted((TElKMIPArchiveResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRecoverResponse) {
                    doRecoverObjectCompleted((TElKMIPRecoverResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPValidateResponse) {
                    doValidateCompleted((TElKMIPValidateResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPQueryResponse) {
                    doQueryCompleted((TElKMIPQueryResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPDiscoverVersionsResponse) {
                    doDiscoverVersionsCompleted((TElKMIPDiscoverVersionsResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPCancelResponse) {
                    doCancelCompleted((TElKMIPCancelResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPEncryptResponse) {
                    doEncryptCompleted((TElKMIPEncryptResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPDecryptResponse) {
                    doDecryptCompleted((TElKMIPDecryptResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPSignResponse) {
                    doSignCompleted((TElKMIPSignResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPSignatureVerifyResponse) {
                    doSignatureVerifyCompleted((TElKMIPSignatureVerifyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPMACResponse) {
                    doMACCompleted((TElKMIPMACResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPMACVerifyResponse) {
                    doMACVerifyCompleted((TElKMIPMACVerifyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRNGRetrieveResponse) {
                    doRNGRetrieveCompleted((TElKMIPRNGRetrieveResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPRNGSeedResponse) {
                    doRNGSeedCompleted((TElKMIPRNGSeedResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPHashResponse) {
                    doHashCompleted((TElKMIPHashResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPCreateSplitKeyResponse) {
                    doCreateSplitKeyCompleted((TElKMIPCreateSplitKeyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPJoinSplitKeyResponse) {
                    doJoinSplitKeyCompleted((TElKMIPJoinSplitKeyResponse)(message.getBatchItem(i)));
                } else if (message.getBatchItem(i) instanceof TElKMIPMessageFailedResponse) {
                    doMessageError((TElKMIPMessageFailedResponse)(message.getBatchItem(i)));
                } else {
                    // A batch item that matches none of the known response types is reported here.
                    // The handler decides through tsbb whether to go on. If it leaves tsbb false,
                    // processing stops at this item, and the later items are neither stored nor
                    // dispatched.
                    doMessageParsingError("Unknown Operation", tsbb);
                    if (TSBBoolean.not(tsbb)) {
                        // The finally block still frees the factory on this early return.
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // The failure is written to the dumper only when one is installed and its level is not
            // the lowest ordinal. It is then rethrown unchanged, so logging never swallows the
            // error.
            if (SBDumper.Dumper != null){
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPClient", "SBKMIPClient", "TElKMIPClient", "ProcessResponse", ex.getMessage());
                }
            }
            throw ex;
        } finally {
            Object[] freeArgs = new Object[] {
                factory
            };
            SBUtils.freeAndNil(freeArgs);
            // freeAndNil works on an array slot, so the factory is passed in a one-element array
            // and read back from it; this keeps the local in step with whatever the helper leaves
            // in that slot.
            factory = (TElKMIPBatchItemFactory)(freeArgs[0]);
        }
    }

}
