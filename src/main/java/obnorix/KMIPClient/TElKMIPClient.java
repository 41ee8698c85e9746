package obnorix.KMIPClient;

/**
 * Builds one KMIP request message from batch items and holds the parsed responses. Each operation
 * method adds one item to FMessage and, if the item fails its isSet check, removes it again before
 * throwing.
 */
public class TElKMIPClient extends obnorix.Base.TSBBaseObject
{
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
    protected TSBKMIPMessageErrorEvent FOnMessageError = new TSBKMIPMessageErrorEvent();
    protected TSBKMIPParsingErrorEvent FOnParsingError = new TSBKMIPParsingErrorEvent();

    /**
     * One request message is reused for every call; initRequest resets it, and each operation
     * method appends one batch item to it.
     */
    protected obnorix.KMIPCommon.TElKMIPRequestMessage FMessage = new obnorix.KMIPCommon.TElKMIPRequestMessage();
    protected obnorix.Base.ArrayList FResponses = new obnorix.Base.ArrayList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes an array so it can hand back the cleared reference; the field is
        // reassigned from the array afterwards so it no longer points at the freed message.
        Object[] message = {FMessage};
        obnorix.Base.SBUtils.freeAndNil(message);
        FMessage = (obnorix.KMIPCommon.TElKMIPRequestMessage) message[0];
        // Responses are cleared before the list itself is freed, so the list's entries are
        // released while the list still exists.
        if (FResponses.getCount() > 0)
            clearResponses();
        // Same array round trip as for FMessage, so FResponses ends up holding whatever freeAndNil
        // left in the slot.
        Object[] responses = {FResponses};
        obnorix.Base.SBUtils.freeAndNil(responses);
        FResponses = (obnorix.Base.ArrayList) responses[0];
        // The base class is destroyed last, after both owned objects have been released.
        super.Destroy();
    }

    /**
     * Resets the message before setting the header, so any batch items, attestation types or
     * credentials added earlier are subject to that clear.
     */
    public final void initRequest(int major, int minor, boolean asynchronousIndicator, boolean attestationCapableIndicator, int batchErrorContinuationOption, boolean batchOrderOption)
    {
        FMessage.clear();
        FMessage.getProtocolVersion().setMajor(major);
        FMessage.getProtocolVersion().setMinor(minor);
        FMessage.setAsynchronousIndicator(asynchronousIndicator);
        FMessage.setAttestationCapableIndicator(attestationCapableIndicator);
        FMessage.setBatchErrorContinuationOption(batchErrorContinuationOption);
        FMessage.setBatchOrderOption(batchOrderOption);
    }

    /**
     * The base overload runs first because it clears the message; setting the time stamp before
     * that call would leave it open to being wiped.
     */
    public final void initRequest(int major, int minor, java.util.Date timeStamp, boolean asynchronousIndicator, boolean attestationCapableIndicator, int batchErrorContinuationOption, boolean batchOrderOption)
    {
        initRequest(major, minor, asynchronousIndicator, attestationCapableIndicator, batchErrorContinuationOption, batchOrderOption);
        FMessage.setTimeStamp(timeStamp);
    }

    public final void addAttestationType(int attestationType)
    {
        FMessage.addAttestationType(attestationType);
    }

    public final void addAuthentication(obnorix.KMIPCommon.TElKMIPCredential credential)
    {
        // add registers an entry of the credential's type and returns its index; that entry is
        // then assigned from the credential. A null credential fails with a NullPointerException
        // before anything is added.
        FMessage.getAuthentications().getItem(FMessage.getAuthentications().add(credential.getCredentialType())).assign(credential);
    }

    public final void clearAttestationTypes()
    {
        FMessage.clearAttestationTypes();
    }

    public final void clearAuthentications()
    {
        FMessage.getAuthentications().clear();
    }

    public final void createObject(int objectType, int cryptographicAlgorithm, int cryptographicUsageMask, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        // The argument selects the kind of batch item created; the casts below depend on it, so
        // changing it without changing the cast type gives a ClassCastException.
        int addBatchItem = FMessage.addBatchItem(1);
        // Each item gets a 4-byte big-endian ID from a random 32-bit value, e.g. 0x0A0B0C0D
        // becomes the bytes 0A 0B 0C 0D.
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().addCryptographicAlgorithm(cryptographicAlgorithm);
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().addCryptographicUsageMask(cryptographicUsageMask);
        // A null extension leaves the item's extension untouched rather than clearing it.
        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        // Validation happens only after every field is filled. Removing the item before throwing
        // keeps a half-built item out of the message, so a failed call leaves the batch as it was.
        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Unlike the overload above, the algorithm and usage mask come only from the supplied
     * template; with a null template the item may fail isSet and be rejected.
     */
    public final void createObject(int objectType, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(1);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        // The template is assigned into the item's own template attribute, not stored by
        // reference.
        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Algorithm and usage mask go into the common template, which applies to both keys of the
     * pair.
     */
    public final void createKeyPair(int cryptographicAlgorithm, int cryptographicUsageMask, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(2);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().addCryptographicAlgorithm(cryptographicAlgorithm);
        ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().addCryptographicUsageMask(cryptographicUsageMask);
        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Each of the three templates is optional and is assigned only when non-null; whether enough
     * was given is left to isSet.
     */
    public final void createKeyPair(obnorix.KMIPCommon.TElKMIPTemplateAttribute commonAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute privateKeyAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute publicKeyAttribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(2);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        if (commonAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getCommonTemplateAttribute().assign(commonAttribute);

        if (privateKeyAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getPrivateKeyTemplateAttribute().assign(privateKeyAttribute);

        if (publicKeyAttribute != null)
            ((obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(addBatchItem)).getPublicKeyTemplateAttribute().assign(publicKeyAttribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * The object is stored with setRegisteredObject rather than assigned, unlike the template
     * attribute below.
     */
    public final void registerObject(int objectType, obnorix.KMIPCommon.TElKMIPObject obj, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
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
     * The offset and the identifier are always set, even when they are empty or zero; isSet
     * decides whether the item is acceptable.
     */
    public final void rekey(String uniqueIdentifier, int offset, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(4);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPRekeyRequest)FMessage.getBatchItem(addBatchItem)).setUniqueIdentifier(uniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPRekeyRequest)FMessage.getBatchItem(addBatchItem)).setOffset(offset);
        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPRekeyRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * This request uses a setter spelled setOffSet, unlike setOffset on the rekey request.
     */
    public final void rekeyKeyPair(String privateKeyUniqueIdentifier, int offset, obnorix.KMIPCommon.TElKMIPTemplateAttribute commonAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute privateKeyAttribute, obnorix.KMIPCommon.TElKMIPTemplateAttribute publicKeyAttribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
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

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Only one source identifier is added per call, through addUniqueIdentifier.
     */
    public final void deriveKey(int objectType, String uniqueIdentifier, int derivationMethod, obnorix.KMIPCommon.TElKMIPDerivationParameters parameters, obnorix.KMIPCommon.TElKMIPTemplateAttribute attribute, obnorix.KMIPCommon.TElKMIPMessageExtension extension)
    {
        int addBatchItem = FMessage.addBatchItem(5);
        FMessage.getBatchItem(addBatchItem).setUniqueID(obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(obnorix.Base.SBRandom.sbRndGenerate(0)));
        ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).setObjectType(objectType);
        ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).setDerivationMethod(derivationMethod);
        ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).addUniqueIdentifier(uniqueIdentifier);
        // Derivation parameters are optional here; when they are absent, only isSet can reject the
        // item.
        if (parameters != null)
            ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).getDerivationParameters().assign(parameters);

        if (attribute != null)
            ((obnorix.KMIPCommon.TElKMIPDeriveKeyRequest)FMessage.getBatchItem(addBatchItem)).getTemplateAttribute().assign(attribute);

        if (extension != null)
            FMessage.getBatchItem(addBatchItem).setMessageExtension(extension);

        if (!FMessage.getBatchItem(addBatchItem).isSet())
        {
            FMessage.removeBatchItem(addBatchItem);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

}
