/*
 * Builds KMIP request messages one batch item at a time and turns response messages into stored
 * response objects and event callbacks. Each operation method appends one item to the shared
 * request message FMessage, stamps it with a random byte ID, fills it from its arguments and, if
 * the item's isSet check fails, removes it again and throws EElKMIPError. The intended order is
 * initRequest, then any number of operation calls, then completeRequest to obtain a separate
 * message filled from FMessage by assign. Responses come back through processResponse, which can
 * first check them against the request by ID and operation. It then rebuilds each response item
 * through a batch-item factory into FResponses and calls the completion event chosen by the item's
 * runtime type. Event handlers are stored in event records that the getters and setters copy in
 * and out with fpcDeepCopy.
 */
package obnorix.KMIPClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.TELKMPKeyWrappingSpecification;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPDerivationParameters;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;
import obnorix.KMIPCommon.TElKMIPGetRequest;
import obnorix.KMIPCommon.TElKMIPLocateRequest;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import org.freepascal.rtl.system;
import obnorix.Base.SBRandom;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertificateList;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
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
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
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
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPValidateResponse;
import org.freepascal.rtl.TObject;
import obnorix.KMIPCommon.TElKMIPResponseBatchItem;

/**
 * Holds two independent pieces of state: the request being assembled in FMessage and the response
 * items from the last processed response in FResponses. Building a request never touches
 * FResponses, and processing a response never touches FMessage, so results from an earlier
 * exchange stay readable while the next request is being built, until the next processResponse
 * call clears them.
 */
public class TElKMIPClient extends obnorix.Base.TSBBaseObject
{
    /**
     * Each event field starts as an empty event whose method.code is null; the do* methods test
     * method.code before invoking, so an event with no handler assigned is skipped without error.
     */
    protected TSBKMIPMessageFailedEvent FOnMessageFailed = new TSBKMIPMessageFailedEvent();
    protected TSBKMIPCreateObjectCompletedEvent FOnCreateObjectCompleted = new TSBKMIPCreateObjectCompletedEvent();
    protected TSBKMIPCreateKeyPairCompletedEvent FOnCreateKeyPairCompleted = new TSBKMIPCreateKeyPairCompletedEvent();
    protected TSBKMIPRegisterObjectCompletedEvent FOnRegisterObjectCompleted = new TSBKMIPRegisterObjectCompletedEvent();
    protected TSBKMIPRekeyCompletedEvent FOnRekeyCompleted = new TSBKMIPRekeyCompletedEvent();
    protected TSBKMIPRekeyKeyPairCompletedEvent FOnRekeyKeyPairCompleted = new TSBKMIPRekeyKeyPairCompletedEvent();
    protected TSBKMIPDeriveKeyCompletedEvent FOnDeriveKeyCompleted = new TSBKMIPDeriveKeyCompletedEvent();
    protected TSBKMIPCertifyCompletedEvent FOnCertifyCompleted = new TSBKMIPCertifyCompletedEvent();
    protected TSBKMIPReCertifyCompletedEvent FOnReCertifyCompleted = new TSBKMIPReCertifyCompletedEvent();
    protected TSBKMIPLocateCompletedEvent FOnLocateCompleted = new TSBKMIPLocateCompletedEvent();
    protected TSBKMIPCheckCompletedEvent FOnCheckCompleted = new TSBKMIPCheckCompletedEvent();
    protected TSBKMIPGetObjectCompletedEvent FOnGetObjectCompleted = new TSBKMIPGetObjectCompletedEvent();
    protected TSBKMIPGetAttributesCompletedEvent FOnGetAttributesCompleted = new TSBKMIPGetAttributesCompletedEvent();
    protected TSBKMIPGetAttributeListCompletedEvent FOnGetAttributeListCompleted = new TSBKMIPGetAttributeListCompletedEvent();
    protected TSBKMIPAddAttributeCompletedEvent FOnAddAttributeCompleted = new TSBKMIPAddAttributeCompletedEvent();
    protected TSBKMIPModifyAttributeCompletedEvent FOnModifyAttributeCompleted = new TSBKMIPModifyAttributeCompletedEvent();
    protected TSBKMIPDeleteAttributeCompletedEvent FOnDeleteAttributeCompleted = new TSBKMIPDeleteAttributeCompletedEvent();
    protected TSBKMIPObtainLeaseCompletedEvent FOnObtainLeaseCompleted = new TSBKMIPObtainLeaseCompletedEvent();
    protected TSBKMIPGetUsageAllocationCompletedEvent FOnGetUsageAllocationCompleted = new TSBKMIPGetUsageAllocationCompletedEvent();
    protected TSBKMIPActivateObjectCompletedEvent FOnActivateObjectCompleted = new TSBKMIPActivateObjectCompletedEvent();
    protected TSBKMIPRevokeObjectCompletedEvent FOnRevokeObjectCompleted = new TSBKMIPRevokeObjectCompletedEvent();
    protected TSBKMIPDestroyObjectCompletedEvent FOnDestroyObjectCompleted = new TSBKMIPDestroyObjectCompletedEvent();
    protected TSBKMIPArchiveObjectCompletedEvent FOnArchiveObjectCompleted = new TSBKMIPArchiveObjectCompletedEvent();
    protected TSBKMIPRecoverObjectCompletedEvent FOnRecoverObjectCompleted = new TSBKMIPRecoverObjectCompletedEvent();
    protected TSBKMIPValidateCompletedEvent FOnValidateCompleted = new TSBKMIPValidateCompletedEvent();
    protected TSBKMIPQueryCompletedEvent FOnQueryCompleted = new TSBKMIPQueryCompletedEvent();
    protected TSBKMIPDiscoverVersionsCompletedEvent FOnDiscoverVersionsCompleted = new TSBKMIPDiscoverVersionsCompletedEvent();
    protected TSBKMIPCancelCompletedEvent FOnCancelCompleted = new TSBKMIPCancelCompletedEvent();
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
     * Raised through doMessageError, which processResponse reaches through its dispatch chain for
     * TElKMIPMessageFailedResponse items.
     */
    protected TSBKMIPMessageErrorEvent FOnMessageError = new TSBKMIPMessageErrorEvent();
    /**
     * Invoked by doMessageParsingError with a message text and a TSBBoolean the handler may set to
     * true; processResponse stops handling the batch when that flag comes back false.
     */
    protected TSBKMIPParsingErrorEvent FOnParsingError = new TSBKMIPParsingErrorEvent();

    /**
     * The request under construction. Every builder appends to it, initRequest resets it with
     * clear(), completeRequest hands out a new message filled from it by assign, and Destroy
     * releases it. It is created once per client and reused across requests.
     */
    protected obnorix.KMIPCommon.TElKMIPRequestMessage FMessage = new obnorix.KMIPCommon.TElKMIPRequestMessage();
    /**
     * Response items built by processResponse. The list owns its entries: clearResponses frees
     * each one with Free before emptying the list, so references handed out by getResponse are
     * only good until the next processResponse or Destroy.
     */
    protected obnorix.Base.ArrayList FResponses = new obnorix.Base.ArrayList();

    static
    {
        // The helper's body is empty, so this static block has no effect beyond making the call.
        fpc_init_typed_consts_helper();
    }

    /**
     * Releases owned objects in a fixed order: the request message first, then each stored
     * response item, then the response list itself, and base-class cleanup last.
     */
    @Override
    public void Destroy()
    {
        // freeAndNil works on an array slot rather than a field, so the field is wrapped in a
        // one-element array and the slot's value is read back afterwards.
        Object[] message = {FMessage};
        obnorix.Base.SBUtils.freeAndNil(message);
        // Writing message[0] back keeps the field in step with whatever freeAndNil left in the
        // slot, instead of holding on to the released object.
        FMessage = (obnorix.KMIPCommon.TElKMIPRequestMessage) message[0];
        // Response items are freed through clearResponses before the list object is released; the
        // count test only skips that pass when the list is already empty.
        if (FResponses.getCount() > 0)
            clearResponses();
        Object[] responses = {FResponses};
        // Same slot technique as for the message, applied to the list after its items have been
        // freed.
        obnorix.Base.SBUtils.freeAndNil(responses);
        FResponses = (obnorix.Base.ArrayList) responses[0];
        // Base cleanup runs after both owned objects have been released, so nothing here depends
        // on base-class state.
        super.Destroy();
    }

    /**
     * Starts a new request by calling clear() on the shared message and then writing the protocol
     * version and header flags. Because the header values are written after clear(), they survive
     * it; anything put into FMessage before this call is exposed to that clear, so builders belong
     * after initRequest. No range checks are made on major, minor or batchErrorContinuationOption;
     * they are handed on as given.
     */
    public final void initRequest(int major, int minor, boolean asynchronousIndicator, boolean attestationCapableIndicator, int batchErrorContinuationOption, boolean batchOrderOption)
    {
        // Must come first: the setters below would otherwise be followed by nothing that resets
        // them, but a clear() after them would undo them.
        FMessage.clear();
        // Major and minor go into the protocol-version object the message already owns rather than
        // into a new one.
        FMessage.getProtocolVersion().setMajor(major);
        FMessage.getProtocolVersion().setMinor(minor);
        // The four header flags and option are passed straight through to the message's setters
        // with no checks.
        FMessage.setAsynchronousIndicator(asynchronousIndicator);
        FMessage.setAttestationCapableIndicator(attestationCapableIndicator);
        FMessage.setBatchErrorContinuationOption(batchErrorContinuationOption);
        FMessage.setBatchOrderOption(batchOrderOption);
    }

    /**
     * Time-stamped variant. It delegates to the six-argument overload first because that overload
     * calls clear(); setting the time stamp before the delegation would expose it to that clear.
     */
    public final void initRequest(int major, int minor, java.util.Date timeStamp, boolean asynchronousIndicator, boolean attestationCapableIndicator, int batchErrorContinuationOption, boolean batchOrderOption)
    {
        initRequest(major, minor, asynchronousIndicator, attestationCapableIndicator, batchErrorContinuationOption, batchOrderOption);
        // Runs last for the ordering reason above; a null timeStamp is passed on to setTimeStamp
        // as is.
        FMessage.setTimeStamp(timeStamp);
    }

