package obnorix.KMIPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * This is the base for KMIP servers. It collects response batch items in FResponseMessage, one
 * item per call to the methods below. FIDPlaceholder holds the unique identifier taken from the
 * last successful reCertify or single-result locate call.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	protected String FIDPlaceholder;


			/** 
			 *  Adds a ReCertify response item to the response message.
			 */
	public final void reCertify(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute attrs, byte[] uniqueID, TElKMIPMessageExtension msgExt, byte[] asynchronousCorrelationValue)
	{
		// All logging is skipped when no dumper is installed or its level ordinal is 0. The
		// response is built the same way either way.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Creating response message with information about renew an existing certificate for the same key pair");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueIdentifier: " + (uniqueIdentifier != null ? uniqueIdentifier : ""));
			if (attrs != null && attrs.getCount() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Template Attributes:");
				for (int i = 0; i <= attrs.getCount() - 1; i++)
				{
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", attrs.getItem(i));
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueID:");
			// A null array is logged with length 0 instead of being dereferenced.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", uniqueID, 0, (uniqueID != null) ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		// addBatchItem returns the index of the new item. The item is fetched again by that index
		// and cast to the matching response class. That cast assumes the code passed here makes
		// addBatchItem create a TElKMIPReCertifyResponse.
		int idx = FResponseMessage.addBatchItem(7, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
		// The template attributes are copied into the item's own template with assign. A null
		// attrs leaves that template as it was created.
		if (attrs != null)
		{
			((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).getTemplateAttribute().assign(attrs);
		}
		// A null extension is not passed on, so the item keeps its default extension.
		if (msgExt != null)
		{
			FResponseMessage.getBatchItem(idx).setMessageExtension(msgExt);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// The item stays in the message until this check, so it is removed before throwing. A
		// failed call therefore leaves the response message as it was before the call.
		if (!FResponseMessage.getBatchItem(idx).isSet())
		{
			FResponseMessage.removeBatchItem(idx);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// Only a status of 0 replaces the placeholder, and a null identifier is stored as given.
		// Any other status leaves the value from the previous call in place.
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
		String tmp = "";
		int i;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Creating response message with information about found objects");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "LocatedItems: " + SBStrUtils.intToStr(locatedItemsCnt));
			// A null array and an empty array both log "empty", so the indexing in the else branch
			// only runs with at least one element.
			if ((uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) <= 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueIdentifiers: empty");
			}
			else
			{
				tmp = "UniqueIdentifiers: ";
				// This joins the identifiers with ", " and writes no trailing separator. For
				// example, {"a","b","c"} gives "UniqueIdentifiers: a, b, c". The last element is
				// appended after the loop.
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
		// The item created for this code is cast to TElKMIPLocateResponse below.
		int idx = FResponseMessage.addBatchItem(8, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPLocateResponse)FResponseMessage.getBatchItem(idx)).setLocatedItems(locatedItemsCnt);
		for (i = 0; i <= (uniqueIdentifiers != null ? uniqueIdentifiers.length : 0) - 1; i++)
		{
			((TElKMIPLocateResponse)FResponseMessage.getBatchItem(idx)).addUniqueIdentifier(uniqueIdentifiers[i]);
		}
		if (msgExt != null)
		{
			FResponseMessage.getBatchItem(idx).setMessageExtension(msgExt);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
		// This is the same rollback as in reCertify. The batch item is dropped before the error so
		// that no half-filled Locate item stays in the message.
		if (!FResponseMessage.getBatchItem(idx).isSet())
		{
			FResponseMessage.removeBatchItem(idx);
			throw new EElKMIPError("Required parameters are not specified");
		}
		// The placeholder is taken only when the status is 0 and exactly one identifier came back.
		// With none, several, a null array or any other status, it is cleared to an empty string.
		// A stale identifier from an earlier call is never kept.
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
		// The item created for this code is cast to TElKMIPCheckResponse below.
		int idx = FResponseMessage.addBatchItem(9, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		// A result reason is set only for a status of 1. Every other status leaves the reason
		// unset.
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
		// Check does not touch FIDPlaceholder, whatever the result. The placeholder keeps whatever
		// the last reCertify or locate call set.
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
		// This overload passes 0 for the usage mask, the usage limits count and the lease time.
		check(resultStatus, uniqueIdentifier, 0, 0, 0, uniqueID, msgExt, asynchronousCorrelationValue);
	}
}
