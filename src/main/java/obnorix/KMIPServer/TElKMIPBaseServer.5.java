package obnorix.KMIPServer;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPResponseMessage;

/**
 * Base for KMIP servers that collect the replies to one request as batch items in a single
 * response message. Every public method appends exactly one item or, if that item is incomplete,
 * throws and leaves the message unchanged.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	/**
	 * Shared across all calls on this instance, so items appended by successive calls accumulate
	 * in order in one response message.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    /**
     * Appends a Modify Attribute response carrying the object's identifier and the attribute as
     * modified. It throws EElKMIPError, with no item left behind, when the filled item reports it
     * is not set.
     */
    public final void modifyAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        // The dump block runs only when a dumper exists and its level is not the lowest ordinal,
        // so the response is built the same way whether or not logging is on. The byte arrays are
        // dumped with a length of zero when null, so null input never fails here.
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

        // The first argument selects the operation whose response item is created, and the
        // returned index is used for every later access. Each method here passes its own code (14
        // to 18), and the casts below depend on addBatchItem producing the matching response
        // subclass for that code.
        int id = FResponseMessage.addBatchItem(14, resultStatus);

        // The unique ID is set through the generic batch item before any subclass cast, so it
        // applies whatever the operation code was.
        FResponseMessage.getBatchItem(id).setUniqueID(uniqueId);

        ((obnorix.KMIPCommon.TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(id)).setUniqueIdentifier(uniqueIdentifier);
        ((obnorix.KMIPCommon.TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(id)).setAttribute(attribute);
        // A null extension is skipped rather than passed on, so whatever extension the new item
        // already has is left in place. The unique ID and correlation value, by contrast, are
        // always assigned even when null.
        if(messageExtension != null)
            FResponseMessage.getBatchItem(id).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(id).setAsynchronousCorrelationValue(correlationValue);

        // Validation happens only after every field is assigned, so isSet() judges the finished
        // item. On failure the item is removed before throwing, so the shared response message
        // never keeps a half-filled entry and the caller can retry or add other items.
        if (FResponseMessage.getBatchItem(id).isSet() == false)
        {
            // Removal must come before the throw, because once the exception propagates nothing
            // else in this method runs to undo the addBatchItem call.
            FResponseMessage.removeBatchItem(id);
            throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
        }
    }

    /**
     * Appends a Delete Attribute response carrying the object's identifier and the removed
     * attribute. The same add, fill, validate and roll-back sequence as modifyAttribute applies.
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

        // The code 15 must stay in step with the cast to TElKMIPDeleteAttributeResponse below, or
        // the cast fails at run time.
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
     * Appends an Obtain Lease response with the object's identifier, the granted lease time and
     * the last change date. An incomplete item is removed and EElKMIPError is thrown.
     */
    public final void obtainLease(int resultStatus, String uniqueIdentifier, int leaseTime, java.util.Date lastChangeDate, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] correlationValue)
    {
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "Creating response message with information about new Lease Time for requested object");
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "UniqueIdentifier: " + uniqueIdentifier);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "LeaseTime: " + SBStrUtils.intToStr(leaseTime));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "LastChangeDate: " + SBDateUtils.dateTimeToString(lastChangeDate));
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "UniqueID:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", uniqueId, 0, (uniqueId) != null ? uniqueId.length : 0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", "Asynchronous Correlation Value:");
            obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", TElKMIPBaseServer.class.getSimpleName(), "ObtainLease", correlationValue, 0, (correlationValue) != null ? correlationValue.length : 0);
        }

        // The code 16 must correspond to TElKMIPObtainLeaseResponse for the casts that follow.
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
     * Appends a Get Usage Allocation response holding only the object's identifier beyond the
     * common batch fields.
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

        // The code 17 must correspond to TElKMIPGetUsageAllocationResponse for the cast that
        // follows.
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
     * Appends an Activate response holding only the object's identifier beyond the common batch
     * fields. An incomplete item is removed and EElKMIPError is thrown.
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

        // The code 18 must correspond to TElKMIPActivateResponse for the cast that follows.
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

}