    /**
     * Adds one attestation type to the message-level list; clearAttestationTypes empties that
     * list, and initRequest's clear() also runs against the message.
     */
    public final void addAttestationType(int attestationType)
    {
        FMessage.addAttestationType(attestationType);
    }

    /**
     * Creates a new authentication entry for the credential's type and fills it from the
     * credential with assign. The index returned by add is used at once to fetch the entry it
     * created. A null credential fails at getCredentialType before anything is added.
     */
    public final void addAuthentication(obnorix.KMIPCommon.TElKMIPCredential credential)
    {
        // add(type) returns the new entry's index; getItem on that index then receives
        // assign(credential), so the entry is created and filled in one expression.
        FMessage.getAuthentications().getItem(FMessage.getAuthentications().add(credential.getCredentialType())).assign(credential);
    }

    /**
     * Empties the message's attestation-type list; authentications and batch items are left alone.
     */
    public final void clearAttestationTypes()
    {
        FMessage.clearAttestationTypes();
    }

    /**
     * Empties the authentication list only; header fields and batch items stay as they are.
     */
    public final void clearAuthentications()
    {
        FMessage.getAuthentications().clear();
    }

    /**
     * Adds a create item built from three plain values instead of a template. The algorithm and
     * usage mask are added to the item's own template attribute, and the object type is set
     * directly. Like every builder here, it either leaves one new complete item in FMessage or
     * throws EElKMIPError and leaves FMessage as it was.
     */
    public final void createObject(int objectType, int cryptographicAlgorithm, int cryptographicUsageMask, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // addBatchItem returns the new item's index, and the code passed to it decides the item's
        // class. The casts below expect a TElKMIPCreateRequest at that index, so a mismatch
        // between code and class would surface as a ClassCastException.
        int addBatchItem = FMessage.addBatchItem(1);
        // A random value from sbRndGenerate is turned into bytes by getByteArrayFromDWordBE and
        // becomes the item's unique ID; processResponse(request, response) later pairs response
        // items with request items by comparing these IDs with compareContent.
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().addCryptographicAlgorithm(cryptographicAlgorithm);
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().addCryptographicUsageMask(cryptographicUsageMask);
        // The extension is attached only when one is given; a null leaves the item without a
        // caller-supplied extension.
        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // isSet decides whether the item carries what it needs. On failure the item is removed
        // before throwing, so the message keeps only the items it had before this call and can
        // still be completed and sent.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            // EElKMIPError is the only signal of a rejected item; nothing else about the failure
            // is recorded.
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Template-based create. The whole template is applied with assign onto the item's existing
     * template attribute; a null template leaves that attribute untouched, and the isSet check
     * then decides whether the item is complete enough to keep.
     */
    public final void createObject(int objectType, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(1);
        // ID generation is the same as in the other builders; two items in one message get
        // separate random values, and nothing here checks them for collisions.
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        // Only this optional part is guarded; objectType above is written whatever its value.
        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // Same rollback rule as the other builders: remove first, then throw, so the caller's
        // earlier items stay intact.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Key-pair create from plain values. Algorithm and mask go only into the common template
     * attribute; the private-key and public-key templates are left as the new item created them.
     */
    public final void createKeyPair(int cryptographicAlgorithm, int cryptographicUsageMask, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // The code passed here must yield a TElKMIPCreateKeyPairRequest, which the casts below
        // rely on.
        int addBatchItem = FMessage.addBatchItem(2);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().addCryptographicAlgorithm(cryptographicAlgorithm);
        ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().addCryptographicUsageMask(cryptographicUsageMask);
        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // A rejected key-pair item is removed before the exception, leaving earlier items in
        // FMessage unchanged.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Key-pair create from up to three templates. Each of the common, private-key and public-key
     * templates is applied with assign only when non-null, so any mix of them may be supplied;
     * whether the result is acceptable is left to isSet.
     */
    public final void createKeyPair(obnorix.KMIPCommon.TElKMIPTemplateAttribute commonAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute privateKeyAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute publicKeyAttribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(2);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        // Common template first; the order of the three assigns does not matter to this code,
        // since each targets a separate template attribute of the item.
        if (commonAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().assign(commonAttribute);

        if (privateKeyAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getPrivateKeyTemplateAttribute().assign(privateKeyAttribute);

        if (publicKeyAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getPublicKeyTemplateAttribute().assign(publicKeyAttribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // Failure here removes the whole key-pair item, including any templates already assigned
        // to it above.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Registers a caller-supplied object. The object type and the object itself are set
     * unconditionally, with no null test on obj, while the template is applied only when given.
     */
    public final void registerObject(int objectType, obnorix.KMIPCommon.TElKMIPObject obj, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // The casts below expect a TElKMIPRegisterRequest at the index this call returns.
        int addBatchItem = FMessage.addBatchItem(3);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPRegisterRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        ((obnorix.KMIPCommon.TElKMIPRegisterRequest)FMessage.getBatchItem(addBatchItem)).setRegisteredObject(obj);
        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPRegisterRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Rekey of an existing object named by its identifier. The offset is written as given, with no
     * sign or range check; the template is optional.
     */
    public final void rekey(String uniqueIdentifier, int offset, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // The casts below expect a TElKMIPRekeyRequest at this index.
        int addBatchItem = FMessage.addBatchItem(4);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPRekeyRequest)FMessage.getBatchItem(addBatchItem)).setUniqueIdentifier(uniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPRekeyRequest)FMessage.getBatchItem(addBatchItem)).setOffset(offset);
        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPRekeyRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // As in the other builders, a rejected rekey item is withdrawn before the exception
        // propagates.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Rekey for a key pair, keyed by the private key's identifier. The offset goes through
     * setOffSet, and each of the three templates is applied only when non-null, as in the
     * template-based createKeyPair.
     */
    public final void rekeyKeyPair(String privateKeyUniqueIdentifier, int offset, obnorix.KMIPCommon.TElKMIPTemplateAttribute commonAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute privateKeyAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute publicKeyAttribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // The code passed here must produce a TElKMIPRekeyKeyPairRequest for the casts that
        // follow.
        int addBatchItem = FMessage.addBatchItem(29);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(addBatchItem)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(addBatchItem)).setOffSet(offset);
        if (commonAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().assign(commonAttribute);

        if (privateKeyAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getPrivateKeyTemplateAttribute().assign(privateKeyAttribute);

        if (publicKeyAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getPublicKeyTemplateAttribute().assign(publicKeyAttribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // Rollback covers the offset, identifier and any templates already applied to this item.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Single-source key derivation. Exactly one identifier is added through addUniqueIdentifier,
     * null included; the array overload adds one per element and none for a null or empty array.
     * Parameters and template are each applied with assign only when non-null.
     */
    public final void deriveKey(int objectType, String uniqueIdentifier, int derivationMethod, obnorix.KMIPCommon.TElKMIPDerivationParameters parameters, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // The casts below expect a TElKMIPDeriveKeyRequest at the returned index.
        int addBatchItem = FMessage.addBatchItem(5);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).setDerivationMethod(derivationMethod);
        ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).addUniqueIdentifier(uniqueIdentifier);
        // Derivation parameters are assigned onto the item's existing parameters object rather
        // than replacing it.
        if (parameters != null)
            ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).getDerivationParameters().assign(parameters);

        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // If the item is incomplete, for example with parameters missing, it is removed and
        // EElKMIPError is thrown.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

	// Methods that build KMIP batch request items (derive, certify, re-certify, locate, check,
	// get and attribute operations) and add them to the request message.
	public final void deriveKey(int objectType, String[] uniqueIdentifiers, int derivationMethod, TElKMIPDerivationParameters parameters, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		// index counts from 1 and reads uniqueIdentifiers[index-1], a one-based loop over a
		// zero-based array; index_limit holds the last zero-based position.
		int index = 0;
		int index_limit;

		int Idx = FMessage.addBatchItem(5);
		// BatchItem is used only to set the ID; later steps fetch the item again by Idx from
		// FMessage.
		obnorix.KMIPCommon.TElKMIPRequestBatchItem BatchItem = FMessage.getBatchItem(Idx);
		BatchItem.setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));

		(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).setObjectType(objectType);
		(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).setDerivationMethod(derivationMethod);
		// For a null array index_limit stays 0 and becomes -1 after the decrement below, the same
		// as for an empty array.
		index_limit = 0;
		if (uniqueIdentifiers != null)
			index_limit = uniqueIdentifiers.length ;
		index_limit -= 1;
		// The guard is needed because a do-while runs its body once before testing; without it a
		// null or empty array would be read at position 0.
		if (index_limit >= 0)
    		do
    		{
    			// With three identifiers index_limit is 2: index becomes 1, 2 and 3, adding
    			// elements 0, 1 and 2, and the loop ends when index equals 3.
    			index++;
    			(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).addUniqueIdentifier(uniqueIdentifiers[index-1]);
    		} while (!(index == index_limit+1));
			
		// Parameters and template follow the identifiers; each is applied with assign only when
		// given.
		if (parameters != null)
			(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).getDerivationParameters().assign( parameters);
		if (attribute != null)
			(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// An item with no identifiers is not rejected here by itself; isSet decides whether the
		// item as built is complete.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Certify an existing object by identifier alone, with an optional template; the five-argument
	 * overload adds a certificate request type and bytes.
	 */
	public final void certify(String uniqueIdentifier, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		// The casts below expect a TElKMIPCertifyRequest at this index.
		int Idx = FMessage.addBatchItem(6);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		if (attribute != null)
			(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// Rejection removes the certify item and throws, leaving earlier items untouched.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Certify with an explicit certificate request. The type and the request bytes are written
	 * unconditionally, including a null array; only the template is optional.
	 */
	public final void certify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		// Same item class as the other certify overload, so the two differ only in which fields
		// are filled.
		int Idx = FMessage.addBatchItem(6);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequestType(certificateRequestType);
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequest(certificateRequest);
		if (attribute != null)
			(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// isSet judges the finished item, so a missing identifier or request is caught here rather
		// than at the setters.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Re-certify by identifier with an offset written as given; the template is optional.
	 */
	public final void reCertify(String uniqueIdentifier, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		// The casts below expect a TElKMIPReCertifyRequest at the returned index.
		int Idx = FMessage.addBatchItem(7);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setOffset(offset);
		if (attribute != null)
			(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// On failure the re-certify item is removed before the exception, so FMessage is left as
		// before the call.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Re-certify with an explicit certificate request: identifier, request type, request bytes and
	 * offset are all written unconditionally; only the template is optional.
	 */
	public final void reCertify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(7);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequestType(certificateRequestType);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequest(certificateRequest);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setOffset(offset);
		if (attribute != null)
			(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// The same completeness test as the shorter overload applies, now over the extra request
		// fields too.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Search request. maximumItems, offsetItems and storageStatusMask are written unconditionally,
	 * objectGroupMember only when positive, and attributes from list are added one at a time. A
	 * null list adds no attributes.
	 */
	public final void locate(TElKMIPAttributesList list, int maximumItems, int offsetItems, int storageStatusMask, int objectGroupMember, TElKMIPMessageExtension extension)
	{

		// Same one-based counter scheme as the array overload of deriveKey.
		int index = 0;
		int index_limit;

		// The casts below expect a TElKMIPLocateRequest at this index.
		int Idx = FMessage.addBatchItem(8);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setMaximumItems(maximumItems);
		(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setOffsetItems(offsetItems);
		(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setStorageStatusMask(storageStatusMask);
		// Zero or a negative value leaves the object-group-member field unset; only positive
		// values are written.
		if (objectGroupMember > 0)
			(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setObjectGroupMember(objectGroupMember);
		if (list != null)
		{
			// A list of two attributes gives index_limit 1: the loop adds items 0 and 1 and stops
			// when index reaches 2. An empty list gives -1, and the guard below skips the loop.
			index_limit = list.getCount() - 1;
			if (index_limit >= 0)
				do
				{
					// Each attribute is passed to the request's list through add with the object
					// from list itself; nothing here calls assign on it.
					index++;
					(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).getAttributes().add( list.getItem(index-1));
				} while (!(index == index_limit+1));
			
		}
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// A locate item that fails isSet is removed along with any attributes already added to it.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Check request. The identifier, usage-limits count, usage mask and lease time are all written
	 * unconditionally, so this overload offers no way to leave one of them unset; usageLimitsCount
	 * is a long while the other numbers are ints.
	 */
	public final void check(String uniqueIdentifier, long usageLimitsCount, int cryptographicUsageMask, int leaseTime, TElKMIPMessageExtension extension)
	{

		// The casts below expect a TElKMIPCheckRequest at the returned index.
		int Idx = FMessage.addBatchItem(9);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setUsageLimitsCount(usageLimitsCount);
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setCryptographicUsageMask(cryptographicUsageMask);
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setLeaseTime(leaseTime);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// Rejection removes the check item before throwing.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Get by identifier only. The wrapping specification is set with setKeyWrappingSpecification
	 * when non-null, not assigned into an existing object; the longer overloads add key format and
	 * then key compression type.
	 */
	public final void getObject(String uniqueIdentifier, TELKMPKeyWrappingSpecification specification, TElKMIPMessageExtension extension)
	{

		// The casts below expect a TElKMIPGetRequest at this index; all three getObject overloads
		// use the same code.
		int Idx = FMessage.addBatchItem(10);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		if (specification != null)
			(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyWrappingSpecification(specification);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// Rollback as in the other builders.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Get with a key format type written unconditionally, in addition to the identifier and
	 * optional wrapping specification.
	 */
	public final void getObject(String uniqueIdentifier, int keyFormatType, TELKMPKeyWrappingSpecification specification, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(10);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyFormatType(keyFormatType);
		if (specification != null)
			(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyWrappingSpecification(specification);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// An incomplete get item is removed before the exception.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Get with both key format type and key compression type written unconditionally; otherwise
	 * the same as the shorter overloads.
	 */
	public final void getObject(String uniqueIdentifier, int keyFormatType, int keyCompressionType, TELKMPKeyWrappingSpecification specification, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(10);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyFormatType(keyFormatType);
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyCompressionType(keyCompressionType);
		if (specification != null)
			(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyWrappingSpecification(specification);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// Failure withdraws this get item only.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Attribute read for one object. Names are added one by one with the same guarded one-based
	 * loop used elsewhere; a null or empty names array adds none and leaves the result to isSet.
	 */
	public final void getAttributes(String uniqueIdentifier, String[] attributeNames, TElKMIPMessageExtension extension)
	{

		int index = 0;
		int index_limit;
		

		// The casts below expect a TElKMIPGetAttributesRequest at this index.
		int Idx = FMessage.addBatchItem(11);
		obnorix.KMIPCommon.TElKMIPRequestBatchItem BatchItem = FMessage.getBatchItem(Idx);
		BatchItem.setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPGetAttributesRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		// For a null names array the limit stays 0 and becomes -1 after the decrement below, which
		// the guard treats like an empty array.
		index_limit = 0;
		if (attributeNames != null)
			index_limit = attributeNames.length;
		index_limit -= 1;
		if (index_limit >= 0)
    		do
    		{
    			// With two names index_limit is 1: index becomes 1 and 2, adding names 0 and 1,
    			// and the loop ends at 2.
    			index++;
    			(( TElKMIPGetAttributesRequest) FMessage.getBatchItem(Idx)).addAttributeName(attributeNames[index -1]);
    		} while (!(index == index_limit + 1));
		
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// Rejection removes the item together with any names already added.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Asks for the attribute list of one object; only the identifier and optional extension are
	 * set.
	 */
	public final void getAttributeList(String uniqueIdentifier, TElKMIPMessageExtension extension)
	{

		// The cast below expects a TElKMIPGetAttributeListRequest at this index.
		int Idx = FMessage.addBatchItem(12);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPGetAttributeListRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Adds one attribute to an object. The attribute comes first and the identifier second, the
	 * reverse of the order used by most builders; both are written unconditionally.
	 */
	public final void addAttribute(TElKMIPAttribute attribute, String uniqueIdentifier, TElKMIPMessageExtension extension)
	{

		// The casts below expect a TElKMIPAddAttributeRequest at the returned index.
		int Idx = FMessage.addBatchItem(13);
		FMessage.getBatchItem(Idx).setUniqueID( SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
		(( TElKMIPAddAttributeRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPAddAttributeRequest) FMessage.getBatchItem(Idx)).setAttribute(attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}

	/**
	 * Modify request with the same argument order as addAttribute: attribute, then identifier,
	 * both written unconditionally.
	 */
	public final void modifyAttribute(TElKMIPAttribute attribute, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The casts below expect a TElKMIPModifyAttributeRequest at this index.
		int BatchItemID = FMessage.addBatchItem(14);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(BatchItemID)).setAttribute(attribute);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet())
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Delete by attribute name; the first argument is a name string, not an attribute object as in
	 * addAttribute and modifyAttribute.
	 */
	public final void deleteAttribute(String attributeName, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The casts below expect a TElKMIPDeleteAttributeRequest at the returned index.
		int BatchItemID = FMessage.addBatchItem(15);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(BatchItemID)).setAttributeName(attributeName);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Delete by name plus index; the index is written as given, so a negative value is not
	 * filtered here.
	 */
	public final void deleteAttribute(String attributeName, int attributeIndex, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		int BatchItemID = FMessage.addBatchItem(15);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(BatchItemID)).setAttributeName(attributeName);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(BatchItemID)).setAttributeIndex(attributeIndex);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		// The same rollback and exception apply to the indexed variant.
		if (!FMessage.getBatchItem(BatchItemID).isSet())
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Lease request carrying only the identifier and optional extension.
	 */
	public final void obtainLease(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The cast below expects a TElKMIPObtainLeaseRequest at this index.
		int BatchItemID = FMessage.addBatchItem(16);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPObtainLeaseRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Usage-allocation request; note the count comes before the identifier in the argument list,
	 * and both are written unconditionally.
	 */
	public final void getUsageAllocation(long usageLimitsCount, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The casts below expect a TElKMIPGetUsageAllocationRequest at the returned index.
		int BatchItemID = FMessage.addBatchItem(17);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPGetUsageAllocationRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPGetUsageAllocationRequest)FMessage.getBatchItem(BatchItemID)).setUsageLimitsCount(usageLimitsCount);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Activation request carrying only the identifier and optional extension.
	 */
	public final void activateObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The cast below expects a TElKMIPActivateRequest at this index.
		int BatchItemID = FMessage.addBatchItem(18);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPActivateRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Revocation without a compromise date. Reason code and message are written into the request's
	 * existing revocation-reason object rather than a new one; a null message is passed on as is.
	 */
	public final void revokeObject(int revocationReasonCode, String revocationMessage, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The casts below expect a TElKMIPRevokeRequest at the returned index.
		int BatchItemID = FMessage.addBatchItem(19);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).getRevocationReason().setReasonCode(revocationReasonCode);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).getRevocationReason().setMessage(revocationMessage);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

    /**
     * Revocation that also records a compromise occurrence date, written unconditionally after the
     * reason fields.
     */
    public final void revokeObject(int revocationReasonCode, java.util.Date compromiseOccurrenceDate, String revocationMessage, String uniqueIdentifier, TElKMIPMessageExtension messageExtension)	
	{
		int BatchItemID = FMessage.addBatchItem(19);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).getRevocationReason().setReasonCode(revocationReasonCode);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).getRevocationReason().setMessage(revocationMessage);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(BatchItemID)).setCompromiseOccurrenceDate(compromiseOccurrenceDate);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		// Rollback covers the reason fields and date as well as the identifier.
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Destroy request; destroy, archive and recover share the same shape and differ only in the
	 * code and request class.
	 */
	public final void destroyObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The cast below expects a TElKMIPDestroyRequest at this index.
		int BatchItemID = FMessage.addBatchItem(20);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPDestroyRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Archive request with only the identifier and optional extension.
	 */
	public final void archiveObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The cast below expects a TElKMIPArchiveRequest at this index.
		int BatchItemID = FMessage.addBatchItem(21);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPArchiveRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Recover request with only the identifier and optional extension.
	 */
	public final void recoverObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The cast below expects a TElKMIPRecoverRequest at this index.
		int BatchItemID = FMessage.addBatchItem(22);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPRecoverRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Validation request from an optional certificate list and an optional identifier array.
	 * Certificates are assigned into the request's own list when non-null; identifiers are added
	 * in array order.
	 */
	public final void validate(TElKMIPCertificateList certificates, String[] uniqueIdentifiers,
		TElKMIPMessageExtension messageExtension)
	{
		// The casts below expect a TElKMIPValidateRequest at this index.
		int BatchItemID = FMessage.addBatchItem(23);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		if (certificates != null)
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).getCertificates().assign(certificates);
		// ui is the number of identifiers to add: the array length, or 0 for a null array, so the
		// while loop below simply does not run.
		int ui = 0;
		if (uniqueIdentifiers != null)
			ui = uniqueIdentifiers.length;
		int ui2 = 0;
		// With two identifiers the loop adds elements 0 and 1 and ends when ui2 reaches 2.
		while (ui2 < ui) {
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).addUniqueIdentifier(uniqueIdentifiers[ui2]);
			ui2++;
		}
			
			
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		// Whether an item with neither certificates nor identifiers is complete is left to isSet.
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Same as the three-argument validate plus a validity date, which is written after the
	 * identifiers and whatever its value.
	 */
	public final void validate(java.util.Date validityDate, TElKMIPCertificateList certificates, String[] uniqueIdentifiers,
		TElKMIPMessageExtension messageExtension)
	{
		int BatchItemID = FMessage.addBatchItem(23);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		if (certificates != null)
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).getCertificates().assign(certificates);
		// A null identifier array gives ui 0 and no loop passes, the same as an empty array.
		int ui = 0;
		if (uniqueIdentifiers != null)
			ui = uniqueIdentifiers.length;
		int i = 0;
		while (i < ui) {
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).addUniqueIdentifier(uniqueIdentifiers[i]);
			i++;
		}
			
			
		((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).setValidityDate(validityDate);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}		
	}

	/**
	 * Query request. The functions are first copied into a local array sized to the input length
	 * and then added to the item one by one.
	 */
	public final void query(int[] queryFunctions, TElKMIPMessageExtension messageExtension)
	{
		// l is 0 for a null array, so funcs becomes an empty array and the add loop below does not
		// run.
		int l = 0;
		if (queryFunctions != null)
			l = queryFunctions.length;
		int[] funcs = new int[l];
		// fpc_copy_shallow_array fills funcs from queryFunctions; the add loop reads only funcs.
		system.fpc_copy_shallow_array(queryFunctions, funcs, -1, -1);
		// The item is created after the local copy, so the casts below expect a
		// TElKMIPQueryRequest at this later index.
		int BatchItemID = FMessage.addBatchItem(24);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		int i = 0;
		// With functions {a, b} the loop adds funcs[0] and funcs[1] and stops when i reaches 2.
		while (i < l) {
			((TElKMIPQueryRequest)FMessage.getBatchItem(BatchItemID)).addQueryFunction(funcs[i]);
			i++;
		}
			
			
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		// A query with no functions is not rejected here by itself; isSet makes that call.
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}	
	}

	/**
	 * Version discovery. The given list is assigned into the request's own protocol-version list,
	 * with no null test on protocolVersions.
	 */
	public final void discoverVersions(TElKMIPProtocolVersionList protocolVersions,
		TElKMIPMessageExtension messageExtension)
	{
		// This builder's code differs from its neighbours; the cast below expects a
		// TElKMIPDiscoverVersionsRequest at this index.
		int BatchItemID = FMessage.addBatchItem(30);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPDiscoverVersionsRequest)FMessage.getBatchItem(BatchItemID)).getProtocolVersions().assign(protocolVersions);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Cancel request keyed by an asynchronous correlation value, which is written as given.
	 */
	public final void cancel(byte[] asyncCorrelationValue,
		TElKMIPMessageExtension messageExtension)
	{
		// The cast below expects a TElKMIPCancelRequest at this index.
		int BatchItemID = FMessage.addBatchItem(25);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPCancelRequest)FMessage.getBatchItem(BatchItemID)).setAsyncCorrelationValue(asyncCorrelationValue);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Poll request keyed by an asynchronous correlation value. processResponse(request, response)
	 * lets a poll item be answered with a response of a different operation, so the reply may
	 * arrive as any operation's response type.
	 */
	public final void poll(byte[] asyncCorrelationValue,
		TElKMIPMessageExtension messageExtension)
	{
		// Code 26 here is the value that the request/response check exempts from the operation
		// match.
		int BatchItemID = FMessage.addBatchItem(26);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPPollRequest)FMessage.getBatchItem(BatchItemID)).setAsyncCorrelationValue(asyncCorrelationValue);
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}		
	}

  /**
   * Encrypt request. All fields, including the cryptographic parameters object, data,
   * IV/counter/nonce and correlation value, are set directly through setters with no null tests,
   * unlike hash, which assigns parameters only when given. The init and final flags are written as
   * passed.
   */
  public final void encrypt(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] IVCounterNonce, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPEncryptRequest at this index.
    int i = FMessage.addBatchItem(31/*Encrypt*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setCryptographicParameters(parameters);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setData(data);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setIVCounterNonce(IVCounterNonce);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setCorrelationValue(correlationValue);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setInitIndicator(initIndicator);
    ((TElKMIPEncryptRequest)FMessage.getBatchItem(i)).setFinalIndicator(finalIndicator);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    // An incomplete encrypt item is removed before the exception, leaving the message as before
    // the call.
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Decrypt request with the same fields and handling as encrypt: everything set directly, only
   * the extension guarded.
   */
  public final void decrypt(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] IVCounterNonce, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPDecryptRequest at this index.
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
    // Rollback as for encrypt.
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Sign request: identifier, parameters, data, correlation value and both indicators set
   * directly; there is no IV field here.
   */
  public final void sign(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPSignRequest at this index.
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
   * Signature verification: like sign plus the signature bytes, which are set after the data and
   * before the correlation value.
   */
  public final void signatureVerify(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] signatureData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPSignatureVerifyRequest at this index.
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
    // A rejected verify item is withdrawn before the exception.
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }
    
  }

  /**
   * MAC request with the same field set as sign.
   */
  public final void mac(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPMACRequest at this index.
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
   * MAC verification: like mac plus the MAC bytes, set through setMacData.
   */
  public final void macVerify(String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[] MACData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPMACVerifyRequest at this index.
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
   * Random-data request; dataLength is written as given, with no check for zero or negative
   * values.
   */
  public final void rngRetrieve(int dataLength, TElKMIPMessageExtension messageExtension) {

    // The cast below expects a TElKMIPRNGRetrieveRequest at this index.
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
   * Seed request carrying only the data bytes and optional extension.
   */
  public final void rngSeed(byte[] data, TElKMIPMessageExtension messageExtension) {

    // The cast below expects a TElKMIPRNGSeedRequest at this index.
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
   * Hash request. Unlike encrypt, sign and the others, it applies parameters with assign into the
   * item's existing parameters object and only when non-null; data, correlation value and
   * indicators are set directly.
   */
  public final void hash(TElKMIPCryptographicParameters parameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPHashRequest at this index.
    int i = FMessage.addBatchItem(39/*Hash*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    // With a null parameters argument the item keeps the parameters object it was created with.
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
   * Split-key creation. Object type, part count, threshold and method are written unconditionally
   * with no check that the threshold fits the part count; the template is assigned only when
   * given, and the identifier and prime field size are set directly.
   */
  public final void createSplitKey(int ObjectType, int SplitKeyParts, int SplitKeyThreshold, int SplitKeyMethod, TElKMIPTemplateAttribute TemplateAttribute, String uniqueIdentifier, byte[] primeFieldSize, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPCreateSplitKeyRequest at this index.
    int i = FMessage.addBatchItem(40/*Create Split key*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setObjectType(ObjectType);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setSplitKeyParts(SplitKeyParts);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setSplitKeyThreshold(SplitKeyThreshold);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setSplitKeyMethod(SplitKeyMethod);
    if (TemplateAttribute != null)
      ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).getTemplateAttribute().assign(TemplateAttribute);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(i)).setPrimeFieldSize(primeFieldSize);
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    // An incomplete split-key item is removed before the exception.
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

  /**
   * Join of split-key parts named by identifier; identifiers are added in array order.
   */
  public final void joinSplitKey(int ObjectType, String[] UniqueIdentifiers, TElKMIPMessageExtension messageExtension) {

    // The casts below expect a TElKMIPJoinSplitKeyRequest at this index; both joinSplitKey
    // overloads use the same code.
    int i = FMessage.addBatchItem(41/*Join Split key*/);
    FMessage.getBatchItem(i).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
    ((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(i)).setObjectType(ObjectType);
    // lastIndex is -1 for a null array, so the loop below does not run; for an empty array length
    // minus 1 is also -1.
    int lastIndex = UniqueIdentifiers != null ? UniqueIdentifiers.length - 1 : -1;
    // With three identifiers lastIndex is 2 and j takes 0, 1 and 2.
    for (int j = 0; j <= lastIndex; j++) {
      ((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(i)).addUniqueIdentifier(UniqueIdentifiers[j]);
    }
    if (messageExtension != null)
      FMessage.getBatchItem(i).setMessageExtension(messageExtension);
    // Rollback removes the join item together with any identifiers already added.
    if (!FMessage.getBatchItem(i).isSet()) {
      FMessage.removeBatchItem(i);
      throw new EElKMIPError("Required parameters are not specified");
    }

    
  }

    /**
     * Join with a secret data type and an optional template in addition to the identifiers. The
     * data type is written unconditionally after the identifiers; the template is assigned only
     * when non-null.
     */
    public final void joinSplitKey(int objectType, String[] uniqueIdentifiers, int secretDataType, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) {
        int batchItemIndex = FMessage.addBatchItem(41);
        // item is used only for the ID; the later steps fetch the batch item again by its index.
        TElKMIPRequestBatchItem item = FMessage.getBatchItem(batchItemIndex);
        item.setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
        ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).setObjectType(objectType);
        // A null array counts as length 0, so no identifiers are added.
        int arrayLength = uniqueIdentifiers != null ? uniqueIdentifiers.length : 0;
        // With two identifiers the loop adds elements 0 and 1.
        for (int i = 0; i < arrayLength; i++) {
            ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).addUniqueIdentifier(uniqueIdentifiers[i]);
        }
        ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).setSecretDataType(secretDataType);
        if (attribute != null) {
            ((TElKMIPJoinSplitKeyRequest)(FMessage.getBatchItem(batchItemIndex))).getTemplateAttribute().assign(attribute);
        }
        if (extension != null) {
            FMessage.getBatchItem(batchItemIndex).setMessageExtension(extension);
        }
        // isSet judges the whole item, including the data type and any template.
        if (!(FMessage.getBatchItem(batchItemIndex).isSet())) {
            FMessage.removeBatchItem(batchItemIndex);
            throw new EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Hands out the request as a separate message filled from FMessage by assign; the caller holds
     * the only reference to it. FMessage is not cleared here, so its items remain until
     * initRequest runs, and builder calls after this point change FMessage, not the returned
     * message.
     */
    public final TElKMIPRequestMessage completeRequest() {
        TElKMIPRequestMessage message = new TElKMIPRequestMessage();
        message.assign(FMessage);
        return message;
    }

    /**
     * Turns a response message into stored response objects and event calls. Previous responses
     * are freed first; then, for each batch item in order, a new response object is created by the
     * factory, filled from the incoming item and stored, and the matching completion event is
     * raised. An unknown item type that no parsing-error handler marks as handled ends the loop
     * early. Any exception is logged when a dumper is active and rethrown.
     */
    public final void processResponse(TElKMIPResponseMessage message) {
        // Receives the handled flag from the parsing-error handler; it is reset to false before
        // each handler call.
        TSBBoolean tsbb = new TSBBoolean();
        // Runs before anything is stored, so references returned by getResponse from an earlier
        // call are freed at this point.
        clearResponses();
        // A new factory per call, released in the finally block whatever the outcome.
        TElKMIPBatchItemFactory factory = new TElKMIPBatchItemFactory();
        try {
            // A response with zero batch items leaves FResponses empty and raises no events.
            int arrayLength = message.getBatchCount();
            for (int i = 0; i < arrayLength; i++) {
                // The factory builds a new response object for the item's operation and result
                // status; add_2 returns its index, getResponses fetches it back, and assign fills
                // it from the incoming item. FResponses therefore holds objects created here
                // rather than the message's own items.
                getResponses(FResponses.add_2(factory.createResponseInstance(message.getBatchItem(i).getOperation(),
                        message.getBatchItem(i).getResultStatus(), true))).assign(message.getBatchItem(i));
                // Handlers receive the incoming message's item, not the object just stored in
                // FResponses; the instanceof chain is tested in order and the first match decides
                // the handler.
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
                    // Reached for an item of none of the listed types; that item has already been
                    // stored in FResponses above.
                    doMessageParsingError("Unknown Operation", tsbb);
                    // If no handler set handled to true, the method returns here, so later batch
                    // items are neither stored nor dispatched; the finally block still releases
                    // the factory.
                    if (TSBBoolean.not(tsbb)) {
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // Logging happens only when a dumper exists and its level ordinal is non-zero;
            // responses stored before the failure stay in FResponses.
            if (SBDumper.Dumper != null){
                if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0){
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPClient", "SBKMIPClient", "TElKMIPClient", "ProcessResponse", ex.getMessage());
                }
            }
            // The original exception is rethrown unchanged after logging.
            throw ex;
        } finally {
            // The factory is released through the same array-slot form of freeAndNil used in
            // Destroy, on normal completion, early return and exception alike.
            Object[] freeArgs = new Object[] {
                factory
            };
            SBUtils.freeAndNil(freeArgs);
            factory = (TElKMIPBatchItemFactory)(freeArgs[0]);
        }
    }

    /**
     * Checks a response against the request it answers before handing it on. The batch counts must
     * be equal, and every request item must find a response item with the same ID whose operation
     * matches, except for poll items. The search is order-independent: request IDs A, B against
     * response IDs B, A pass. Any mismatch throws EElKMIPError before any response is stored.
     */
    public final void processResponse(TElKMIPRequestMessage request, TElKMIPResponseMessage response) {
        // search for original request
        int i, j;
        // Set per request item; stays false if no response item carries the same ID.
        boolean found;

        // Unequal counts are rejected at once, before any ID comparison.
        if (response.getBatchCount() != request.getBatchCount()) {
            throw new EElKMIPError("Invalid Message");
        }

        // Every request item is searched against the whole response, giving a quadratic number of
        // ID comparisons in the batch size.
        for (i = 0; i <= request.getBatchCount() - 1; ++i) {
            found = false;
            for (j = 0; j <= response.getBatchCount() - 1; ++j) {
                // IDs are compared by content with compareContent, so two byte arrays with the
                // same bytes match.
                if (SBBufferUtils.compareContent(request.getBatchItem(i).getUniqueID(), response.getBatchItem(j).getUniqueID())) {
                    // a request with operation 26 may be answered with a different operation
                    if ((response.getBatchItem(j).getOperation() != request.getBatchItem(i).getOperation()) && (request.getBatchItem(i).getOperation() != 26)) {
                        throw new EElKMIPError("Invalid Message");
                    }
                    found = true;
                    // Only the first response item with a matching ID is examined; the search for
                    // this request item stops here.
                    break;
                }
            }
            // A request item with no ID match rejects the whole response.
            if (!found) {
                throw new EElKMIPError("Invalid Message");
            }
        }
        // Reached only after every request item has matched, so a rejected response leaves
        // FResponses as it was.
        processResponse(response);
    }

    /**
     * Returns null for an index at or beyond the stored count instead of calling getItem with it.
     */
    protected final TElKMIPResponseBatchItem getResponses(int index) {
        return (FResponses.getCount() <= index) ? null : (TElKMIPResponseBatchItem)FResponses.getItem(index);
    }

    /**
     * Public read access to the stored response objects; the objects remain owned by the client
     * and are freed by the next processResponse or by Destroy.
     */
    public final TElKMIPResponseBatchItem getResponse(int index) {
        return getResponses(index);
    }

    /**
     * Frees every stored response object with Free and then empties the list, so the list never
     * holds freed entries after this returns.
     */
    protected final void clearResponses() {
        int i;

        // With an empty list the bound is -1 and the loop does not run.
        for (i = 0; i <= FResponses.getCount() - 1; ++i) {
            ((TObject) FResponses.getItem(i)).Free();
        }
        // Emptying the list after the frees keeps getResponses from handing out released objects.
        FResponses.clear();
    }

    /**
     * Raised for items of type TElKMIPMessageFailedResponse, which the dispatch chain in
     * processResponse tests first; does nothing when no handler is assigned.
     */
    protected final void doMessageFailed(TElKMIPMessageFailedResponse response) {
        if (FOnMessageFailed.method.code != null) {
            FOnMessageFailed.invoke(this, response);
        }
    }

    /**
     * Invokes the create-completed event with this client as sender and the incoming response
     * item, if a handler is set.
     */
    protected final void doCreateObjectCompleted(TElKMIPCreateResponse response) {
        if (FOnCreateObjectCompleted.method.code != null) {
            FOnCreateObjectCompleted.invoke(this, response);
        }
    }

    /**
     * Key-pair completion: same invoke-if-assigned pattern, passing the
     * TElKMIPCreateKeyPairResponse from the incoming message.
     */
    protected final void doCreateKeyPairCompleted(TElKMIPCreateKeyPairResponse response) {
        if (FOnCreateKeyPairCompleted.method.code != null) {
            FOnCreateKeyPairCompleted.invoke(this, response);
        }
    }

    /**
     * Register completion, raised only when the handler's method.code is set.
     */
    protected final void doRegisterObjectCompleted(TElKMIPRegisterResponse response) {
        if (FOnRegisterObjectCompleted.method.code != null) {
            FOnRegisterObjectCompleted.invoke(this, response);
        }
    }

    /**
     * Rekey completion; the response passed is the incoming message's item, not the copy kept in
     * FResponses.
     */
    protected final void doRekeyCompleted(TElKMIPRekeyResponse response) {
        if (FOnRekeyCompleted.method.code != null) {
            FOnRekeyCompleted.invoke(this, response);
        }
    }

    /**
     * Key-pair rekey completion, following the same null-handler test.
     */
    protected final void doRekeyKeyPairCompleted(TElKMIPRekeyKeyPairResponse response) {
        if (FOnRekeyKeyPairCompleted.method.code != null) {
            FOnRekeyKeyPairCompleted.invoke(this, response);
        }
    }

    /**
     * Derive-key completion: one event call per derive-key response item in the batch.
     */
    protected final void doDeriveKeyCompleted(TElKMIPDeriveKeyResponse response) {
        if (FOnDeriveKeyCompleted.method.code != null) {
            FOnDeriveKeyCompleted.invoke(this, response);
        }
    }

    /**
     * Certify completion, raised per matching item.
     */
    protected final void doCertifyCompleted(TElKMIPCertifyResponse response) {
        if (FOnCertifyCompleted.method.code != null) {
            FOnCertifyCompleted.invoke(this, response);
        }
    }

    /**
     * Re-certify completion, raised per matching item with this client as sender.
     */
    protected final void doReCertifyCompleted(TElKMIPReCertifyResponse response) {
        if (FOnReCertifyCompleted.method.code != null) {
            FOnReCertifyCompleted.invoke(this, response);
        }
    }

    /**
     * Locate completion; the handler receives the response item as it arrived in the message.
     */
    protected final void doLocateCompleted(TElKMIPLocateResponse response) {
        if (FOnLocateCompleted.method.code != null) {
            FOnLocateCompleted.invoke(this, response);
        }
    }

    /**
     * Check completion, skipped when no handler is assigned.
     */
    protected final void doCheckCompleted(TElKMIPCheckResponse response) {
        if (FOnCheckCompleted.method.code != null) {
            FOnCheckCompleted.invoke(this, response);
        }
    }

    /**
     * Get completion, one call per get response item.
     */
    protected final void doGetObjectCompleted(TElKMIPGetResponse response) {
        if (FOnGetObjectCompleted.method.code != null) {
            FOnGetObjectCompleted.invoke(this, response);
        }
    }

    /**
     * Get-attributes completion.
     */
    protected final void doGetAttributesCompleted(TElKMIPGetAttributesResponse response) {
        if (FOnGetAttributesCompleted.method.code != null) {
            FOnGetAttributesCompleted.invoke(this, response);
        }
    }

    /**
     * Get-attribute-list completion.
     */
    protected final void doGetAttributeListCompleted(TElKMIPGetAttributeListResponse response) {
        if (FOnGetAttributeListCompleted.method.code != null) {
            FOnGetAttributeListCompleted.invoke(this, response);
        }
    }

    /**
     * Add-attribute completion.
     */
    protected final void doAddAttributeCompleted(TElKMIPAddAttributeResponse response) {
        if (FOnAddAttributeCompleted.method.code != null) {
            FOnAddAttributeCompleted.invoke(this, response);
        }
    }

    /**
     * Modify-attribute completion.
     */
    protected final void doModifyAttributeCompleted(TElKMIPModifyAttributeResponse response) {
        if (FOnModifyAttributeCompleted.method.code != null) {
            FOnModifyAttributeCompleted.invoke(this, response);
        }
    }

    /**
     * Delete-attribute completion.
     */
    protected final void doDeleteAttributeCompleted(TElKMIPDeleteAttributeResponse response) {
        if (FOnDeleteAttributeCompleted.method.code != null) {
            FOnDeleteAttributeCompleted.invoke(this, response);
        }
    }

    /**
     * Lease completion.
     */
    protected final void doObtainLeaseCompleted(TElKMIPObtainLeaseResponse response) {
        if (FOnObtainLeaseCompleted.method.code != null) {
            FOnObtainLeaseCompleted.invoke(this, response);
        }
    }

    /**
     * Usage-allocation completion.
     */
    protected final void doGetUsageAllocationCompleted(TElKMIPGetUsageAllocationResponse response) {
        if (FOnGetUsageAllocationCompleted.method.code != null) {
            FOnGetUsageAllocationCompleted.invoke(this, response);
        }
    }

    /**
     * Activation completion, raised per activate response item in the batch.
     */
    protected final void doActivateObjectCompleted(TElKMIPActivateResponse response) {
        if (FOnActivateObjectCompleted.method.code != null) {
            FOnActivateObjectCompleted.invoke(this, response);
        }
    }

	/**
	 * KMIP protocol client.
	 */
	protected final void doRevokeObjectCompleted(TElKMIPRevokeResponse
			revokeResponse) {
		// Revocation completion is raised only when the handler's method.code is set.
		if (FOnRevokeObjectCompleted.method.code != null) {
			FOnRevokeObjectCompleted.invoke(this, revokeResponse);
		}
	}

	protected final void doDestroyObjectCompleted(TElKMIPDestroyResponse
			destroyResponse) {
		// Destroy completion, same invoke-if-assigned pattern.
		if (FOnDestroyObjectCompleted.method.code != null) {
			FOnDestroyObjectCompleted.invoke(this, destroyResponse);
		}
	}

	protected final void doArchiveObjectCompleted(TElKMIPArchiveResponse
			archiveResponse) {
		// Archive completion, same pattern.
		if (FOnArchiveObjectCompleted.method.code != null) {
			FOnArchiveObjectCompleted.invoke(this, archiveResponse);
		}
	}

	protected final void doRecoverObjectCompleted(TElKMIPRecoverResponse
			recoverResponse) {
		// Recover completion, same pattern.
		if (FOnRecoverObjectCompleted.method.code != null) {
			FOnRecoverObjectCompleted.invoke(this, recoverResponse);
		}
	}

	/**
	 * Validate completion; the handler gets the incoming validate response item.
	 */
	protected final void doValidateCompleted(TElKMIPValidateResponse
			validateResponse) {
		if (FOnValidateCompleted.method.code != null) {
			FOnValidateCompleted.invoke(this, validateResponse);
		}
	}

	/**
	 * Query completion.
	 */
	protected final void doQueryCompleted(TElKMIPQueryResponse queryResponse) {
		if (FOnQueryCompleted.method.code != null) {
			FOnQueryCompleted.invoke(this, queryResponse);
		}
	}

	/**
	 * Version-discovery completion.
	 */
	protected final void doDiscoverVersionsCompleted(
			TElKMIPDiscoverVersionsResponse discoverVersionsResponse) {
		if (FOnDiscoverVersionsCompleted.method.code != null) {
			FOnDiscoverVersionsCompleted.invoke(this, discoverVersionsResponse);
		}
	}

	/**
	 * Cancel completion.
	 */
	protected final void doCancelCompleted(TElKMIPCancelResponse
			cancelResponse) {
		if (FOnCancelCompleted.method.code != null) {
			FOnCancelCompleted.invoke(this, cancelResponse);
		}
	}

	/**
	 * Encrypt completion, one call per encrypt response item.
	 */
	protected final void doEncryptCompleted(TElKMIPEncryptResponse
			encryptResponse) {
		if (FOnEncryptCompleted.method.code != null) {
			FOnEncryptCompleted.invoke(this, encryptResponse);
		}
	}

	/**
	 * Decrypt completion.
	 */
	protected final void doDecryptCompleted(TElKMIPDecryptResponse
			decryptResponse) {
		if (FOnDecryptCompleted.method.code != null) {
			FOnDecryptCompleted.invoke(this, decryptResponse);
		}
	}

	/**
	 * Sign completion.
	 */
	protected final void doSignCompleted(TElKMIPSignResponse signResponse) {
		if (FOnSignCompleted.method.code != null) {
			FOnSignCompleted.invoke(this, signResponse);
		}
	}

	/**
	 * Signature-verify completion.
	 */
	protected final void doSignatureVerifyCompleted(
			TElKMIPSignatureVerifyResponse signatureVerifyResponse) {
		if (FOnSignatureVerifyCompleted.method.code != null) {
			FOnSignatureVerifyCompleted.invoke(this, signatureVerifyResponse);
		}
	}

	/**
	 * MAC completion.
	 */
	protected final void doMACCompleted(TElKMIPMACResponse macResponse) {
		if (FOnMACCompleted.method.code != null) {
			FOnMACCompleted.invoke(this, macResponse);
		}
	}

	/**
	 * MAC-verify completion.
	 */
	protected final void doMACVerifyCompleted(TElKMIPMACVerifyResponse
			macVerifyResponse) {
		if (FOnMACVerifyCompleted.method.code != null) {
			FOnMACVerifyCompleted.invoke(this, macVerifyResponse);
		}
	}

	/**
	 * Random-data completion.
	 */
	protected final void doRNGRetrieveCompleted(TElKMIPRNGRetrieveResponse
			rngRetrieveResponse) {
		if (FOnRNGRetrieveCompleted.method.code != null) {
			FOnRNGRetrieveCompleted.invoke(this, rngRetrieveResponse);
		}
	}

	/**
	 * Seed completion.
	 */
	protected final void doRNGSeedCompleted(TElKMIPRNGSeedResponse
			rngSeedResponse) {
		if (FOnRNGSeedCompleted.method.code != null) {
			FOnRNGSeedCompleted.invoke(this, rngSeedResponse);
		}
	}

	/**
	 * Hash completion.
	 */
	protected final void doHashCompleted(TElKMIPHashResponse hashResponse) {
		if (FOnHashCompleted.method.code != null) {
			FOnHashCompleted.invoke(this, hashResponse);
		}
	}

	/**
	 * Split-key creation completion.
	 */
	protected final void doCreateSplitKeyCompleted(
			TElKMIPCreateSplitKeyResponse createSplitKeyResponse) {
		if (FOnCreateSplitKeyCompleted.method.code != null) {
			FOnCreateSplitKeyCompleted.invoke(this, createSplitKeyResponse);
		}
	}

	/**
	 * Split-key join completion.
	 */
	protected final void doJoinSplitKeyCompleted(
			TElKMIPJoinSplitKeyResponse joinSplitKeyResponse) {
		if (FOnJoinSplitKeyCompleted.method.code != null) {
			FOnJoinSplitKeyCompleted.invoke(this, joinSplitKeyResponse);
		}
	}

	/**
	 * Raised with a TElKMIPMessageFailedResponse through the FOnMessageError event, separate from
	 * FOnMessageFailed.
	 */
	protected final void doMessageError(TElKMIPMessageFailedResponse
			messageFailedResponse) {
		if (FOnMessageError.method.code != null) {
			FOnMessageError.invoke(this, messageFailedResponse);
		}
	}

	/**
	 * Reports an unrecognised item to the parsing-error handler. handled is set to false before
	 * the handler runs, so if no handler is assigned, or the handler leaves it alone,
	 * processResponse sees false and stops the batch.
	 */
	protected final void doMessageParsingError(String message, TSBBoolean
			handled) {
		// handled defaults to false before the handler gets a chance to set it
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		// The handler receives this client, the message text and the same TSBBoolean object the
		// caller will read afterwards.
		if (FOnParsingError.method.code != null) {
			FOnParsingError.invoke(this, message, handled);
		}
	}

	/**
	 * Empty; its only caller is the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Returns a new event filled from the stored one by fpcDeepCopy, so changes made to the
	 * returned object do not alter the registered handler; use setOnActivateObjectCompleted to
	 * change it.
	 */
	public TSBKMIPActivateObjectCompletedEvent
			getOnActivateObjectCompleted() {
		final TSBKMIPActivateObjectCompletedEvent $result =
				new TSBKMIPActivateObjectCompletedEvent();
		(FOnActivateObjectCompleted).fpcDeepCopy($result);
		return $result;
	}

	/**
	 * Copy-out getter: the result is a fresh event, not the field itself.
	 */
	public TSBKMIPAddAttributeCompletedEvent getOnAddAttributeCompleted() {
		final TSBKMIPAddAttributeCompletedEvent $result =
				new TSBKMIPAddAttributeCompletedEvent();
		(FOnAddAttributeCompleted).fpcDeepCopy($result);
		return $result;
	}

	/**
	 * Copy-out getter for the archive event, built the same way.
	 */
	public TSBKMIPArchiveObjectCompletedEvent getOnArchiveObjectCompleted() {
		final TSBKMIPArchiveObjectCompletedEvent $result =
				new TSBKMIPArchiveObjectCompletedEvent();
		(FOnArchiveObjectCompleted).fpcDeepCopy($result);
		return $result;
	}

	/**
	 * Copy-out getter for the cancel event.
	 */
	public TSBKMIPCancelCompletedEvent getOnCancelCompleted() {
		final TSBKMIPCancelCompletedEvent $result =
				new TSBKMIPCancelCompletedEvent();
		(FOnCancelCompleted).fpcDeepCopy($result);
		return $result;
	}

	/**
	 * Copy-out getter for the certify event.
	 */
	public TSBKMIPCertifyCompletedEvent getOnCertifyCompleted() {
		final TSBKMIPCertifyCompletedEvent $result =
				new TSBKMIPCertifyCompletedEvent();
		(FOnCertifyCompleted).fpcDeepCopy($result);
		return $result;
	}

	/**
	 * Copy-out getter for the check event.
	 */
	public TSBKMIPCheckCompletedEvent getOnCheckCompleted() {
		final TSBKMIPCheckCompletedEvent $result =
				new TSBKMIPCheckCompletedEvent();
		(FOnCheckCompleted).fpcDeepCopy($result);
		return $result;
	}

	/**
	 * Copy-out getter for the key-pair event; the field keeps its own object.
	 */
	public TSBKMIPCreateKeyPairCompletedEvent getOnCreateKeyPairCompleted() {
		final TSBKMIPCreateKeyPairCompletedEvent $result =
				new TSBKMIPCreateKeyPairCompletedEvent();
		(FOnCreateKeyPairCompleted).fpcDeepCopy($result);
		return $result;
	}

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
  public TSBKMIPCreateObjectCompletedEvent getOnCreateObjectCompleted()
  {
    // A new event object is created on each call, so two calls return two separate objects.
    TSBKMIPCreateObjectCompletedEvent result = new TSBKMIPCreateObjectCompletedEvent();
    // fpcDeepCopy writes the stored event into result; the stored event is only read.
    FOnCreateObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPCreateSplitKeyCompletedEvent getOnCreateSplitKeyCompleted()
  {
    // Same copy-out pattern for the split-key creation event.
    TSBKMIPCreateSplitKeyCompletedEvent result = new TSBKMIPCreateSplitKeyCompletedEvent();
    FOnCreateSplitKeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDecryptCompletedEvent getOnDecryptCompleted()
  {
    // Copy-out for the decrypt event.
    TSBKMIPDecryptCompletedEvent result = new TSBKMIPDecryptCompletedEvent();
    FOnDecryptCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDeleteAttributeCompletedEvent getOnDeleteAttributeCompleted()
  {
    // Copy-out for the delete-attribute event.
    TSBKMIPDeleteAttributeCompletedEvent result = new TSBKMIPDeleteAttributeCompletedEvent();
    FOnDeleteAttributeCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDeriveKeyCompletedEvent getOnDeriveKeyCompleted()
  {
    // Copy-out for the derive-key event.
    TSBKMIPDeriveKeyCompletedEvent result = new TSBKMIPDeriveKeyCompletedEvent();
    FOnDeriveKeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDestroyObjectCompletedEvent getOnDestroyObjectCompleted()
  {
    // Copy-out for the destroy event.
    TSBKMIPDestroyObjectCompletedEvent result = new TSBKMIPDestroyObjectCompletedEvent();
    FOnDestroyObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPDiscoverVersionsCompletedEvent getOnDiscoverVersionsCompleted()
  {
    // Copy-out for the version-discovery event.
    TSBKMIPDiscoverVersionsCompletedEvent result = new TSBKMIPDiscoverVersionsCompletedEvent();
    FOnDiscoverVersionsCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPEncryptCompletedEvent getOnEncryptCompleted()
  {
    // Copy-out for the encrypt event.
    TSBKMIPEncryptCompletedEvent result = new TSBKMIPEncryptCompletedEvent();
    FOnEncryptCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetAttributeListCompletedEvent getOnGetAttributeListCompleted()
  {
    // Copy-out for the attribute-list event.
    TSBKMIPGetAttributeListCompletedEvent result = new TSBKMIPGetAttributeListCompletedEvent();
    FOnGetAttributeListCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetAttributesCompletedEvent getOnGetAttributesCompleted()
  {
    // Copy-out for the get-attributes event.
    TSBKMIPGetAttributesCompletedEvent result = new TSBKMIPGetAttributesCompletedEvent();
    FOnGetAttributesCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetObjectCompletedEvent getOnGetObjectCompleted()
  {
    // Copy-out for the get event.
    TSBKMIPGetObjectCompletedEvent result = new TSBKMIPGetObjectCompletedEvent();
    FOnGetObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPGetUsageAllocationCompletedEvent getOnGetUsageAllocationCompleted()
  {
    // Copy-out for the usage-allocation event.
    TSBKMIPGetUsageAllocationCompletedEvent result = new TSBKMIPGetUsageAllocationCompletedEvent();
    FOnGetUsageAllocationCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPHashCompletedEvent getOnHashCompleted()
  {
    // Copy-out for the hash event.
    TSBKMIPHashCompletedEvent result = new TSBKMIPHashCompletedEvent();
    FOnHashCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPJoinSplitKeyCompletedEvent getOnJoinSplitKeyCompleted()
  {
    // Copy-out for the split-key join event.
    TSBKMIPJoinSplitKeyCompletedEvent result = new TSBKMIPJoinSplitKeyCompletedEvent();
    FOnJoinSplitKeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPLocateCompletedEvent getOnLocateCompleted()
  {
    // Copy-out for the locate event.
    TSBKMIPLocateCompletedEvent result = new TSBKMIPLocateCompletedEvent();
    FOnLocateCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMACCompletedEvent getOnMACCompleted()
  {
    // Copy-out for the MAC event.
    TSBKMIPMACCompletedEvent result = new TSBKMIPMACCompletedEvent();
    FOnMACCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMACVerifyCompletedEvent getOnMACVerifyCompleted()
  {
    // Copy-out for the MAC-verify event.
    TSBKMIPMACVerifyCompletedEvent result = new TSBKMIPMACVerifyCompletedEvent();
    FOnMACVerifyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMessageErrorEvent getOnMessageError()
  {
    // Copy-out for the event raised by doMessageError.
    TSBKMIPMessageErrorEvent result = new TSBKMIPMessageErrorEvent();
    FOnMessageError.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPMessageFailedEvent getOnMessageFailed()
  {
    // Copy-out for the event raised by doMessageFailed.
    TSBKMIPMessageFailedEvent result = new TSBKMIPMessageFailedEvent();
    FOnMessageFailed.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPModifyAttributeCompletedEvent getOnModifyAttributeCompleted()
  {
    // Copy-out for the modify-attribute event.
    TSBKMIPModifyAttributeCompletedEvent result = new TSBKMIPModifyAttributeCompletedEvent();
    FOnModifyAttributeCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPObtainLeaseCompletedEvent getOnObtainLeaseCompleted()
  {
    // Copy-out for the lease event.
    TSBKMIPObtainLeaseCompletedEvent result = new TSBKMIPObtainLeaseCompletedEvent();
    FOnObtainLeaseCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPQueryCompletedEvent getOnQueryCompleted()
  {
    // Copy-out for the query event.
    TSBKMIPQueryCompletedEvent result = new TSBKMIPQueryCompletedEvent();
    FOnQueryCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRNGRetrieveCompletedEvent getOnRNGRetrieveCompleted()
  {
    // Copy-out for the random-data event.
    TSBKMIPRNGRetrieveCompletedEvent result = new TSBKMIPRNGRetrieveCompletedEvent();
    FOnRNGRetrieveCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRNGSeedCompletedEvent getOnRNGSeedCompleted()
  {
    // Copy-out for the seed event.
    TSBKMIPRNGSeedCompletedEvent result = new TSBKMIPRNGSeedCompletedEvent();
    FOnRNGSeedCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPReCertifyCompletedEvent getOnReCertifyCompleted()
  {
    // Copy-out for the re-certify event.
    TSBKMIPReCertifyCompletedEvent result = new TSBKMIPReCertifyCompletedEvent();
    FOnReCertifyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRecoverObjectCompletedEvent getOnRecoverObjectCompleted()
  {
    // Copy-out for the recover event.
    TSBKMIPRecoverObjectCompletedEvent result = new TSBKMIPRecoverObjectCompletedEvent();
    FOnRecoverObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRegisterObjectCompletedEvent getOnRegisterObjectCompleted()
  {
    // Copy-out for the register event.
    TSBKMIPRegisterObjectCompletedEvent result = new TSBKMIPRegisterObjectCompletedEvent();
    FOnRegisterObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRekeyCompletedEvent getOnRekeyCompleted()
  {
    // Copy-out for the rekey event.
    TSBKMIPRekeyCompletedEvent result = new TSBKMIPRekeyCompletedEvent();
    FOnRekeyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRekeyKeyPairCompletedEvent getOnRekeyKeyPairCompleted()
  {
    // Copy-out for the key-pair rekey event.
    TSBKMIPRekeyKeyPairCompletedEvent result = new TSBKMIPRekeyKeyPairCompletedEvent();
    FOnRekeyKeyPairCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPRevokeObjectCompletedEvent getOnRevokeObjectCompleted()
  {
    // Copy-out for the revoke event.
    TSBKMIPRevokeObjectCompletedEvent result = new TSBKMIPRevokeObjectCompletedEvent();
    FOnRevokeObjectCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPSignCompletedEvent getOnSignCompleted()
  {
    // Copy-out for the sign event.
    TSBKMIPSignCompletedEvent result = new TSBKMIPSignCompletedEvent();
    FOnSignCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPSignatureVerifyCompletedEvent getOnSignatureVerifyCompleted()
  {
    // Copy-out for the signature-verify event.
    TSBKMIPSignatureVerifyCompletedEvent result = new TSBKMIPSignatureVerifyCompletedEvent();
    FOnSignatureVerifyCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBKMIPValidateCompletedEvent getOnValidateCompleted()
  {
    // Copy-out for the validate event.
    TSBKMIPValidateCompletedEvent result = new TSBKMIPValidateCompletedEvent();
    FOnValidateCompleted.fpcDeepCopy(result);
    return result;
  }

  /**
   * Writes value's contents into the existing field object with fpcDeepCopy instead of replacing
   * the field, so the event object created at construction stays in place; value must not be null,
   * since fpcDeepCopy is called on it.
   */
  public void setOnActivateObjectCompleted(TSBKMIPActivateObjectCompletedEvent value)
  {
    // Later changes to value do not reach the stored event; call the setter again to change the
    // handler.
    value.fpcDeepCopy(FOnActivateObjectCompleted);
  }

  /**
   * Same copy-in pattern for the add-attribute event.
   */
  public void setOnAddAttributeCompleted(TSBKMIPAddAttributeCompletedEvent value)
  {
    value.fpcDeepCopy(FOnAddAttributeCompleted);
  }

  /**
   * Copy-in for the archive event.
   */
  public void setOnArchiveObjectCompleted(TSBKMIPArchiveObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnArchiveObjectCompleted);
  }

  /**
   * Copy-in for the cancel event.
   */
  public void setOnCancelCompleted(TSBKMIPCancelCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCancelCompleted);
  }

  /**
   * Copy-in for the certify event.
   */
  public void setOnCertifyCompleted(TSBKMIPCertifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCertifyCompleted);
  }

  /**
   * Copy-in for the check event.
   */
  public void setOnCheckCompleted(TSBKMIPCheckCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCheckCompleted);
  }

  /**
   * Copy-in for the key-pair event.
   */
  public void setOnCreateKeyPairCompleted(TSBKMIPCreateKeyPairCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCreateKeyPairCompleted);
  }

  /**
   * Copy-in for the create event.
   */
  public void setOnCreateObjectCompleted(TSBKMIPCreateObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCreateObjectCompleted);
  }

  /**
   * Copy-in for the split-key creation event.
   */
  public void setOnCreateSplitKeyCompleted(TSBKMIPCreateSplitKeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnCreateSplitKeyCompleted);
  }

  /**
   * Copy-in for the decrypt event.
   */
  public void setOnDecryptCompleted(TSBKMIPDecryptCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDecryptCompleted);
  }

  /**
   * Copy-in for the delete-attribute event.
   */
  public void setOnDeleteAttributeCompleted(TSBKMIPDeleteAttributeCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDeleteAttributeCompleted);
  }

  /**
   * Copy-in for the derive-key event.
   */
  public void setOnDeriveKeyCompleted(TSBKMIPDeriveKeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDeriveKeyCompleted);
  }

  /**
   * Copy-in for the destroy event.
   */
  public void setOnDestroyObjectCompleted(TSBKMIPDestroyObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDestroyObjectCompleted);
  }

  /**
   * Copy-in for the version-discovery event.
   */
  public void setOnDiscoverVersionsCompleted(TSBKMIPDiscoverVersionsCompletedEvent value)
  {
    value.fpcDeepCopy(FOnDiscoverVersionsCompleted);
  }

  /**
   * Copy-in for the encrypt event.
   */
  public void setOnEncryptCompleted(TSBKMIPEncryptCompletedEvent value)
  {
    value.fpcDeepCopy(FOnEncryptCompleted);
  }

  /**
   * Copy-in for the attribute-list event.
   */
  public void setOnGetAttributeListCompleted(TSBKMIPGetAttributeListCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetAttributeListCompleted);
  }

  /**
   * Copy-in for the get-attributes event.
   */
  public void setOnGetAttributesCompleted(TSBKMIPGetAttributesCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetAttributesCompleted);
  }

  /**
   * Copy-in for the get event.
   */
  public void setOnGetObjectCompleted(TSBKMIPGetObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetObjectCompleted);
  }

  /**
   * Copy-in for the usage-allocation event.
   */
  public void setOnGetUsageAllocationCompleted(TSBKMIPGetUsageAllocationCompletedEvent value)
  {
    value.fpcDeepCopy(FOnGetUsageAllocationCompleted);
  }

  /**
   * Copy-in for the hash event.
   */
  public void setOnHashCompleted(TSBKMIPHashCompletedEvent value)
  {
    value.fpcDeepCopy(FOnHashCompleted);
  }

  /**
   * Copy-in for the split-key join event.
   */
  public void setOnJoinSplitKeyCompleted(TSBKMIPJoinSplitKeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnJoinSplitKeyCompleted);
  }

  /**
   * Copy-in for the locate event.
   */
  public void setOnLocateCompleted(TSBKMIPLocateCompletedEvent value)
  {
    value.fpcDeepCopy(FOnLocateCompleted);
  }

  /**
   * Copy-in for the MAC event.
   */
  public void setOnMACCompleted(TSBKMIPMACCompletedEvent value)
  {
    value.fpcDeepCopy(FOnMACCompleted);
  }

  /**
   * Copy-in for the MAC-verify event.
   */
  public void setOnMACVerifyCompleted(TSBKMIPMACVerifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnMACVerifyCompleted);
  }

  /**
   * Copy-in for the event read by doMessageError.
   */
  public void setOnMessageError(TSBKMIPMessageErrorEvent value)
  {
    value.fpcDeepCopy(FOnMessageError);
  }

  /**
   * Copy-in for the event read by doMessageFailed.
   */
  public void setOnMessageFailed(TSBKMIPMessageFailedEvent value)
  {
    value.fpcDeepCopy(FOnMessageFailed);
  }

  /**
   * Copy-in for the modify-attribute event.
   */
  public void setOnModifyAttributeCompleted(TSBKMIPModifyAttributeCompletedEvent value)
  {
    value.fpcDeepCopy(FOnModifyAttributeCompleted);
  }

  /**
   * Copy-in for the lease event.
   */
  public void setOnObtainLeaseCompleted(TSBKMIPObtainLeaseCompletedEvent value)
  {
    value.fpcDeepCopy(FOnObtainLeaseCompleted);
  }

  /**
   * Copy-in for the query event.
   */
  public void setOnQueryCompleted(TSBKMIPQueryCompletedEvent value)
  {
    value.fpcDeepCopy(FOnQueryCompleted);
  }

  /**
   * Copy-in for the random-data event.
   */
  public void setOnRNGRetrieveCompleted(TSBKMIPRNGRetrieveCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRNGRetrieveCompleted);
  }

  /**
   * Copy-in for the seed event.
   */
  public void setOnRNGSeedCompleted(TSBKMIPRNGSeedCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRNGSeedCompleted);
  }

  /**
   * Copy-in for the re-certify event.
   */
  public void setOnReCertifyCompleted(TSBKMIPReCertifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnReCertifyCompleted);
  }

  /**
   * Copy-in for the recover event.
   */
  public void setOnRecoverObjectCompleted(TSBKMIPRecoverObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRecoverObjectCompleted);
  }

  /**
   * Copy-in for the register event.
   */
  public void setOnRegisterObjectCompleted(TSBKMIPRegisterObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRegisterObjectCompleted);
  }

  /**
   * Copy-in for the rekey event.
   */
  public void setOnRekeyCompleted(TSBKMIPRekeyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRekeyCompleted);
  }

  /**
   * Copy-in for the key-pair rekey event.
   */
  public void setOnRekeyKeyPairCompleted(TSBKMIPRekeyKeyPairCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRekeyKeyPairCompleted);
  }

  /**
   * Copy-in for the revoke event.
   */
  public void setOnRevokeObjectCompleted(TSBKMIPRevokeObjectCompletedEvent value)
  {
    value.fpcDeepCopy(FOnRevokeObjectCompleted);
  }

  /**
   * Copy-in for the sign event.
   */
  public void setOnSignCompleted(TSBKMIPSignCompletedEvent value)
  {
    value.fpcDeepCopy(FOnSignCompleted);
  }

  /**
   * Copy-in for the signature-verify event.
   */
  public void setOnSignatureVerifyCompleted(TSBKMIPSignatureVerifyCompletedEvent value)
  {
    value.fpcDeepCopy(FOnSignatureVerifyCompleted);
  }

  /**
   * Copy-in for the validate event; like the other setters it changes what the matching do* method
   * invokes from the next processResponse call on.
   */
  public void setOnValidateCompleted(TSBKMIPValidateCompletedEvent value)
  {
    value.fpcDeepCopy(FOnValidateCompleted);
  }

}
