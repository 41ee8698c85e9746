/*
 * Turns a parsed KMIP request message into a response message and leaves the real key-management
 * work to subclasses. process resets the shared state, checks the header and protocol version and
 * asks doAuthenticationValidate for approval. It then copies each batch item into FRequests,
 * load-checks it, offers it to doRequest, and otherwise sends it by request class to an abstract
 * do* handler. The public builders (createObject, locate, encrypt, query and the others) each add
 * one typed item to the shared FResponseMessage; when the item reports it is incomplete they
 * remove it and throw EElKMIPError, and several of them also record FIDPlaceholder. initServer
 * must set the response protocol version first, and process returns a separate message filled from
 * FResponseMessage.
 */
package obnorix.KMIPServer;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPProtocolVersion;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.Base.SBDateUtils;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPValidateResponse;
import obnorix.KMIPCommon.TElKMIPCapabilityInformationList;
import obnorix.KMIPCommon.TElKMIPExtensionInformationList;
import obnorix.KMIPCommon.TElKMIPProfileInformationList;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGParametersList;
import obnorix.KMIPCommon.TElKMIPValidationInformationList;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import org.freepascal.rtl.TObject;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.Base.TSBBoolean;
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
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.KMIPCommon.TElKMIPCredentialList;

/**
 * Abstract server core. A concrete subclass implements every abstract do* hook, and the final
 * builder methods give those hooks one uniform way to add response items. All per-request state
 * lives in the fields below and is reset at the start of each process call, so one instance
 * carries the state of a single message at a time. Nothing in this class synchronizes overlapping
 * process calls on the same instance.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
    /**
     * Calls fpc_init_typed_consts_helper once, when the class is loaded, so it has run before any
     * instance field initializer, constructor or method of this class.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Protocol version of the request now being processed. It starts as 0.0 and process overwrites
     * it with assign at the start of every call, before doStartProcess, so hooks see the incoming
     * version. process compares its major number with the response version, and both process and
     * checkRequestOperation compare its minor number when an item or message reports load result
     * 2.
     */
    protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0); 
    
    /**
     * The one response message this server builds into. process clears its batch items and sets a
     * new timestamp on each call, every builder appends to it, and process finally fills a new
     * TElKMIPResponseMessage from it. Its protocol version and nonce are set by initServer;
     * process itself never writes them.
     */
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage(); 
    
    /**
     * Recomputed at the start of every process call. It is true only when the request's batch
     * error continuation option is 2 and its batch order option is set, and false for any other
     * combination: option 1 with ordering on gives false, and option 2 with ordering off also
     * gives false.
     */
    protected boolean FCanUseIDPlaceholder ; 
    /**
     * Identifier remembered from the last successful builder call for the current message.
     * createObject, registerObject, rekey, deriveKey, certify, reCertify and recoverObject store
     * their unique identifier, while createKeyPair and rekeyKeyPair store the private key's.
     * locate stores its single hit or clears the value, and every other builder leaves it
     * untouched. process resets it to an empty string before the first batch item.
     */
    protected String FIDPlaceholder ; 
    /**
     * Server-side request objects for the current message: one per batch item reached in the loop,
     * added in batch order, so index i holds the object made for batch item i. The list owns them;
     * clearRequests frees every entry at the start of the next process call, and Destroy frees the
     * list.
     */
    protected ArrayList FRequests = new ArrayList(); 
    
    
    /**
     * Releases the three owned objects and then runs the base teardown. After it returns, the
     * fields hold whatever freeAndNil wrote back, so no builder or process call should be made on
     * this instance afterwards.
     */
    @Override
    public void Destroy()
    {
        // freeAndNil takes an Object array so it can write the cleared reference back into slot 0.
        // Copying slot 0 back into the field is what updates the field, because Java passes the
        // reference itself by value. The same pattern repeats for each owned object.
        Object freeAndNilTempForObject0[] = {FRequestProtocolVersion};
        SBUtils.freeAndNil(freeAndNilTempForObject0);
        FRequestProtocolVersion = (TElKMIPProtocolVersion)freeAndNilTempForObject0[0];
        Object freeAndNilTempForObject1[] = {FResponseMessage};
        SBUtils.freeAndNil(freeAndNilTempForObject1);
        FResponseMessage = (TElKMIPResponseMessage)freeAndNilTempForObject1[0];
        Object freeAndNilTempForObject2[] = {FRequests};
        SBUtils.freeAndNil(freeAndNilTempForObject2);
        FRequests = (ArrayList)freeAndNilTempForObject2[0];
        // The base teardown runs last, after this class has released its own objects, so the base
        // never sees a half-released subclass state.
        super.Destroy();
    }
    
    
    
    
    /**
     * Appends a failure batch item for the given operation, carrying the result reason, the
     * message text, the unique ID and an optional extension. process calls it with operation 0 and
     * a null unique ID for problems with the whole message, while checkRequestOperation passes the
     * offending item's operation and unique ID. Like the other builders it throws EElKMIPError
     * after removing the item when the item does not report isSet; inside process's batch loop
     * that exception ends up in the loop's catch block.
     */
    public final void failureResponse(int operation, int resultReason, final String resultMessage, final byte[] uniqueIDValue, TElKMIPMessageExtension extension)
    {
        // Dumping runs only when a global dumper exists and its level ordinal is non-zero. Every
        // builder uses this same guard, so with dumping off a method goes straight to building its
        // batch item and pays none of the string formatting cost.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
	                "SBKMIPServer", 
	                "TElKMIPBaseServer", 
	                "FailureResponse", 
	                "Creating response message with error information");
        	// fpc_unicodestr_concat writes its result into element 0 of the one-element array,
        	// which serves as an output parameter. The array is initialized and set to an empty
        	// string first, so the concatenation starts from a known value; operation 8 gives the
        	// line Operation: 8.
        	String[] operationText = new String[1];
        	system.fpc_initialize_array_unicodestring(operationText, 0);
        	operationText[0] = "";
        	system.fpc_unicodestr_concat(operationText, "Operation: ", SBStrUtils.intToStr(operation));
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "FailureResponse", 
                    operationText[0]);
        	String[] resultMessageText = new String[1];
        	system.fpc_initialize_array_unicodestring(resultMessageText, 0);
        	resultMessageText[0] = "";
        	system.fpc_unicodestr_concat(resultMessageText, "ResultMessage: ", resultMessage);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "FailureResponse", 
                    resultMessageText[0]);
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "FailureResponse", 
                    "UniqueID:");
        	// A null unique ID gives writeBinary a length of 0. A message-level failure without an
        	// ID therefore dumps an empty block instead of failing on .length.
        	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "FailureResponse", 
                    uniqueIDValue, 0, (uniqueIDValue != null) ? uniqueIDValue.length : 0);
        }

        
        // addBatchItem takes the operation code first and the result status second. Every other
        // builder takes the status from its caller, but here it is always 1, so each failure item
        // carries status 1 whatever the reason. The returned index is used for every later access
        // to the new item.
        int index = FResponseMessage.addBatchItem(operation, 1);
        FResponseMessage.getBatchItem(index).setResultReason(resultReason);
        FResponseMessage.getBatchItem(index).setResultMessage(resultMessage);
        // The unique ID is stored exactly as given, null included; process's message-level
        // failures pass null here.
        FResponseMessage.getBatchItem(index).setUniqueID(uniqueIDValue);
        
        // An extension is attached only when one is supplied; null leaves whatever extension the
        // new item started with.
        if (extension != null)
        {
            FResponseMessage.getBatchItem(index).setMessageExtension(extension);
        }
        // isSet decides whether the item holds everything its type requires. If it does not, the
        // item is taken out again so FResponseMessage never keeps a half-filled entry, and the
        // exception tells the caller that nothing was added.
        if (!FResponseMessage.getBatchItem(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
    }
    
    
    /**
     * Appends a Create response item (operation code 1) with the caller's status, object type, new
     * identifier, optional template attributes, unique ID, extension and asynchronous correlation
     * value. Once the item passes isSet, status 0 also stores uniqueIdentifier in FIDPlaceholder,
     * so a failed create keeps the placeholder from earlier items.
     */
    public final void createObject(int resultStatus, int objectType, final String uniqueIdentifier, TElKMIPTemplateAttribute attributes, final byte[] uniqueIDValue, TElKMIPMessageExtension extension, final byte[] asynchronousCorrelationValue)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    "Creating response message with information about the new object");
            String[] resultStatusText = new String[1];
            system.fpc_initialize_array_unicodestring(resultStatusText, 0);
            resultStatusText[0] = "";
            system.fpc_unicodestr_concat(resultStatusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    resultStatusText[0]);
            String[] objectTypeText = new String[1];
            system.fpc_initialize_array_unicodestring(objectTypeText, 0);
            objectTypeText[0] = "";
            system.fpc_unicodestr_concat(objectTypeText, "ObjectType: ", SBStrUtils.intToStr(objectType));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    objectTypeText[0]);
            String[] uniqueIdentifierText = new String[1];
            system.fpc_initialize_array_unicodestring(uniqueIdentifierText, 0);
            uniqueIdentifierText[0] = "";
            system.fpc_unicodestr_concat(uniqueIdentifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    uniqueIdentifierText[0]);
            // The template heading and attribute lines are written only for a non-null template
            // with at least one attribute. An empty or missing template produces no attribute
            // output at all, not even the heading.
            if (attributes != null)
            {
                if (attributes.getCount() > 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                            "SBKMIPServer", 
                            "TElKMIPBaseServer", 
                            "CreateObject", 
                            "Template Attributes:");
                    // stop is count - 1 and the test is inclusive, so each attribute from index 0
                    // to the last is dumped exactly once: with 3 attributes, indexes 0, 1 and 2.
                    for (int i = 0, stop = attributes.getCount() - 1; i <= stop; i++)
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                                "KMIPServer", 
                                "SBKMIPServer", 
                                "TElKMIPBaseServer", 
                                "CreateObject", 
                                attributes.getItem(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    uniqueIDValue, 0, (uniqueIDValue != null) ? uniqueIDValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // The casts below rely on addBatchItem creating a TElKMIPCreateResponse for operation 1.
        // Any other class would make the first cast throw ClassCastException after the item had
        // already been added.
        int index = FResponseMessage.addBatchItem(1, resultStatus);
        FResponseMessage.getBatchItem(index).setUniqueID(uniqueIDValue);
        ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(index)).setObjectType(objectType);
        ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
        
        // The template is copied in with assign only when one is given. A null template leaves the
        // item's own template attribute object as the item was created.
        if (attributes != null)
        {
            ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(index)).getTemplateAttribute().assign(attributes);
        }
        if (extension != null)
        {
            FResponseMessage.getBatchItem(index).setMessageExtension(extension);
        }
        // Set unconditionally, so a null correlation value is stored as null rather than skipped
        // the way a null extension is.
        FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
        // Validation runs after every field is filled, so isSet sees the complete item. The
        // placeholder update comes after it, so an item that gets removed never changes
        // FIDPlaceholder.
        if (!FResponseMessage.getBatchItem(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
        // Only status 0 counts as success here. Any other status keeps the placeholder value left
        // by earlier items of the same message.
        if (resultStatus == 0)
        {
            FIDPlaceholder = uniqueIdentifier;
        }
    }
    
    /**
     * Appends a Create Key Pair response item (operation code 2) holding both new key identifiers
     * and, when given, a separate template for each key. The same isSet rule applies, and on
     * status 0 the private key identifier, not the public one, becomes FIDPlaceholder.
     */
    public final void createKeyPair(int resultStatus, final String privateKeyUniqueIdentifier, final String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyAttributes, TElKMIPTemplateAttribute publicKeyAttributes, final byte[] uniqueIDValue, TElKMIPMessageExtension extension, final byte[] asynchronousCorrelationValue)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    "Creating response message with information about the new key pair");
            String[] resultStatusText = new String[1];
            system.fpc_initialize_array_unicodestring(resultStatusText, 0);
            resultStatusText[0] = "";
            system.fpc_unicodestr_concat(resultStatusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    resultStatusText[0]);
            // Each identifier gets its own labelled dump line, private key first and then public
            // key, each built in its own one-element output array.
            String[] privateKeyIdText = new String[1];
            system.fpc_initialize_array_unicodestring(privateKeyIdText, 0);
            privateKeyIdText[0] = "";
            system.fpc_unicodestr_concat(privateKeyIdText, "PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    privateKeyIdText[0]);
            String[] publicKeyIdText = new String[1];
            system.fpc_initialize_array_unicodestring(publicKeyIdText, 0);
            publicKeyIdText[0] = "";
            system.fpc_unicodestr_concat(publicKeyIdText, "PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    publicKeyIdText[0]);
            // The private and public templates are dumped under separate headings, each only when
            // non-null and non-empty; a pair with only a public template prints just the public
            // block.
            if (privateKeyAttributes != null)
            {
                if (privateKeyAttributes.getCount() > 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                            "SBKMIPServer", 
                            "TElKMIPBaseServer", 
                            "CreateKeyPair", 
                            "PrivateKey Template Attributes:");
                    for (int i = 0, stop = privateKeyAttributes.getCount() - 1; i <= stop; i++)
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                                "KMIPServer", 
                                "SBKMIPServer", 
                                "TElKMIPBaseServer", 
                                "CreateKeyPair", 
                                privateKeyAttributes.getItem(i));
                }
            }

            if (publicKeyAttributes != null)
            {
                if (publicKeyAttributes.getCount() > 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                            "SBKMIPServer", 
                            "TElKMIPBaseServer", 
                            "CreateKeyPair", 
                            "PublicKey Template Attributes:");
                    for (int i = 0, stop = publicKeyAttributes.getCount() - 1; i <= stop; i++)
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                                "KMIPServer", 
                                "SBKMIPServer", 
                                "TElKMIPBaseServer", 
                                "CreateKeyPair", 
                                publicKeyAttributes.getItem(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    uniqueIDValue, 0, (uniqueIDValue != null) ? uniqueIDValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "CreateKeyPair", 
                    asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // Operation code 2 must produce a TElKMIPCreateKeyPairResponse item, which both identifier
        // setters and template copies below cast to.
        int index = FResponseMessage.addBatchItem(2, resultStatus);
        FResponseMessage.getBatchItem(index).setUniqueID(uniqueIDValue);
        
        ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(index)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
        ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(index)).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
        
        // Each template is copied on its own, so passing one template and null for the other fills
        // only the given side and leaves the other as created.
        if (privateKeyAttributes != null)
        {
            ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(index)).getPrivateKeyTemplateAttribute().assign(privateKeyAttributes);
        }
        if (publicKeyAttributes != null)
        {
            ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(index)).getPublicKeyTemplateAttribute().assign(publicKeyAttributes);
        }
        if (extension != null)
        {
            FResponseMessage.getBatchItem(index).setMessageExtension(extension);
        }
        FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
        if (resultStatus == 0)
        {
            // Only the private key identifier is remembered. The public key identifier goes into
            // the item but is not kept anywhere in this class.
            FIDPlaceholder = privateKeyUniqueIdentifier;
        }
    }
    
    /**
     * Appends a Register response item (operation code 3) with the identifier of the registered
     * object and its optional template attributes. The steps follow createObject: fill the item,
     * check isSet and on failure remove it and throw EElKMIPError, then set FIDPlaceholder on
     * status 0.
     */
    public final void registerObject(int resultStatus, final String uniqueIdentifier, TElKMIPTemplateAttribute attributes, final byte[] uniqueIDValue, TElKMIPMessageExtension extension, final byte[] asynchronousCorrelationValue)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    "Creating response message with information about the registered object");
            String[] resultStatusText = new String[1];
            system.fpc_initialize_array_unicodestring(resultStatusText, 0);
            resultStatusText[0] = "";
            system.fpc_unicodestr_concat(resultStatusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    resultStatusText[0]);
            String[] uniqueIdentifierText = new String[1];
            system.fpc_initialize_array_unicodestring(uniqueIdentifierText, 0);
            uniqueIdentifierText[0] = "";
            system.fpc_unicodestr_concat(uniqueIdentifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    uniqueIdentifierText[0]);
            if (attributes != null)
            {
                if (attributes.getCount() > 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                            "SBKMIPServer", 
                            "TElKMIPBaseServer", 
                            "RegisterObject", 
                            "Template Attributes:");
                    for (int i = 0, stop = attributes.getCount() - 1; i <= stop; i++)
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                                "KMIPServer", 
                                "SBKMIPServer", 
                                "TElKMIPBaseServer", 
                                "RegisterObject", 
                                attributes.getItem(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    uniqueIDValue, 0, (uniqueIDValue != null) ? uniqueIDValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "RegisterObject", 
                    asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // Operation code 3 has to give a TElKMIPRegisterResponse, the class the identifier and
        // template casts assume.
        int index = FResponseMessage.addBatchItem(3, resultStatus);
        FResponseMessage.getBatchItem(index).setUniqueID(uniqueIDValue);
        ((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
        
        if (attributes != null)
        {
            ((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(index)).getTemplateAttribute().assign(attributes);
        }
        if (extension != null)
        {
            FResponseMessage.getBatchItem(index).setMessageExtension(extension);
        }
        FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
        // Same success rule as createObject: only status 0, after a passed isSet check, records
        // the identifier.
        if (resultStatus == 0)
        {
            FIDPlaceholder = uniqueIdentifier;
        }
    }

	/**
	 * Appends a Rekey response item carrying the identifier of the replacement key, its optional
	 * template attributes, the unique ID, the extension and the asynchronous correlation value. On
	 * status 0 that identifier becomes FIDPlaceholder.
	 */
	public final void rekey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		// Same dumper guard as the other builders. The status line is built with ordinary string
		// concatenation, while the identifier line goes through the concat helper and its
		// one-element output array.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Creating response message with information about replacement key for an existing symmetric key");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] uniqueIdentifierLine = new String[1];
			system.fpc_initialize_array_unicodestring(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			system.fpc_unicodestr_concat(uniqueIdentifierLine, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", uniqueIdentifierLine[0]);
			// The && short-circuits, so getCount is called only on a non-null template, and the
			// heading appears only when at least one attribute follows it.
			if (templateAttribute != null && ((templateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Template Attributes:");
				// lastIndex is computed once before the loop, so the count is read a single time
				// per dump; three attributes give lastIndex 2 and passes for 0, 1 and 2.
				int lastIndex = templateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", templateAttribute.getItem(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Rekey operation (code 4)
		batchItem = FResponseMessage.addBatchItem(4, resultStatus);
		// The unique ID is stored first, on the generic item. The operation-specific fields are
		// set through the cast to TElKMIPRekeyResponse, which relies on code 4 producing that
		// class.
		FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueID);
		((TElKMIPRekeyResponse) FResponseMessage.getBatchItem(batchItem)).setUniqueIdentifier(uniqueIdentifier);
		// Template attributes are copied with assign only when given; null leaves the item's own
		// template as created.
		if (templateAttribute != null) {
			((TElKMIPRekeyResponse) FResponseMessage.getBatchItem(batchItem)).getTemplateAttribute().assign(templateAttribute);
		}
		// The extension is optional, while the asynchronous correlation value below is always
		// written, null included.
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.getBatchItem(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// This check follows the isSet validation, so a Rekey item that was removed for missing
		// data never updates the placeholder.
		if (resultStatus == 0) {
			// on success the identifier is kept as the ID placeholder
			FIDPlaceholder = uniqueIdentifier;
		}
	}

	/**
	 * Appends a Rekey Key Pair response item with the identifiers of the replacement private and
	 * public keys and an optional template for each. On status 0 the private key identifier
	 * becomes FIDPlaceholder, as in createKeyPair.
	 */
	public final void rekeyKeyPair(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyTemplateAttribute, TElKMIPTemplateAttribute publicKeyTemplateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Creating response message with information about replacement key pair for an existing public/private key pair");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] privateKeyLine = new String[1];
			system.fpc_initialize_array_unicodestring(privateKeyLine, 0);
			privateKeyLine[0] = "";
			system.fpc_unicodestr_concat(privateKeyLine, "PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", privateKeyLine[0]);
			String[] publicKeyLine = new String[1];
			system.fpc_initialize_array_unicodestring(publicKeyLine, 0);
			publicKeyLine[0] = "";
			system.fpc_unicodestr_concat(publicKeyLine, "PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", publicKeyLine[0]);
			// Each template block is printed only for a non-null, non-empty template, so either
			// side may be absent from the dump without affecting the other.
			if (privateKeyTemplateAttribute != null && ((privateKeyTemplateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PrivateKey Template Attributes:");
				int lastIndex = privateKeyTemplateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", privateKeyTemplateAttribute.getItem(attrIndex));
				}
			}
			if (publicKeyTemplateAttribute != null && ((publicKeyTemplateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "PublicKey Template Attributes:");
				int lastIndex = publicKeyTemplateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", publicKeyTemplateAttribute.getItem(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RekeyKeyPair", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Rekey Key Pair operation (code 29)
		batchItem = FResponseMessage.addBatchItem(29, resultStatus);
		// Both identifiers are stored through the TElKMIPRekeyKeyPairResponse cast, which depends
		// on code 29 producing that class.
		FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueID);
		((TElKMIPRekeyKeyPairResponse) FResponseMessage.getBatchItem(batchItem)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairResponse) FResponseMessage.getBatchItem(batchItem)).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
		// The private and public templates are copied independently with assign; null for either
		// one leaves that side of the item unchanged.
		if (privateKeyTemplateAttribute != null) {
			((TElKMIPRekeyKeyPairResponse) FResponseMessage.getBatchItem(batchItem)).getPrivateKeyTemplateAttribute().assign(privateKeyTemplateAttribute);
		}
		if (publicKeyTemplateAttribute != null) {
			((TElKMIPRekeyKeyPairResponse) FResponseMessage.getBatchItem(batchItem)).getPublicKeyTemplateAttribute().assign(publicKeyTemplateAttribute);
		}
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.getBatchItem(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		if (resultStatus == 0) {
			// on success the private key identifier is kept as the ID placeholder
			FIDPlaceholder = privateKeyUniqueIdentifier;
		}
	}

	/**
	 * Appends a Derive Key response item with the identifier of the derived object and optional
	 * template attributes. After isSet passes, status 0 makes that identifier the placeholder.
	 */
	public final void deriveKey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Creating response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] uniqueIdentifierLine = new String[1];
			system.fpc_initialize_array_unicodestring(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			system.fpc_unicodestr_concat(uniqueIdentifierLine, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", uniqueIdentifierLine[0]);
			if (templateAttribute != null && ((templateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Template Attributes:");
				int lastIndex = templateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", templateAttribute.getItem(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Derive Key operation (code 5)
		batchItem = FResponseMessage.addBatchItem(5, resultStatus);
		// The cast to TElKMIPDeriveKeyResponse assumes code 5 produced that class; the unique ID
		// is set on the generic item first.
		FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueID);
		((TElKMIPDeriveKeyResponse) FResponseMessage.getBatchItem(batchItem)).setUniqueIdentifier(uniqueIdentifier);
		// assign copies the template into the item only when one is given; null keeps the item's
		// own template.
		if (templateAttribute != null) {
			((TElKMIPDeriveKeyResponse) FResponseMessage.getBatchItem(batchItem)).getTemplateAttribute().assign(templateAttribute);
		}
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.getBatchItem(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		if (resultStatus == 0) {
			// on success the identifier is kept as the ID placeholder
			FIDPlaceholder = uniqueIdentifier;
		}
	}

	/**
	 * Appends a Certify response item carrying the identifier of the new certificate and optional
	 * template attributes. Like the other creation-style builders, it records that identifier in
	 * FIDPlaceholder on status 0.
	 */
	public final void certify(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		int batchItem;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Creating response message with information about generate a Certificate object for a public key");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			String[] uniqueIdentifierLine = new String[1];
			system.fpc_initialize_array_unicodestring(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			system.fpc_unicodestr_concat(uniqueIdentifierLine, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", uniqueIdentifierLine[0]);
			if (templateAttribute != null && ((templateAttribute.getCount()) > (0))) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Template Attributes:");
				int lastIndex = templateAttribute.getCount() - 1;
				for (int attrIndex = 0; attrIndex <= lastIndex; attrIndex++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", templateAttribute.getItem(attrIndex));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", uniqueID, 0, (uniqueID != null ? uniqueID.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Certify", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
		}
		// Adding a batch item for the Certify operation (code 6)
		batchItem = FResponseMessage.addBatchItem(6, resultStatus);
		// Code 6 must give a TElKMIPCertifyResponse for the cast below to succeed.
		FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueID);
		((TElKMIPCertifyResponse) FResponseMessage.getBatchItem(batchItem)).setUniqueIdentifier(uniqueIdentifier);
		// The template is copied only when one is given; null keeps the item's own template as
		// created.
		if (templateAttribute != null) {
			((TElKMIPCertifyResponse) FResponseMessage.getBatchItem(batchItem)).getTemplateAttribute().assign(templateAttribute);
		}
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// Checking whether the item was properly set
		if (!FResponseMessage.getBatchItem(batchItem).isSet()) {
			FResponseMessage.removeBatchItem(batchItem);
			throw new EElKMIPError("Required parameters are not specified");
		}
		if (resultStatus == 0) {
			// on success the identifier is kept as the ID placeholder
			FIDPlaceholder = uniqueIdentifier;
		}
	}

			/** 
			 *  Adds a ReCertify response item to the response message.
			 */
	public final void reCertify(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute attrs, byte[] uniqueID, TElKMIPMessageExtension msgExt, byte[] asynchronousCorrelationValue)
	{
		// The identifier line puts an empty string in place of a null identifier before
		// concatenating, so the dump shows the label with nothing after it.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Creating response message with information about renew an existing certificate for the same key pair");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueIdentifier: " + (uniqueIdentifier != null ? uniqueIdentifier : ""));
			if (attrs != null && attrs.getCount() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Template Attributes:");
				// The bound attrs.getCount() - 1 is evaluated again on each pass, and the loop
				// dumps indexes 0 through count - 1: indexes 0 and 1 for two attributes.
				for (int i = 0; i <= attrs.getCount() - 1; i++)
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", attrs.getItem(i));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", uniqueID, 0, (uniqueID != null) ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		// Operation code 7. The item is cast to TElKMIPReCertifyResponse to store the identifier
		// and the template.
		int idx = FResponseMessage.addBatchItem(7, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
		if (attrs != null)
		{
			((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).getTemplateAttribute().assign(attrs);
		}
		if (msgExt != null)
		{
			FResponseMessage.getBatchItem(idx).setMessageExtension(msgExt);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(idx).isSet())
		{
			FResponseMessage.removeBatchItem(idx);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// On status 0 the renewed certificate's identifier replaces FIDPlaceholder; any other
		// status leaves it as it was.
		if (resultStatus == 0)
		{
			FIDPlaceholder = uniqueIdentifier;
		}
	}

			/** 
			 *  Adds a Locate response item with the identifiers of the found objects to the response message.
			 */
	public final void locate(int resultStatus, int locatedItemsCnt, String[] uniqueIdentifiers, byte[] uniqueID, TElKMIPMessageExtension msgExt, byte[] asynchronousCorrelationValue)
	{
		// tmp collects the comma-separated identifier list for the dump. i is shared by the dump
		// loop and the later loop that fills the item, and each loop resets it to 0 first.
		String tmp = "";
		int i;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Creating response message with information about found objects");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			// locatedItemsCnt is dumped and stored as passed. Nothing here ties it to the length
			// of uniqueIdentifiers, so the reported total and the number of identifiers returned
			// can differ.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "LocatedItems: " + SBStrUtils.intToStr(locatedItemsCnt));
			// A null array counts as length 0, so both null and empty arrays print
			// UniqueIdentifiers: empty and skip the join below.
			if ((uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) <= 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueIdentifiers: empty");
			}
			else
			{
				tmp = "UniqueIdentifiers: ";
				// Every identifier but the last is followed by a comma and a space, and the last
				// is appended on its own. For {a, b, c} the loop runs for indexes 0 and 1 and the
				// result is UniqueIdentifiers: a, b, c; with a single identifier the loop does not
				// run at all.
				for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 2; i++)
				{
					tmp += uniqueIdentifiers[i] + ", ";
				}
				tmp += uniqueIdentifiers[(uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", tmp);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", uniqueID, 0, (uniqueID != null) ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		// Operation code 8 gives the TElKMIPLocateResponse item whose count and identifier list
		// are filled next.
		int idx = FResponseMessage.addBatchItem(8, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPLocateResponse)FResponseMessage.getBatchItem(idx)).setLocatedItems(locatedItemsCnt);
		// Each identifier is appended in array order; a null array adds none, because the bound
		// becomes -1.
		for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1; i++)
		{
			((TElKMIPLocateResponse)FResponseMessage.getBatchItem(idx)).addUniqueIdentifier(uniqueIdentifiers[i]);
		}
		if (msgExt != null)
		{
			FResponseMessage.getBatchItem(idx).setMessageExtension(msgExt);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(idx).isSet())
		{
			FResponseMessage.removeBatchItem(idx);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// The placeholder is set only when the locate succeeded with exactly one identifier. A
		// status other than 0, a null array, or zero or several hits clear it to an empty string.
		// So status 0 with {k7} stores k7, while status 0 with {k7, k9} stores an empty string.
		if (resultStatus != 0 || uniqueIdentifiers == null || uniqueIdentifiers.length != 1)
		{
			FIDPlaceholder = "";
		}
		else
		{
			FIDPlaceholder = uniqueIdentifiers[0];
		}
	}

			/** 
			 *  Adds a Check response item for a Managed Object to the response message.
			 */
	public final void check(int resultStatus, String uniqueIdentifier, int usageMask, long usageLimitsCount, int leaseTime, byte[] uniqueID, TElKMIPMessageExtension msgExt, byte[] asynchronousCorrelationValue)
	{
		// Appends a Check response item reporting the identifier, usage mask, usage limits count
		// and lease time. Unlike the creation builders it never touches FIDPlaceholder, and for
		// status 1 it sets a result reason itself.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Creating response message with information about check for the use of a Managed Object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UniqueIdentifier: " + (uniqueIdentifier != null ? uniqueIdentifier : ""));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "CryptographicUsageMask: " + SBStrUtils.intToStr(usageMask));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UsageLimitsCount: " + SBStrUtils.intToStr(usageLimitsCount));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "LeaseTime: " + SBStrUtils.intToStr(leaseTime));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueID, 0, (uniqueID != null) ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		// Operation code 9 must produce the TElKMIPCheckResponse item that the four casts below
		// assume.
		int idx = FResponseMessage.addBatchItem(9, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		// When the caller passes status 1, reason 12 is attached automatically, so callers of
		// check do not supply a reason. Any other status leaves the item without a reason from
		// this method.
		if (resultStatus == 1)
		{
			FResponseMessage.getBatchItem(idx).setResultReason(12);
		}
		((TElKMIPCheckResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPCheckResponse)FResponseMessage.getBatchItem(idx)).setCryptographicUsageMask(usageMask);
		((TElKMIPCheckResponse)FResponseMessage.getBatchItem(idx)).setUsageLimitsCount(usageLimitsCount);
		((TElKMIPCheckResponse)FResponseMessage.getBatchItem(idx)).setLeaseTime(leaseTime);
		if (msgExt != null)
		{
			FResponseMessage.getBatchItem(idx).setMessageExtension(msgExt);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		if (!FResponseMessage.getBatchItem(idx).isSet())
		{
			FResponseMessage.removeBatchItem(idx);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

			/** 
			 *  Adds a Check response item without usage mask, usage limits count and lease time.
			 */
	public final void check(int resultStatus, String uniqueIdentifier, byte[] uniqueID, TElKMIPMessageExtension msgExt, byte[] asynchronousCorrelationValue)
	{
		// Convenience overload for a check that reports only the identifier: usage mask, usage
		// limits count and lease time are all passed on as 0.
		check(resultStatus, uniqueIdentifier, 0, 0, 0, uniqueID, msgExt, asynchronousCorrelationValue);
	}

  /**
   * Appends a Get response item with the object type, the identifier and the returned managed
   * object. It does not update FIDPlaceholder.
   */
  public final void getObject(int resultStatus, int objectType, String uniqueIdentifier,
    TElKMIPObject returnedObject, byte[] uniqueId, TElKMIPMessageExtension messageExtension,
    byte[] asynchronousCorrelationValue)
  {
    int batchItem;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "Creating response message with information about the returned object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "ObjectType: " + SBStrUtils.intToStr(objectType));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "UniqueIdentifier: " + uniqueIdentifier);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "Returned Object:");
      // The returned object goes to SBKMIPCommon.dumperKMIPObject as it is; this method does no
      // null check of its own before dumping it.
      SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", returnedObject);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetObject", asynchronousCorrelationValue, 0, 
        asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // Operation code 10. The returned object is handed to the item through setReturnedObject, not
    // through assign as the template-carrying builders do.
    batchItem = FResponseMessage.addBatchItem(10, resultStatus);
    FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueId);
    ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(batchItem))).setObjectType(objectType);
    ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(batchItem))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(batchItem))).setReturnedObject(returnedObject);
    if (messageExtension != null)
       {
      FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
    }
    FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(
      asynchronousCorrelationValue);
    if (!(FResponseMessage.getBatchItem(batchItem).isSet()))
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

  /**
   * Appends a Get Attributes response item holding the identifier and, when given, the returned
   * attribute list.
   */
  public final void getAttributes(int resultStatus, String uniqueIdentifier, TElKMIPAttributesList attributes,
    byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    int batchItem;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "Creating response message with information about attributes of requested object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "UniqueIdentifier: " + uniqueIdentifier);
      // Only the attribute count is dumped here, not the attributes themselves, and a missing list
      // prints Attributes: NULL.
      if (attributes == null)
		{
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributes", "Attributes: NULL");
      }
	  else {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributes", "Attributes Count: " + 
          SBStrUtils.intToStr(attributes.getCount()));
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributes", asynchronousCorrelationValue, 0, 
        asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // Operation code 11 gives a TElKMIPGetAttributesResponse item.
    batchItem = FResponseMessage.addBatchItem(11, resultStatus);
    FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueId);
    ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItem(batchItem))).setUniqueIdentifier(
      uniqueIdentifier);
    // The list is copied in with assign only when non-null, so a null list leaves the item's
    // attribute list as created.
    if (attributes != null)
       {
      ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItem(batchItem))).getAttributes().assign(
        attributes);
    }
    if (messageExtension != null)
       {
      FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
    }
    FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(
      asynchronousCorrelationValue);
    if (!(FResponseMessage.getBatchItem(batchItem).isSet()))
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

  /**
   * Appends a Get Attribute List response item with the identifier and the attribute names in the
   * order given.
   */
  public final void getAttributeList(int resultStatus, String aUniqueIdentifier, String[] 
    aAttributeNames, byte[] aUniqueId, TElKMIPMessageExtension aMessageExtension, byte[] 
    aAsynchronousCorrelationValue)
  {
    int i;
    int batchItem;
    String attrs;
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "Creating response message with attribute names of requested object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "UniqueIdentifier: " + aUniqueIdentifier);
      // Null and empty name arrays both print Attribute Names: empty.
      if ((aAttributeNames != null ? aAttributeNames.length : 0) <= 0)
		{
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributeList", "Attribute Names: empty");
      }
	  else {
        attrs = "Attribute Names: ";
        i = 0;
        // The while loop stops one short of the end, so each name but the last gets a trailing
        // comma: {Name, State} produces Attribute Names: Name, State.
        while (i < (aAttributeNames != null ? aAttributeNames.length : 0)-1)
        {
          attrs = attrs + aAttributeNames[i] + ", ";
          i++;
        }
        attrs = attrs + aAttributeNames[(aAttributeNames != null ? aAttributeNames.length : 0) - 1];
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer",
          "TElKMIPBaseServer", "GetAttributeList", attrs);
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", aUniqueId, 0, aUniqueId != null ? aUniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "GetAttributeList", aAsynchronousCorrelationValue, 0, 
        aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0);
    }
    // Operation code 12 gives a TElKMIPGetAttributeListResponse item.
    batchItem = FResponseMessage.addBatchItem(12, resultStatus);
    FResponseMessage.getBatchItem(batchItem).setUniqueID(aUniqueId);
    ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItem(batchItem))).setUniqueIdentifier(
      aUniqueIdentifier);
    // Names are added one at a time through addAttributeName; a null array adds nothing, because
    // the bound becomes -1.
    for (i = 0;i <= (aAttributeNames != null ? aAttributeNames.length : 0)-1;i++)
    {
      ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItem(batchItem))).
        addAttributeName(aAttributeNames[i]);
    }
    if (aMessageExtension != null)
       {
      FResponseMessage.getBatchItem(batchItem).setMessageExtension(aMessageExtension);
    }
    FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(
      aAsynchronousCorrelationValue);
    if (!FResponseMessage.getBatchItem(batchItem).isSet())
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

  /**
   * Appends an Add Attribute response item with the object's identifier and the attribute that was
   * added.
   */
  public final void addAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute,
    byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    int batchItem;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
       {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", 
        "Creating response message with information about added attribute to requested object");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "UniqueIdentifier: " + uniqueIdentifier);
      // The attribute is passed to dumperKMIPAttribute as it is, without the null and count checks
      // used for template lists.
      SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer",
        "SBKMIPServer", "TElKMIPBaseServer", "AddAttribute", attribute);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer",
        "AddAttribute", asynchronousCorrelationValue, 0, 
        asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    }
    // Operation code 13. The attribute is stored with setAttribute on the
    // TElKMIPAddAttributeResponse item.
    batchItem = FResponseMessage.addBatchItem(13, resultStatus);
    FResponseMessage.getBatchItem(batchItem).setUniqueID(uniqueId);
    ((TElKMIPAddAttributeResponse)(FResponseMessage.getBatchItem(batchItem))).setUniqueIdentifier(
      uniqueIdentifier);
    ((TElKMIPAddAttributeResponse)(FResponseMessage.getBatchItem(batchItem))).setAttribute(attribute);
    if (messageExtension != null)
       {
      FResponseMessage.getBatchItem(batchItem).setMessageExtension(messageExtension);
    }
    FResponseMessage.getBatchItem(batchItem).setAsynchronousCorrelationValue(
      asynchronousCorrelationValue);
    if (!(FResponseMessage.getBatchItem(batchItem).isSet()))
       {
      FResponseMessage.removeBatchItem(batchItem);
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

    /**
     * Appends a Modify Attribute response item (operation code 14) with the identifier and the
     * attribute in its modified form. Its dump calls get the class name from
     * TElKMIPBaseServer.class.getSimpleName(), which gives the same text as the literal the other
     * builders pass.
     */
    public final void modifyAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", "Creating response message with information about modified attribute of requested object");
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", "UniqueIdentifier: " + uniqueIdentifier);
            obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", attribute);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", "UniqueID:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", uniqueId, 0, (uniqueId) != null ? uniqueId.length : 0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", "Asynchronous Correlation Value:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ModifyAttribute", correlationValue, 0, (correlationValue) != null ? correlationValue.length : 0);
        }

        // id is the index returned by addBatchItem, not a KMIP identifier; every later access to
        // the new item goes through it.
        int id = FResponseMessage.addBatchItem(14, resultStatus);

        FResponseMessage.getBatchItem(id).setUniqueID(uniqueId);

        ((obnorix.KMIPCommon.TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(id)).setUniqueIdentifier(uniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(id)).setAttribute(attribute);
        // The extension is optional; the correlation value on the next step is always written,
        // null included.
        if(messageExtension != null)
            FResponseMessage.getBatchItem(id).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(id).setAsynchronousCorrelationValue(correlationValue);

        // An incomplete item is removed before the exception is thrown, so FResponseMessage keeps
        // only validated items.
        if (FResponseMessage.getBatchItem(id).isSet() == false)
        {
            FResponseMessage.removeBatchItem(id);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Appends a Delete Attribute response item (operation code 15) with the identifier and the
     * deleted attribute. It follows the same fill, validate, remove-and-throw steps as
     * modifyAttribute.
     */
    public final void deleteAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", "Creating response message with information about deleted attribute of requested object");
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", "UniqueIdentifier: " + uniqueIdentifier);
            obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", attribute);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", "UniqueID:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", uniqueId, 0, (uniqueId) != null ? uniqueId.length : 0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", "Asynchronous Correlation Value:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "DeleteAttribute", correlationValue, 0, (correlationValue) != null ? correlationValue.length : 0);
        }

        // The fully qualified TElKMIPDeleteAttributeResponse casts depend on code 15 producing
        // that class.
        int id = FResponseMessage.addBatchItem(15, resultStatus);

        FResponseMessage.getBatchItem(id).setUniqueID(uniqueId);

        ((obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse)FResponseMessage.getBatchItem(id)).setUniqueIdentifier(uniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse)FResponseMessage.getBatchItem(id)).setAttribute(attribute);
        if(messageExtension != null)
            FResponseMessage.getBatchItem(id).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(id).setAsynchronousCorrelationValue(correlationValue);

        if (FResponseMessage.getBatchItem(id).isSet() == false)
        {
            FResponseMessage.removeBatchItem(id);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Appends an Obtain Lease response item (operation code 16) with the identifier, the lease
     * time and the last change date.
     */
    public final void obtainLease(int resultStatus, String uniqueIdentifier, int leaseTime, java.util.Date lastChangeDate, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "Creating response message with information about new Lease Time for requested object");
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "UniqueIdentifier: " + uniqueIdentifier);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "LeaseTime: " + SBStrUtils.intToStr(leaseTime));
            // lastChangeDate is formatted with SBDateUtils.dateTimeToString only for the dump; the
            // item itself receives the Date object.
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "LastChangeDate: " + SBDateUtils.dateTimeToString(lastChangeDate));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "UniqueID:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", uniqueId, 0, (uniqueId) != null ? uniqueId.length : 0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "Asynchronous Correlation Value:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", correlationValue, 0, (correlationValue) != null ? correlationValue.length : 0);
        }

        // The casts to TElKMIPObtainLeaseResponse rely on code 16 producing that class.
        int id = FResponseMessage.addBatchItem(16, resultStatus);

        FResponseMessage.getBatchItem(id).setUniqueID(uniqueId);

        ((obnorix.KMIPCommon.TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(id)).setUniqueIdentifier(uniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(id)).setLeaseTime(leaseTime);
        ((obnorix.KMIPCommon.TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(id)).setLastChangeDate(lastChangeDate);
        if(messageExtension != null)
            FResponseMessage.getBatchItem(id).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(id).setAsynchronousCorrelationValue(correlationValue);

        if (FResponseMessage.getBatchItem(id).isSet() == false)
        {
            FResponseMessage.removeBatchItem(id);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Appends a Get Usage Allocation response item (operation code 17) that carries only the
     * identifier besides the common fields.
     */
    public final void getUsageAllocation(int resultStatus, String uniqueIdentifier, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", "Creating response message with result for Usage Allocation request");
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", "UniqueIdentifier: " + uniqueIdentifier);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", "UniqueID:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", uniqueId, 0, (uniqueId) != null ? uniqueId.length : 0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", "Asynchronous Correlation Value:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "GetUsageAllocation", correlationValue, 0, (correlationValue) != null ? correlationValue.length : 0);
        }

        int id = FResponseMessage.addBatchItem(17, resultStatus);

        FResponseMessage.getBatchItem(id).setUniqueID(uniqueId);

        ((obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse)FResponseMessage.getBatchItem(id)).setUniqueIdentifier(uniqueIdentifier);
        if(messageExtension != null)
            FResponseMessage.getBatchItem(id).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(id).setAsynchronousCorrelationValue(correlationValue);

        if (FResponseMessage.getBatchItem(id).isSet() == false)
        {
            FResponseMessage.removeBatchItem(id);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Appends an Activate response item (operation code 18) carrying the activated object's
     * identifier; it does not update FIDPlaceholder.
     */
    public final void activateObject(int resultStatus, String uniqueIdentifier, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", "Creating response message with result for Activate request");
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", "UniqueIdentifier: " + uniqueIdentifier);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", "UniqueID:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", uniqueId, 0, (uniqueId) != null ? uniqueId.length : 0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", "Asynchronous Correlation Value:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ActivateObject", correlationValue, 0, (correlationValue) != null ? correlationValue.length : 0);
        }

        int id = FResponseMessage.addBatchItem(18, resultStatus);

        FResponseMessage.getBatchItem(id).setUniqueID(uniqueId);

        ((obnorix.KMIPCommon.TElKMIPActivateResponse)FResponseMessage.getBatchItem(id)).setUniqueIdentifier(uniqueIdentifier);
        if(messageExtension != null)
            FResponseMessage.getBatchItem(id).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(id).setAsynchronousCorrelationValue(correlationValue);

        if (FResponseMessage.getBatchItem(id).isSet() == false)
        {
            FResponseMessage.removeBatchItem(id);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

	/**
	 * Appends a Revoke response item holding the revoked object's identifier. The dump reuses one
	 * single-element buffer, m, for every concatenated line.
	 */
	public final void revokeObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Creating response message with result for Revoke request");
			// m[0] is cleared before each concatenation, so the helper starts from an empty value
			// and no earlier line leaks into the next.
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RevokeObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 19: KMIP Revoke operation
		int index = FResponseMessage.addBatchItem(19, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPRevokeResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		// The extension is set only when given; the correlation value follows unconditionally.
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		// Failed validation removes the item and throws. revokeObject never changes
		// FIDPlaceholder.
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Appends a Destroy response item with the destroyed object's identifier, using the same
	 * buffer-reuse dump and validation as revokeObject.
	 */
	public final void destroyObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Creating response message with result for Destroy request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 20: KMIP Destroy operation
		int index = FResponseMessage.addBatchItem(20, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPDestroyResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Appends an Archive response item with the archived object's identifier, built the same way
	 * as revokeObject and destroyObject.
	 */
	public final void archiveObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Creating response message with result for Archive request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ArchiveObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 21: KMIP Archive operation
		int index = FResponseMessage.addBatchItem(21, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPArchiveResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	/**
	 * Appends a Recover response item. Unlike revokeObject, destroyObject and archiveObject, it
	 * also stores the identifier in FIDPlaceholder on status 0.
	 */
	public final void recoverObject(int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Creating response message with result for Recover request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", m[0]);
			m[0] = "";
			system.fpc_unicodestr_concat(m, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 22: KMIP Recover operation
		int index = FResponseMessage.addBatchItem(22, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPRecoverResponse)(FResponseMessage.getBatchItem(index))).setUniqueIdentifier(UniqueIdentifier);
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// 0: successful result status
		if (ResultStatus == 0) {
			FIDPlaceholder = UniqueIdentifier;
		}
	}

	/**
	 * Appends a Validate response item that carries the validity indicator but no object
	 * identifier.
	 */
	public final void validate(int ResultStatus, int ValidationIndicator, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue) {
		String[] m = new String[1];
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Creating response message with result for Validate request");
			m[0] = "";
			system.fpc_unicodestr_concat(m, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", m[0]);
			m[0] = "";
			// The parameter ValidationIndicator is dumped under the label ValidityIndicator and
			// stored with setValidityIndicator.
			system.fpc_unicodestr_concat(m, "ValidityIndicator: ", SBStrUtils.intToStr(ValidationIndicator));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", m[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Validate", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0);
		}

		// 23: KMIP Validate operation
		int index = FResponseMessage.addBatchItem(23, ResultStatus);
		(FResponseMessage.getBatchItem(index)).setUniqueID(UniqueID);
		((TElKMIPValidateResponse)(FResponseMessage.getBatchItem(index))).setValidityIndicator(ValidationIndicator);
		if (MessageExtension != null) {
			(FResponseMessage.getBatchItem(index)).setMessageExtension(MessageExtension);
		}
		(FResponseMessage.getBatchItem(index)).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
		if (!(FResponseMessage.getBatchItem(index)).isSet()) {
			FResponseMessage.removeBatchItem(index);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

  /**
   * Appends a Query response item describing server capabilities: operations, object types, vendor
   * and server text, namespaces, extension, RNG, profile, validation and capability lists,
   * attestation types and client registration methods. A null array argument counts as empty and
   * adds nothing, while the list arguments go into the item's own lists through assign.
   */
  public final  void query( int ResultStatus, int[] Operations, int[] ObjectTypes, String VendorIdentification, String ServerInformation, String[] ApplicationNamespaces, TElKMIPExtensionInformationList ExtensionInformations, int[] AttestationTypes, TElKMIPRNGParametersList RNGParameters, TElKMIPProfileInformationList ProfileInformations, TElKMIPValidationInformationList ValidationInformations, TElKMIPCapabilityInformationList CapabilityInformations, int[] ClientRegistrationMethods, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
  {
    if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Creating response message with result for Query request");
      // A single one-element buffer serves as the output of every concat call in the dump, and
      // each line either resets it or seeds it before use.
      String[] line = new String[1];
      line[0] = "";
      system.fpc_unicodestr_concat(line, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      // Null and empty arrays both print the word empty for that field.
      if ( (Operations!= null ? Operations.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Operations: empty");
      else
      {
        // all items but the last are followed by a separator
        String s = "Operations: ";
        // s is the running text. Each pass seeds line[0] with s, joins s, the number and a comma
        // through concat_multi, and takes the result back as s. The last element is added after
        // the loop without a comma, so {1, 10, 24} becomes Operations: 1, 10, 24.
        for (int i = 0, last = (Operations!= null ? Operations.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(Operations[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        // The final element is read at length - 1. This branch is entered only for a non-empty
        // array, so that index is at least 0.
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(Operations[(Operations!= null ? Operations.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      if ( (ObjectTypes!= null ? ObjectTypes.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "ObjectTypes: empty");
      else
      {
        String s = "ObjectTypes: ";
        for (int i = 0, last = (ObjectTypes!= null ? ObjectTypes.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(ObjectTypes[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(ObjectTypes[(ObjectTypes!= null ? ObjectTypes.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      line[0] = "";
      system.fpc_unicodestr_concat(line, "Vendor Identification: ", VendorIdentification);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      line[0] = "";
      system.fpc_unicodestr_concat(line, "Server Information: ", ServerInformation);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      if ( (ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Application Namespaces: empty");
      else
      {
        String s = "Application Namespaces: ";
        for (int i = 0, last = (ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, ApplicationNamespaces[i], ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, ApplicationNamespaces[(ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) - 1]);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      // Object lists print NULL when missing or empty, while the array fields print empty.
      if ( ExtensionInformations == null || ExtensionInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Extension Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Extension Informations:");
        // Each extension prints three lines, name, tag and type, in list order.
        for (int i = 0, last = ExtensionInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Name: ", ExtensionInformations.getItem(i).getExtensionName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Tag: ", SBStrUtils.intToStr(ExtensionInformations.getItem(i).getExtensionTag()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Type: ", SBStrUtils.intToStr(ExtensionInformations.getItem(i).getExtensionType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( (AttestationTypes!= null ? AttestationTypes.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Attestation Types: empty");
      else
      {
        String s = "Attestation Types: ";
        for (int i = 0, last = (AttestationTypes!= null ? AttestationTypes.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(AttestationTypes[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(AttestationTypes[(AttestationTypes!= null ? AttestationTypes.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      if ( RNGParameters == null || RNGParameters.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "RNG Parameters: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "RNG Parameters:");
        // Each RNG parameter set prints eight lines: numeric fields through intToStr and
        // prediction resistance through sbBoolToStr.
        for (int i = 0, last = RNGParameters.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "RNG Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getRNGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Cryptographic Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getCryptographicAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Cryptographic Length: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getCryptographicLength()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Hashing Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getHashingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "DRBG Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getDRBGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Recommended Curve: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getRecommendedCurve()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "FIPS186 Variation: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getFIPS186Variation()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Prediction Resistance: ", SBUtils.sbBoolToStr(RNGParameters.getItem(i).getPredictionResistance()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( ProfileInformations == null || ProfileInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Profile Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Profile Informations:");
        for (int i = 0, last = ProfileInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          // The profile name is a number here, so it is formatted with intToStr, while the server
          // URI is appended as text.
          system.fpc_unicodestr_concat(line, "Profile Name: ", SBStrUtils.intToStr(ProfileInformations.getItem(i).getProfileName()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Server URI: ", ProfileInformations.getItem(i).getServerURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Server Port: ", SBStrUtils.intToStr(ProfileInformations.getItem(i).getServerPort()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( ValidationInformations == null || ValidationInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Validation Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Validation Informations:");
        for (int i = 0, last = ValidationInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          // Each validation entry prints nine lines, with numeric fields through intToStr and text
          // fields appended as they are.
          system.fpc_unicodestr_concat(line, "Authority Type: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationAuthorityType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Authority Country: ", ValidationInformations.getItem(i).getValidationAuthorityCountry());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Authority URI: ", ValidationInformations.getItem(i).getValidationAuthorityURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Version Major: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationVersionMajor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Version Minor: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationVersionMinor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Type: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Level: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationLevel()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Certificate Identifier: ", ValidationInformations.getItem(i).getValidationCertificateIdentifier());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Certificate URI: ", ValidationInformations.getItem(i).getValidationCertificateURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Vendor URI: ", ValidationInformations.getItem(i).getValidationVendorURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( CapabilityInformations == null || CapabilityInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Capability Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Capability Informations:");
        for (int i = 0, last = CapabilityInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          // Boolean capabilities go through sbBoolToStr and enumerated ones through intToStr, one
          // line each.
          system.fpc_unicodestr_concat(line, "Streaming Capability: ", SBUtils.sbBoolToStr(CapabilityInformations.getItem(i).getStreamingCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Asynchronous Capability: ", SBUtils.sbBoolToStr(CapabilityInformations.getItem(i).getAsynchronousCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Attestation Capability: ", SBUtils.sbBoolToStr(CapabilityInformations.getItem(i).getAttestationCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Unwrap Mode: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getUnwrapMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Destroy Action: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getDestroyAction()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Shredding Algorithm: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getShreddingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "RNG Mode: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getRNGMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( (ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Client Registration Methods: empty");
      else
      {
        // Client registration methods use the same comma join as operations and object types.
        String s = "Client Registration Methods: ";
        for (int i = 0, last = (ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(ClientRegistrationMethods[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(ClientRegistrationMethods[(ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "UniqueID:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", UniqueID, 0, (UniqueID!= null ? UniqueID.length : 0));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Asynchronous Correlation Value:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue!= null ? AsynchronousCorrelationValue.length : 0));
    }
    // 24 is the KMIP Query operation code
    int pos =  FResponseMessage.addBatchItem(24, ResultStatus);
    // Operation code 24 gives the TElKMIPQueryResponse item; the unique ID is set on it before the
    // payload lists are filled.
    FResponseMessage.getBatchItem(pos).setUniqueID( UniqueID );
    // Each operation code is added on its own, in array order, and a null array adds none because
    // the bound becomes -1. Object types, namespaces, attestation types and registration methods
    // are filled the same way.
    for (int i = 0, last = (Operations!= null ? Operations.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addOperation( Operations[i] );
    }
    for (int i = 0, last = (ObjectTypes!= null ? ObjectTypes.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addObjectType( ObjectTypes[i] );
    }
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).setVendorIdentification( VendorIdentification );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).setServerInformation( ServerInformation );
    // Namespaces go straight into the list returned by getApplicationNamespaces rather than
    // through an add method on the response.
    for (int i = 0, last = (ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getApplicationNamespaces().add( ApplicationNamespaces[i] );
    }
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getExtensionInformations().assign( ExtensionInformations );
    for (int i = 0, last = (AttestationTypes!= null ? AttestationTypes.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addAttestationType( AttestationTypes[i] );
    }
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getRNGParameters().assign( RNGParameters );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getProfileInformations().assign( ProfileInformations );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getValidationInformations().assign( ValidationInformations );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getCapabilityInformations().assign( CapabilityInformations );
    for (int i = 0, last =  (ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addClientRegistrationMethod( ClientRegistrationMethods[i] );
    }
    if ( MessageExtension != null )
      FResponseMessage.getBatchItem(pos).setMessageExtension( MessageExtension );
    FResponseMessage.getBatchItem(pos).setAsynchronousCorrelationValue( AsynchronousCorrelationValue );
    // Validation follows all the fills; when it fails, the whole Query item is removed and
    // EElKMIPError is thrown.
    if (  !  FResponseMessage.getBatchItem(pos).isSet())
    {
      FResponseMessage.removeBatchItem( pos );
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

    /*
     * KMIP base server: builds the response messages for the Discover Versions,
     * Cancel, Encrypt and Decrypt operations, with debug dumping of their contents.
     */
    /**
     * Assembles the response for DiscoverVersions request.
     * @param result_status Result status.
     * @param protocol_versions The list of KMIP versions supported by a server.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     */
    public final void discoverVersions(int result_status, TElKMIPProtocolVersionList protocol_versions, byte[] unique_id, TElKMIPMessageExtension message_extension, byte[] asynchronous_correlation_value)
    {
        // batch_index holds the position returned by addBatchItem and is used for every later
        // access to the item.
        int batch_index;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Creating response message with result for Discover Versions request");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            // Versions are dumped as Major and Minor line pairs, one pair per entry in list order;
            // a null or empty list prints NULL.
            if (protocol_versions != null && protocol_versions.getCount() > 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions:");
                for (int last = protocol_versions.getCount() - 1, i = 0; i <= last; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Major: " + SBStrUtils.intToStr(protocol_versions.getItem(i).getMajor()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Minor: " + SBStrUtils.intToStr(protocol_versions.getItem(i).getMinor()));
                }
            }
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code 30 creates a TElKMIPDiscoverVersionsResponse item. The supplied list is
        // passed to assign without a null check.
        batch_index = FResponseMessage.addBatchItem(30, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPDiscoverVersionsResponse)FResponseMessage.getBatchItem(batch_index)).getProtocolVersions().assign(protocol_versions);

        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;

        // Reached only when isSet is false. The item is removed before EElKMIPError, so the
        // response keeps no partial Discover Versions entry.
        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

    /**
     * Assembles the response for Cancel request.
     * @param result_status Result status.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     * @param cancellation_result Result of the cancellation.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     */
    public final void cancel(int result_status, byte[] asynchronous_correlation_value, int cancellation_result, byte[] unique_id, TElKMIPMessageExtension message_extension)
    {
        // In this builder the asynchronous correlation value comes second, before the cancellation
        // result, while the other builders take it last; callers must follow this order.
        int batch_index;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Creating response message with result for Cancel request");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Cancellation Result: " + SBStrUtils.intToStr(cancellation_result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Cancel", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code 25 gives a TElKMIPCancelResponse item. The correlation value is written
        // once through the cast and again on the generic item; both calls go to the same object
        // with the same value.
        batch_index = FResponseMessage.addBatchItem(25, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPCancelResponse)FResponseMessage.getBatchItem(batch_index)).setAsynchronousCorrelationValue(asynchronous_correlation_value);
        ((TElKMIPCancelResponse)FResponseMessage.getBatchItem(batch_index)).setCancellationResult(cancellation_result);

        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;
        
        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

    /**
     * Assembles the response for Encrypt request.
     * @param result_status Result status.
     * @param unique_identifier The unique identifier of a cryptographic object under which the encrypted data is encoded..
     * @param data Encrypted data.
     * @param iv_counter_nonce The IV, counter, or nonce to be used.
     * @param correlation_value The correlation value.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     */
    public final void encrypt(int result_status, String unique_identifier, byte[] data, byte[] iv_counter_nonce, byte[] correlation_value, byte[] unique_id, TElKMIPMessageExtension message_extension, byte[] asynchronous_correlation_value)
    {
        // Appends an Encrypt response item with the key identifier, the encrypted data, the
        // IV/counter/nonce and the correlation value. FIDPlaceholder is left alone.
        int batch_index;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Creating response message with result of encryption operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueIdentifier: " + unique_identifier);
            // The data heading and bytes go out at ddlTrace rather than ddlDebug, so the payload
            // carries its own detail level, apart from the surrounding fields.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", data, 0, (data != null) ? data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "IV/Counter/Nonce:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", iv_counter_nonce, 0, (iv_counter_nonce != null) ? iv_counter_nonce.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", correlation_value, 0, (correlation_value != null) ? correlation_value.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code 31 gives the TElKMIPEncryptResponse item. The four payload fields are
        // stored as given, null included.
        batch_index = FResponseMessage.addBatchItem(31, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setUniqueIdentifier(unique_identifier);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setData(data);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setIVCounterNonce(iv_counter_nonce);
        ((TElKMIPEncryptResponse)FResponseMessage.getBatchItem(batch_index)).setCorrelationValue(correlation_value);

        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;

        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

    /**
     * Assembles the response for Decrypt request.
     * @param result_status Result status.
     * @param unique_identifier The unique identifier of a cryptographic object under which the encrypted data is encoded..
     * @param data Decrypted data.
     * @param correlation_value The correlation value.
     * @param unique_id The server-generated data unique identifying this operation.
     * @param message_extension Certan data that are not part of the KMIP standard.
     * @param asynchronous_correlation_value Asynchronous correlation value.
     */
    public final void decrypt(int result_status, String unique_identifier, byte[] data, byte[] correlation_value, byte[] unique_id, TElKMIPMessageExtension message_extension, byte[] asynchronous_correlation_value)
    {
        // Appends a Decrypt response item with the key identifier, the decrypted data and the
        // correlation value; unlike encrypt it has no IV/counter/nonce field.
        int batch_index;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Creating response message with result of decryption operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "ResultStatus: " + SBStrUtils.intToStr(result_status));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "UniqueIdentifier: " + unique_identifier);
            // Decrypted data is dumped at ddlTrace and the other fields at ddlDebug.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", data, 0, (data != null) ? data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", correlation_value, 0, (correlation_value != null) ? correlation_value.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", unique_id, 0, (unique_id != null) ? unique_id.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", asynchronous_correlation_value, 0, (asynchronous_correlation_value != null) ? asynchronous_correlation_value.length : 0);
        }

        // Operation code 32 gives the TElKMIPDecryptResponse item.
        batch_index = FResponseMessage.addBatchItem(32, result_status);
        FResponseMessage.getBatchItem(batch_index).setUniqueID(unique_id);
        ((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(batch_index)).setUniqueIdentifier(unique_identifier);
        ((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(batch_index)).setData(data);
        ((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(batch_index)).setCorrelationValue(correlation_value);

        if (message_extension != null)
            FResponseMessage.getBatchItem(batch_index).setMessageExtension(message_extension);

        FResponseMessage.getBatchItem(batch_index).setAsynchronousCorrelationValue(asynchronous_correlation_value);

        // Validate response
        if (FResponseMessage.getBatchItem(batch_index).isSet())
            return;

        FResponseMessage.removeBatchItem(batch_index);
        throw(new EElKMIPError("Required parameters are not specified"));
    }

  /**
   * Appends a Sign response item with the key identifier, the signature data and the correlation
   * value.
   */
  public final void sign(int resultStatus, String uniqueIdentifier, byte[] signatureData, byte[] correlationValue, byte[] uniqueId, 
                        TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
  {
    // idx is given its value by addBatchItem before any use, so the initial 0 is never read.
    int idx = 0;
   // The two nested ifs make the same guard as the && test used elsewhere: no dumper, or a level
   // ordinal of 0, skips the dump.
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "Creating response message with result of signing operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "UniqueIdentifier: " + uniqueIdentifier);
     // Signature bytes are dumped at ddlTrace and the other values at ddlDebug.
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "Signature Data:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", signatureData, 0, (((signatureData) != null) ? signatureData.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "Sign", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // Operation code 33 gives the TElKMIPSignResponse item.
    idx = FResponseMessage.addBatchItem(33,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPSignResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPSignResponse)(FResponseMessage.getBatchItem(idx))).setSignatureData(signatureData);
    ((TElKMIPSignResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

  /**
   * Appends a Signature Verify response item with the key identifier, the validity indicator, the
   * data and the correlation value.
   */
  public final void signatureVerify(int resultStatus, String uniqueIdentifier, int validityIndicator, 
                                   byte[] data, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension extension, 
                                   byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Creating response message with result of signature verify operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "UniqueIdentifier: " + uniqueIdentifier);
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Validity Indicator: " + SBStrUtils.intToStr(validityIndicator));
     // The data block goes out at ddlTrace, while the validity indicator stays at ddlDebug as a
     // number.
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Data:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", data, 0, (((data) != null) ? data.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "SignatureVerify", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // Operation code 34; all four payload fields are set through the
    // TElKMIPSignatureVerifyResponse cast.
    idx = FResponseMessage.addBatchItem(34,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setValidityIndicator(validityIndicator);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setData(data);
    ((TElKMIPSignatureVerifyResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

  /**
   * Appends a MAC response item with the key identifier, the MAC data and the correlation value.
   */
  public final void mac(int resultStatus, String uniqueIdentifier, byte[] macData, byte[] correlationValue, 
                       byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "Creating response message with result of perform message authentication (MAC) code operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "UniqueIdentifier: " + uniqueIdentifier);
     // MAC bytes are dumped at ddlTrace, like the other payloads.
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "MAC Data:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", macData, 0, (((macData) != null) ? macData.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MAC", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // Operation code 35 gives the TElKMIPMACResponse item, and setMACData stores the MAC bytes.
    idx = FResponseMessage.addBatchItem(35,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(idx))).setMACData(macData);
    ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

  /**
   * Appends a MAC Verify response item with the key identifier, the validity indicator and the
   * correlation value; it carries no data field.
   */
  public final void macVerify(int resultStatus, String uniqueIdentifier, int validityIndicator, byte[] correlationValue, 
                             byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asynchronousCorrelationValue)
  {
    int idx = 0;
   if ((SBDumper.Dumper != null))
    if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "Creating response message with result of perform message authentication code (MAC) verify operation");
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "UniqueIdentifier: " + uniqueIdentifier);
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "Validity Indicator: " + SBStrUtils.intToStr(validityIndicator));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "CorrelationValue:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", correlationValue, 0, (((correlationValue) != null) ? correlationValue.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "UniqueID:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", uniqueId, 0, (((uniqueId) != null) ? uniqueId.length : 0));
     SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", "Asynchronous Correlation Value:");
     SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", 
       "TElKMIPBaseServer", "MACVerify", asynchronousCorrelationValue, 0, (((asynchronousCorrelationValue) != null) ? asynchronousCorrelationValue.length : 0));
    }

    // Operation code 36 gives the TElKMIPMACVerifyResponse item.
    idx = FResponseMessage.addBatchItem(36,
                                        resultStatus);
    FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
    ((TElKMIPMACVerifyResponse)(FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPMACVerifyResponse)(FResponseMessage.getBatchItem(idx))).setValidityIndicator(validityIndicator);
    ((TElKMIPMACVerifyResponse)(FResponseMessage.getBatchItem(idx))).setCorrelationValue(correlationValue);
    if ((extension) != null)
    {
      FResponseMessage.getBatchItem(idx).setMessageExtension(extension);
    }

    FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
    if (!FResponseMessage.getBatchItem(idx).isSet())
    {
      FResponseMessage.removeBatchItem(idx);
      throw new EElKMIPError("Required parameters are not specified");
    }

  }

/**
 * Base class of the KMIP server. The members below build KMIP batch response items
 * for the RNG retrieve, RNG seed, hash and create split key operations, and dump their data.
 */
public final void rngRetrieve(int resultStatus, byte[] data, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	// The generated bytes are dumped at ddlTrace, and the identifiers and correlation value at
	// ddlDebug.
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Creating response message with Random Number Generator (RNG) output");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Data:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", data, 0, (data != null ? data.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGRetrieve", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// Operation code 37 gives a TElKMIPRNGRetrieveResponse, and setData stores the RNG output as
	// given.
	int idx = FResponseMessage.addBatchItem(37, resultStatus);
	
	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	((TElKMIPRNGRetrieveResponse )FResponseMessage.getBatchItem(idx)).setData(data);
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

/**
 * Appends an RNG Seed response item that reports, as the number dataLength, how much seed data was
 * used, besides the common fields.
 */
public final void rngSeed(int resultStatus, int dataLength, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Creating response message with amount of seed data used");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "DataLength: " + SBStrUtils.intToStr(dataLength));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RNGSeed", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// Operation code 38 gives the TElKMIPRNGSeedResponse item.
	int idx = FResponseMessage.addBatchItem(38, resultStatus);
	
	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	((TElKMIPRNGSeedResponse )FResponseMessage.getBatchItem(idx)).setDataLength(dataLength);
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

/**
 * Appends a Hash response item with the hash result data and the correlation value.
 */
public final void hash(int resultStatus, byte[] data, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Creating response message with result of the hash operation");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Data:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", data, 0, (data != null ? data.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "CorrelationValue:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", correlationValue, 0, (correlationValue != null ? correlationValue.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// Operation code 39 gives the TElKMIPHashResponse item; data and correlation value are set
	// separately through the cast.
	int idx = FResponseMessage.addBatchItem(39, resultStatus);
	
	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	((TElKMIPHashResponse )FResponseMessage.getBatchItem(idx)).setData(data);

	((TElKMIPHashResponse )FResponseMessage.getBatchItem(idx)).setCorrelationValue(correlationValue);
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

/**
 * Appends a Create Split Key response item with the identifiers of all created split key parts and
 * optional template attributes. Unlike createObject, it never writes FIDPlaceholder.
 */
public final void createSplitKey(int resultStatus, String[] uniqueIdentifiers, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
	int i;

	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Creating response message with information about the new split key");
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));

		// Null and empty identifier arrays both print UniqueIdentifiers: empty.
		if ((uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) <= 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueIdentifiers: empty");
		else {
			String uniqueIdentifiers_str = "UniqueIdentifiers: ";
			// Every identifier but the last gets a trailing comma, so {p1, p2, p3} prints
			// UniqueIdentifiers: p1, p2, p3.
			for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 2; i++) {
				uniqueIdentifiers_str = uniqueIdentifiers_str + uniqueIdentifiers[i] + ", ";
			}
			uniqueIdentifiers_str = uniqueIdentifiers_str + uniqueIdentifiers[(uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1];
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", uniqueIdentifiers_str);
		}

		if (templateAttribute != null && templateAttribute.getCount() > 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Template Attributes:");
			for (i = 0; i <= templateAttribute.getCount() - 1; i++) {
				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", templateAttribute.getItem(i));
			}
		}

		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueID:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", uniqueId, 0, (uniqueId != null ? uniqueId.length : 0));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Asynchronous Correlation Value:");
		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0));
	}
	
	// Operation code 40 gives the TElKMIPCreateSplitKeyResponse item.
	int idx = FResponseMessage.addBatchItem(40, resultStatus);

	FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
	
	// Identifiers are appended in array order; a null array adds none.
	for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1; i++) {
		((TElKMIPCreateSplitKeyResponse )FResponseMessage.getBatchItem(idx)).addUniqueIdentifier(uniqueIdentifiers[i]);
	}
	
	// Template attributes are copied only when given.
	if (templateAttribute != null) {
		((TElKMIPCreateSplitKeyResponse )FResponseMessage.getBatchItem(idx)).getTemplateAttribute().assign(templateAttribute);
	}
	
	if (messageExtension != null) {
		(FResponseMessage.getBatchItem(idx)).setMessageExtension(messageExtension);
	}
	
	(FResponseMessage.getBatchItem(idx)).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

	if (!(FResponseMessage.getBatchItem(idx)).isSet()) {
		FResponseMessage.removeBatchItem(idx);
		throw new EElKMIPError("Required parameters are not specified");
	}

}

    /**
     * Sets the protocol version and, when given, the nonce that every later response carries.
     * process throws EElKMIPError until the response protocol version reports isSet, so this call
     * has to come before the first process. The method is not final, so a subclass can override
     * it.
     */
    public void initServer(int MajorVersion, int MinorVersion, TElKMIPNonce Nonce)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Initialization of the server");

            String[] versionText = new String[1];
            system.fpc_initialize_array_unicodestring(versionText, 0);
            versionText[0] = "";
            // Four parts are joined into one line, so major 1 and minor 4 produce Protocol
            // Version: 1.4.
            String[] versionParts = new String[4];
            system.fpc_initialize_array_unicodestring(versionParts, 0);
            versionParts[0] = "Protocol Version: ";
            versionParts[1] = SBStrUtils.intToStr(MajorVersion);
            versionParts[2] = ".";
            versionParts[3] = SBStrUtils.intToStr(MinorVersion);
            system.fpc_unicodestr_concat_multi(versionText, versionParts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", versionText[0]);

            if (Nonce != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce ID:");
                // getID is called for the data, the null test and the length; a null ID dumps as
                // zero bytes.
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", Nonce.getID(), 0, Nonce.getID() != null ? (Nonce.getID()).length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", "Nonce Value:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "InitServer", Nonce.getValue(), 0, Nonce.getValue() != null ? (Nonce.getValue()).length : 0);
            }
        }

        // Major and minor are written into the response message's own version object. process
        // compares the request's major number with this one and refuses the whole message when
        // they differ.
        FResponseMessage.getProtocolVersion().setMajor(MajorVersion);
        FResponseMessage.getProtocolVersion().setMinor(MinorVersion);
        // A null nonce skips the assign and leaves whatever nonce the response already has.
        if (Nonce != null)
        {
            FResponseMessage.getNonce().assign(Nonce);
        }
    }

    /**
     * Delegates to the response message, so the attestation type belongs to FResponseMessage as a
     * whole rather than to any batch item.
     */
    public final void addAttestationType(int AttestationType)
    {
        FResponseMessage.addAttestationType(AttestationType);
    }

    /**
     * Delegates the clearing to the response message; batch items are not affected by this call.
     */
    public final void clearAttestationTypes()
    {
        FResponseMessage.clearAttestationTypes();
    }

    /**
     * Appends a Join Split Key response item (operation code 41) with the identifier of the joined
     * object and optional template attributes; it does not record FIDPlaceholder.
     */
    public final void joinSplitKey(int ResultStatus, String UniqueIdentifier, TElKMIPTemplateAttribute TemplateAttribute, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Creating response message with result of combine a list of Split Keys into a single Managed Cryptographic Object");

            String[] resultStatusText = new String[1];
            system.fpc_initialize_array_unicodestring(resultStatusText, 0);
            resultStatusText[0] = "";
            system.fpc_unicodestr_concat(resultStatusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", resultStatusText[0]);

            String[] identifierText = new String[1];
            system.fpc_initialize_array_unicodestring(identifierText, 0);
            identifierText[0] = "";
            system.fpc_unicodestr_concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", identifierText[0]);

            if (TemplateAttribute != null && TemplateAttribute.getCount() > 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Template Attributes:");
                {
                    // The do-while tests i before incrementing it, so with lastIndex 2 the body
                    // runs for i = 0, 1 and 2 and stops when the test sees 2 >= 2. The if in front
                    // keeps the body from running once for an empty template.
                    int lastIndex = TemplateAttribute.getCount() - 1;
                    int i = 0;
                    if (0 <= lastIndex)
                    do
                    {
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", TemplateAttribute.getItem(i));
                    } while (!(i++ >= lastIndex));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", UniqueID, 0, UniqueID != null ? ((UniqueID).length) : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AsynchronousCorrelationValue, 0, AsynchronousCorrelationValue != null ? ((AsynchronousCorrelationValue).length) : 0);
        }

        // 41 is the operation code of the Join Split Key response
        int Index = FResponseMessage.addBatchItem(41, ResultStatus);
        // The identifier and the template are set through the TElKMIPJoinSplitKeyResponse cast,
        // which depends on code 41 producing that class.
        FResponseMessage.getBatchItem(Index).setUniqueID(UniqueID);
        ((TElKMIPJoinSplitKeyResponse)FResponseMessage.getBatchItem(Index)).setUniqueIdentifier(UniqueIdentifier);
        if (TemplateAttribute != null)
        {
            ((TElKMIPJoinSplitKeyResponse)FResponseMessage.getBatchItem(Index)).getTemplateAttribute().assign(TemplateAttribute);
        }
        if (MessageExtension != null)
        {
            FResponseMessage.getBatchItem(Index).setMessageExtension(MessageExtension);
        }
        FResponseMessage.getBatchItem(Index).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);
        if (!FResponseMessage.getBatchItem(Index).isSet())
        {
            FResponseMessage.removeBatchItem(Index);
            throw new EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Frees every stored request object and then empties the list. Freeing comes first because the
     * list holds the only references this class keeps to them.
     */
    protected final void clearRequests() 
    {
        {
            // Same guarded do-while as in joinSplitKey: for three items the body frees indexes 0,
            // 1 and 2, and for an empty list it does not run at all.
            int lastIndex = FRequests.getCount() - 1;
            int i = 0;
            if (0 <= lastIndex)
            do
            {
                ((TObject)FRequests.getItem(i)).Free();
            } while (!(i++ >= lastIndex));
        }
        // clear drops the references to the objects just freed and leaves an empty list for the
        // next batch.
        FRequests.clear();
    }

    /**
     * Returns the stored request object at Index, or null when Index is at or past the end; with
     * two items, index 2 gives null.
     */
    protected final TElKMIPRequestBatchItem getRequests(int Index)
    {
        if (FRequests.getCount() <= Index) 
            return null;

        // The cast assumes each entry is a TElKMIPRequestBatchItem, as the objects process adds
        // from the factory are.
        return (TElKMIPRequestBatchItem)FRequests.getItem(Index);
    }

    /**
     * Public access to the stored request objects, with the same behaviour as getRequests,
     * including null past the end.
     */
    public final TElKMIPRequestBatchItem getRequest(int Index)
    {
        return getRequests(Index);
    }

	/**
	 * Handles one request message from start to finish and returns the response. It resets
	 * per-request state, calls doStartProcess, and refuses the whole message on a load error or
	 * version mismatch. Otherwise it authenticates through doAuthenticationValidate and processes
	 * each batch item in order. Finally it calls doFinishProcess with the overall success flag and
	 * returns a new message filled from FResponseMessage.
	 */
	public TElKMIPResponseMessage process(TElKMIPRequestMessage request)
	{
		TElKMIPResponseMessage result;
		// These TSBBoolean holders are passed to the abstract hooks, which report back by changing
		// the holder's value. fpcDeepCopy writes a value into an existing holder, so the same
		// object stays shared with the hooks.
		TSBBoolean Success = new TSBBoolean();
		TSBBoolean Authenticated = new TSBBoolean();
		TSBBoolean ReqProcessed = new TSBBoolean();
		int i;
		TElKMIPBatchItemFactory factory;

		// Dumps the request header fields before any checks, load result and error message
		// included, so a refused message is still logged.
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

		// Without a set response protocol version the call fails at once, before any state is
		// reset or any hook runs.
		if (!FResponseMessage.getProtocolVersion().isSet())
		{
			throw new EElKMIPError("Server must be initialized");
		}

		// Success starts true. It becomes false on message-level refusal, failed authentication, a
		// failed load check, an unknown operation, an exception, or a handler reporting failure.
		TSBBoolean.assign(true).fpcDeepCopy(Success);
		// Placeholder state from the previous message is discarded before any item runs.
		FIDPlaceholder = "";
		FCanUseIDPlaceholder = (request.getBatchErrorContinuationOption() == 2) && request.getBatchOrderOption();
		// Earlier batch items are removed and a new timestamp is set, so the response reflects
		// only this request.
		FResponseMessage.clearBatchItems();
		FResponseMessage.setTimeStamp(SBDateUtils.dateTimeNow());
		// Request objects from the previous call are freed here, not at the end of process, so
		// they stay reachable through getRequest until the next message arrives.
		clearRequests();
		// The request version is captured before doStartProcess, so that hook and every later
		// check see it.
		FRequestProtocolVersion.assign(request.getProtocolVersion());

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoStartProcess");
		}

		// doStartProcess runs after the reset and before any validation, so it sees an empty
		// response and fresh state for every message, including ones refused just after.
		doStartProcess();

		// The whole message is refused when it failed to load or its protocol version does not fit
		if ((request.getLoadResult() == 3) || (request.getLoadResult() == 5) || (FResponseMessage.getProtocolVersion().getMajor() != FRequestProtocolVersion.getMajor()) || ((request.getLoadResult() == 2) && (FResponseMessage.getProtocolVersion().getMinor() == FRequestProtocolVersion.getMinor())))
		{
			// Message-level refusal: load results 5 and 3 get reason 4 with fixed texts, load
			// result 2 gets reason 7 with the request's own load error text, and anything else can
			// only be a major version mismatch and gets reason 4. For example, load result 0 with
			// request major 2 and response major 1 reaches the default branch.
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

			// A refusal sets Success to false and skips authentication and the batch;
			// doFinishProcess still runs below.
			TSBBoolean.assign(false).fpcDeepCopy(Success);
		}
		else
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoAuthenticationValidate");
			}

			// Authenticated defaults to false, so doAuthenticationValidate must set it to true for
			// the batch to run.
			TSBBoolean.assign(false).fpcDeepCopy(Authenticated);
			doAuthenticationValidate(request.getAuthentications(), Authenticated);

			// A failed authentication adds one message-level item with reason 3 and skips every
			// batch item.
			if (!TSBBoolean.assign(Authenticated))
			{
				failureResponse(0, 3, "Error checking authentication", null, null);
				TSBBoolean.assign(false).fpcDeepCopy(Success);
			}
			else
			{
				// A new factory is created for each process call and freed in the finally block,
				// even when the loop throws.
				factory = new TElKMIPBatchItemFactory();
				try
				{
					// The body also sets the loop variable to stop early: setting i to
					// getBatchCount() - 1 makes the next increment end the loop.
					for (i = 0; i <= (request.getBatchCount() - 1); i++)
					{
						try
						{
							// A request object of the operation's class is created, appended to
							// FRequests and filled from the incoming item through assign. The
							// index returned by add_2 is used to fetch it back, so getRequest(i)
							// later serves the object made for batch item i.
							getRequests(FRequests.add_2(factory.createRequestInstance(request.getBatchItem(i).getOperation(), true))).assign(request.getBatchItem(i));
							// Items that failed to load are answered by checkRequestOperation
							// itself and never reach doRequest or a handler.
							if (checkRequestOperation(request.getBatchItem(i)))
							{
								if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Calling DoRequest");
								}
								// doRequest sees each item's operation and the message credentials
								// first. Leaving the flag false lets normal dispatch go on, while
								// setting it true makes this loop answer the item with a rejection
								// instead.
								TSBBoolean.assign(false).fpcDeepCopy(ReqProcessed);
								doRequest(request.getBatchItem(i).getOperation(), request.getAuthentications(), ReqProcessed);
								// Dispatch by the runtime class of the incoming item: the first
								// matching instanceof wins, and each handler reports its own
								// success through the shared Success holder.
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
										// An item of none of the listed classes gets reason 5 with
										// Unknown Operation and counts as a failure.
										failureResponse(request.getBatchItem(i).getOperation(), 5, "Unknown Operation", null, null);
										TSBBoolean.assign(false).fpcDeepCopy(Success);
									}
								}
								else
								{
									// A rejection from doRequest gets reason 12 with Rejected by
									// user but leaves Success unchanged, so by itself it never
									// stops the batch.
									failureResponse(request.getBatchItem(i).getOperation(), 12, "Rejected by user", null, null);
								}
							}
							else
							{
								// checkRequestOperation has already added the failure item, so
								// only the success flag is cleared here.
								TSBBoolean.assign(false).fpcDeepCopy(Success);
							}

							// A failed item stops the batch unless the client asked to continue
							if (TSBBoolean.not(Success) && (request.getBatchErrorContinuationOption() != 1))
							{
								// With any continuation option other than 1, a failed item ends
								// the batch: i becomes the last index and the loop's increment
								// exits. With 4 items, option 2 and a failure at index 1, the
								// items at indexes 2 and 3 are never processed.
								i = request.getBatchCount() - 1;
								if (request.getBatchErrorContinuationOption() == 3)
								{
									// Option 3 also hands the response built so far to
									// doUndoResponeses before the loop ends.
									doUndoResponeses(FResponseMessage);
								}
							}
							else
							{
								// Otherwise Success is reset to true. Under option 1 a failed item
								// therefore does not carry over to the next one, and a loop that
								// runs to its end passes true on to doFinishProcess.
								TSBBoolean.assign(true).fpcDeepCopy(Success);
							}
						}
						catch (Exception E)
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								// The exception text is dumped at error level before it becomes a
								// failure item.
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", E.getMessage());
							}
							// An exception from any step of an item becomes a message-level
							// failure item with operation 0, reason 4 and the exception's message
							// as text.
							failureResponse(0, 4, E.getMessage(), null, null);
							// Any exception ends the batch whatever the continuation option;
							// option 3 additionally gets the undo call.
							i = request.getBatchCount() - 1;
							TSBBoolean.assign(false).fpcDeepCopy(Success);
							if (request.getBatchErrorContinuationOption() == 3)
							{
								doUndoResponeses(FResponseMessage);
							}
						}
					}
				}
				finally
				{
					{
						// freeAndNil needs an array slot to clear, and the local variable is
						// updated from that slot afterwards.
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

		// doFinishProcess runs exactly once for every call that passed the initialization check,
		// with the final success value: false after a refusal, a failed authentication or an early
		// stop.
		doFinishProcess(Success);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Response message:");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "TimeStamp: " + SBDateUtils.dateTimeToString(FResponseMessage.getTimeStamp()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce ID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getID(), 0, FResponseMessage.getNonce().getID() != null ? FResponseMessage.getNonce().getID().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Nonce Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", FResponseMessage.getNonce().getValue(), 0, FResponseMessage.getNonce().getValue() != null ? FResponseMessage.getNonce().getValue().length : 0);
			// The batch count dumped here comes from the request, not the response, which may hold
			// more or fewer items.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Process", "Batch Count: " + SBStrUtils.intToStr(request.getBatchCount()));
		}

		// The caller gets a separate message object filled through assign, not FResponseMessage
		// itself, which the next process call clears and reuses.
		result = new TElKMIPResponseMessage();
		result.assign(FResponseMessage);
		return result;
	}

	/**
	 * Called for each item that passed the load check, before dispatch, with its operation code
	 * and the message credentials. In process, a holder set to true makes the item be rejected
	 * with reason 12, and false lets it go on to its handler.
	 */
	protected abstract void doRequest(int AnReqOperation, TElKMIPCredentialList AnCredentialList, TSBBoolean rezShouldClose);

	/**
	 * Each operation handler receives the incoming request item and the shared Success holder, and
	 * process reads the holder after the call to decide whether to stop. process adds no item for
	 * a dispatched request, so the handler must supply it, for example through activateObject.
	 */
	protected abstract void doActivateObject(TElKMIPActivateRequest ActivateRequest, TSBBoolean rezShouldClose);

	protected abstract void doAddAttribute(TElKMIPAddAttributeRequest AddAttributeRequest, TSBBoolean rezShouldClose);

	protected abstract void doArchiveObject(TElKMIPArchiveRequest ArchiveRequest, TSBBoolean rezShouldClose);

	/**
	 * Receives the message credentials once per message. process treats the holder as the
	 * authentication verdict and refuses the whole batch unless it ends up true.
	 */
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
	 * Called once per process call, after the state reset and before any validation of the
	 * message.
	 */
	protected abstract void doStartProcess();

	/**
	 * Called once at the end of every process call that passed the initialization check, with the
	 * final success holder.
	 */
	protected abstract void doFinishProcess(TSBBoolean rezShouldClose);

	/**
	 * Called with the live response message when a failed item or an exception stops the batch
	 * under continuation option 3.
	 */
	protected abstract void doUndoResponeses(TElKMIPResponseMessage ResponseMessage);

	/**
	 * Returns the live response message. Unlike process's return value, this object is cleared and
	 * refilled on the next process call.
	 */
	public TElKMIPResponseMessage getResponseMessage() { return FResponseMessage; }

	/**
	 * A second public name for the same lookup as getRequest, with the same null result past the
	 * end.
	 */
	public final TElKMIPRequestBatchItem getRequestItem (int Index)
        { return getRequests(Index); }

	// Sends a failure response and returns false when the request item did not load cleanly
	public final boolean checkRequestOperation(TElKMIPRequestBatchItem AnRequest)
        {
        boolean Result;
        Result = false;
        // Load result 5 is refused with reason 4 and Message cannot be parsed; load result 3,
        // checked next, gets reason 4 and the duplicate-field text.
        if (((AnRequest.getLoadResult()) != 5))
        {
                if (((AnRequest.getLoadResult()) != 3))
                {
                        // Load result 2 is refused with reason 7 and the item's load error message
                        // only when the response and request minor versions are equal; with
                        // different minors the item passes. So response 1.4 with request 1.4 is
                        // refused, while response 1.4 with request 1.2 is accepted.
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
                failureResponse(AnRequest.getOperation(), 4, "Message cannot be parsed", AnRequest.getUniqueID(), null);
        }
        
        // Result stays false on every refusal path; the early return is the only way to get true.
        return Result;
	}
    
}
