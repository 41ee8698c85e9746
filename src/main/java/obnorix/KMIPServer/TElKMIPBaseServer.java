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

/**
 * Base for KMIP servers. It collects responses to requests as batch items in FResponseMessage and
 * tracks the last successful object identifier in FIDPlaceholder.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Holds the protocol version of the request being answered. It starts at 0.0 and is released
     * in Destroy.
     */
    protected TElKMIPProtocolVersion FRequestProtocolVersion = new TElKMIPProtocolVersion(0, 0); 
    
    /**
     * Response that the operation methods append batch items to. One item is added per successful
     * call.
     */
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage(); 
    
    protected boolean FCanUseIDPlaceholder ; 
    /**
     * Identifier from the last operation that ended with result status 0. createKeyPair stores the
     * private key identifier here.
     */
    protected String FIDPlaceholder ; 
    protected ArrayList FRequests = new ArrayList(); 
    
    
    @Override
    public void Destroy()
    {
        // freeAndNil takes the field wrapped in an array so it can clear it. The result is copied
        // back, which leaves the field null after release, and this is repeated for each owned
        // object before super.Destroy.
        Object freeAndNilTempForObject0[] = {FRequestProtocolVersion};
        SBUtils.freeAndNil(freeAndNilTempForObject0);
        FRequestProtocolVersion = (TElKMIPProtocolVersion)freeAndNilTempForObject0[0];
        Object freeAndNilTempForObject1[] = {FResponseMessage};
        SBUtils.freeAndNil(freeAndNilTempForObject1);
        FResponseMessage = (TElKMIPResponseMessage)freeAndNilTempForObject1[0];
        Object freeAndNilTempForObject2[] = {FRequests};
        SBUtils.freeAndNil(freeAndNilTempForObject2);
        FRequests = (ArrayList)freeAndNilTempForObject2[0];
        // The base class is destroyed last, after every owned object has been released.
        super.Destroy();
    }
    
    
    
    
    /**
     * Adds a failure batch item for the given operation to the response. Throws EElKMIPError,
     * leaving the response unchanged, when the item does not report isSet.
     */
    public final void failureResponse(int operation, int resultReason, final String resultMessage, final byte[] uniqueIDValue, TElKMIPMessageExtension extension)
    {
        // All debug output is skipped when no dumper is installed or its level has ordinal 0.
        // Nothing in this block changes the response, so it can be removed without effect on the
        // protocol.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
	                "SBKMIPServer", 
	                "TElKMIPBaseServer", 
	                "FailureResponse", 
	                "Creating response message with error information");
        	// The message text is built in a one-element array because fpc_unicodestr_concat
        	// writes its result into element 0. The element is set to "" first so the
        	// concatenation starts from a defined value.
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
        	// A null uniqueIDValue is dumped with length 0 instead of dereferencing it, so logging
        	// never throws on a missing ID.
        	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer",
                    "TElKMIPBaseServer", 
                    "FailureResponse", 
                    uniqueIDValue, 0, (uniqueIDValue != null) ? uniqueIDValue.length : 0);
        }

        
        // A failure item is always added with result status 1, whatever the operation. The
        // operation argument only labels the item.
        int index = FResponseMessage.addBatchItem(operation, 1);
        FResponseMessage.getBatchItems(index).setResultReason(resultReason);
        FResponseMessage.getBatchItems(index).setResultMessage(resultMessage);
        FResponseMessage.getBatchItems(index).setUniqueID(uniqueIDValue);
        
        // The extension is only set when one is given, so a null argument never overwrites the
        // item's own extension with null.
        if (extension != null)
        {
            FResponseMessage.getBatchItems(index).setMessageExtension(extension);
        }
        // isSet is checked only after every field has been written. Checking earlier would reject
        // items that are still being filled in.
        if (!FResponseMessage.getBatchItems(index).isSet())
        {
            // The item is removed before throwing. Otherwise the half-filled item would stay in
            // FResponseMessage and be sent with the next response.
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
    }
    
    
    /**
     * Adds a create result to the response and, when the status is 0, records uniqueIdentifier as
     * the ID placeholder. Throws EElKMIPError without changing the response or the placeholder
     * when the item is incomplete.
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
            if (attributes != null)
            {
                // The header line is written only when there is at least one attribute. An empty
                // or null attribute set prints nothing.
                if (attributes.getCount() > 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                            "SBKMIPServer", 
                            "TElKMIPBaseServer", 
                            "CreateObject", 
                            "Template Attributes:");
                    // stop is count - 1 and the loop runs while i <= stop. With 3 attributes it
                    // visits items 0, 1 and 2.
                    for (int i = 0, stop = attributes.getCount() - 1; i <= stop; i++)
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                                "KMIPServer", 
                                "SBKMIPServer", 
                                "TElKMIPBaseServer", 
                                "CreateObject", 
                                attributes.getItems(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                    "SBKMIPServer", 
                    "TElKMIPBaseServer", 
                    "CreateObject", 
                    "UniqueID:");
            // A null array is written with length 0 here and below, so a missing unique ID or
            // correlation value does not break the log output.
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

        // The batch item is added with the fixed operation value 1 and then cast to
        // TElKMIPCreateResponse. addBatchItem must return that response type for this value,
        // otherwise the casts below throw ClassCastException. The item is already in
        // FResponseMessage before any of its fields are filled in.
        int index = FResponseMessage.addBatchItem(1, resultStatus);
        FResponseMessage.getBatchItems(index).setUniqueID(uniqueIDValue);
        ((TElKMIPCreateResponse)FResponseMessage.getBatchItems(index)).setObjectType(objectType);
        ((TElKMIPCreateResponse)FResponseMessage.getBatchItems(index)).setUniqueIdentifier(uniqueIdentifier);
        
        // Template attributes are copied with assign rather than stored by reference. A null
        // argument leaves the item's own template attribute as created.
        if (attributes != null)
        {
            ((TElKMIPCreateResponse)FResponseMessage.getBatchItems(index)).getTemplateAttribute().assign(attributes);
        }
        if (extension != null)
        {
            FResponseMessage.getBatchItems(index).setMessageExtension(extension);
        }
        // Unlike the extension, the asynchronous correlation value is always written, including
        // when it is null.
        FResponseMessage.getBatchItems(index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
        // If isSet reports the item incomplete, it is taken out again before the exception.
        // FResponseMessage is then left as it was before the call, and FIDPlaceholder is not
        // touched because the throw comes first.
        if (!FResponseMessage.getBatchItems(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
        if (resultStatus == 0)
        {
            FIDPlaceholder = uniqueIdentifier;
        }
    }
    
    /**
     * Adds a key pair result to the response and, when the status is 0, records the private key
     * identifier as the ID placeholder.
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
            if (privateKeyAttributes != null)
            {
                if (privateKeyAttributes.getCount() > 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", 
                            "SBKMIPServer", 
                            "TElKMIPBaseServer", 
                            "CreateKeyPair", 
                            "PrivateKey Template Attributes:");
                    // Private and public attribute sets are dumped separately, each with its own
                    // header. Either set may be absent.
                    for (int i = 0, stop = privateKeyAttributes.getCount() - 1; i <= stop; i++)
                        SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                                "KMIPServer", 
                                "SBKMIPServer", 
                                "TElKMIPBaseServer", 
                                "CreateKeyPair", 
                                privateKeyAttributes.getItems(i));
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
                                publicKeyAttributes.getItems(i));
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

        // Fixed operation value 2; the casts below need addBatchItem to return a
        // TElKMIPCreateKeyPairResponse for it.
        int index = FResponseMessage.addBatchItem(2, resultStatus);
        FResponseMessage.getBatchItems(index).setUniqueID(uniqueIDValue);
        
        ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItems(index)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
        ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItems(index)).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
        
        // Each key's attributes are copied into its own template attribute of the item. Either one
        // may be null on its own.
        if (privateKeyAttributes != null)
        {
            ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItems(index)).getPrivateKeyTemplateAttribute().assign(privateKeyAttributes);
        }
        if (publicKeyAttributes != null)
        {
            ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItems(index)).getPublicKeyTemplateAttribute().assign(publicKeyAttributes);
        }
        if (extension != null)
        {
            FResponseMessage.getBatchItems(index).setMessageExtension(extension);
        }
        FResponseMessage.getBatchItems(index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
        // Same rollback as in createObject: the incomplete item is removed before the exception,
        // and the placeholder is not updated.
        if (!FResponseMessage.getBatchItems(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
        if (resultStatus == 0)
        {
            // For a key pair, the placeholder takes the private key identifier, never the public
            // one. Code that resolves the placeholder after this call therefore addresses the
            // private key.
            FIDPlaceholder = privateKeyUniqueIdentifier;
        }
    }
    
    /**
     * Adds a register result to the response and, when the status is 0, records uniqueIdentifier
     * as the ID placeholder.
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
                                attributes.getItems(i));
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

        // Fixed operation value 3; the casts below need addBatchItem to return a
        // TElKMIPRegisterResponse for it.
        int index = FResponseMessage.addBatchItem(3, resultStatus);
        FResponseMessage.getBatchItems(index).setUniqueID(uniqueIDValue);
        ((TElKMIPRegisterResponse)FResponseMessage.getBatchItems(index)).setUniqueIdentifier(uniqueIdentifier);
        
        if (attributes != null)
        {
            ((TElKMIPRegisterResponse)FResponseMessage.getBatchItems(index)).getTemplateAttribute().assign(attributes);
        }
        if (extension != null)
        {
            FResponseMessage.getBatchItems(index).setMessageExtension(extension);
        }
        FResponseMessage.getBatchItems(index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
        // Same rollback: the incomplete item is removed before the exception, and the placeholder
        // is not updated.
        if (!FResponseMessage.getBatchItems(index).isSet())
        {
            FResponseMessage.removeBatchItem(index);
            throw new EElKMIPError("Required parameters are not specified");
        }
        if (resultStatus == 0)
        {
            FIDPlaceholder = uniqueIdentifier;
        }
    }
    
}
