package obnorix.KMIPClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertificateList;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;

/**
 * Client that queues KMIP operations as batch items in one shared request message. Each public
 * method appends exactly one item to FMessage or, if the item is incomplete, leaves FMessage as it
 * was and throws.
 */
public class TElKMIPClient extends TSBBaseObject 
{
	
	/**
	 * Shared by every operation method, so items from successive calls pile up in one message in
	 * call order.
	 */
	protected TElKMIPRequestMessage FMessage = new TElKMIPRequestMessage();


	public final void modifyAttribute(TElKMIPAttribute attribute, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
		// The code passed to addBatchItem decides the item's class. The cast on the following
		// lines must name that class, or it throws ClassCastException.
		int BatchItemID = FMessage.addBatchItem(14);
		// Each item gets a 4-byte big-endian ID from a random 32-bit value, so items within one
		// message can be told apart.
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(BatchItemID)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(BatchItemID)).setAttribute(attribute);
		// The extension is attached only when one is given, so a null argument leaves the item's
		// own default untouched.
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		// The item's own isSet decides which fields are required. The client checks nothing else.
		if (!FMessage.getBatchItem(BatchItemID).isSet())
		{
			// The item is removed before throwing so a failed call leaves no half-built item
			// behind to be sent with later ones.
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}
	

	/**
	 * Deletes an attribute by name only. The overload below also targets a single instance by
	 * index.
	 */
	public final void deleteAttribute(String attributeName, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	 * Same as the name-only form, plus an attribute index for multi-instance attributes.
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
		if (!FMessage.getBatchItem(BatchItemID).isSet())
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}
	

	public final void obtainLease(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	 * usageLimitsCount is a long and is passed through unchanged. No range is checked here.
	 */
	public final void getUsageAllocation(long usageLimitsCount, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	
	
	public final void activateObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	 * Reason code and message are written into the request's existing revocation-reason object
	 * rather than into a new one.
	 */
	public final void revokeObject(int revocationReasonCode, String revocationMessage, String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
     * Same as the overload above, plus a compromise date. The date is stored as given, including
     * null.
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
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}

	public final void destroyObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	
	
	public final void archiveObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	

	public final void recoverObject(String uniqueIdentifier,
		TElKMIPMessageExtension messageExtension)
	{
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
	 * Both the certificate list and the identifier array are optional. Whether an item with
	 * neither is accepted is left to isSet.
	 */
	public final void validate(TElKMIPCertificateList certificates, String[] uniqueIdentifiers,
		TElKMIPMessageExtension messageExtension)
	{
		int BatchItemID = FMessage.addBatchItem(23);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		// A null list leaves the request's own list as it was. Otherwise the contents are assigned
		// into it, not shared by reference.
		if (certificates != null)
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).getCertificates().assign(certificates);
		// A null array counts as zero identifiers. For example, null adds nothing, while {"a","b"}
		// adds two identifiers in array order.
		int ui = 0;
		if (uniqueIdentifiers != null)
			ui = uniqueIdentifiers.length;
		int ui2 = 0;
		while (ui2 < ui) {
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).addUniqueIdentifier(uniqueIdentifiers[ui2]);
			ui2++;
		}
			
			
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}
	}
	

	/**
	 * Same as the overload above, plus a validity date, which is set after the identifiers.
	 */
	public final void validate(java.util.Date validityDate, TElKMIPCertificateList certificates, String[] uniqueIdentifiers,
		TElKMIPMessageExtension messageExtension)
	{
		int BatchItemID = FMessage.addBatchItem(23);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		// Null certificates are skipped, as in the overload above.
		if (certificates != null)
			((TElKMIPValidateRequest)FMessage.getBatchItem(BatchItemID)).getCertificates().assign(certificates);
		// A null array again means zero identifiers.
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
	 * Each entry of queryFunctions is added in order as one query function. Duplicates are kept as
	 * given.
	 */
	public final void query(int[] queryFunctions, TElKMIPMessageExtension messageExtension)
	{
		// A null array gives l = 0, so funcs is empty and the loop adds nothing.
		int l = 0;
		if (queryFunctions != null)
			l = queryFunctions.length;
		// The functions are added from this copy, not from the caller's array.
		int[] funcs = new int[l];
		system.fpc_copy_shallow_array(queryFunctions, funcs, -1, -1);
		int BatchItemID = FMessage.addBatchItem(24);
		FMessage.getBatchItem(BatchItemID).setUniqueID(SBBufferUtils.getByteArrayFromDWordBE(SBRandom.sbRndGenerate(0)));
		int i = 0;
		while (i < l) {
			((TElKMIPQueryRequest)FMessage.getBatchItem(BatchItemID)).addQueryFunction(funcs[i]);
			i++;
		}
			
			
		if (messageExtension != null)
			FMessage.getBatchItem(BatchItemID).setMessageExtension(messageExtension);
		if (!FMessage.getBatchItem(BatchItemID).isSet()) 
		{
			FMessage.removeBatchItem(BatchItemID);
			throw new EElKMIPError("Required parameters are not specified");
		}	
	}
	
	
	/**
	 * The requested versions are assigned into the request's own list, so later changes to
	 * protocolVersions do not affect the queued item.
	 */
	public final void discoverVersions(TElKMIPProtocolVersionList protocolVersions,
		TElKMIPMessageExtension messageExtension)
	{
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
	 * The correlation value is stored as given on the Cancel request. It has to match a value the
	 * server returned earlier.
	 */
	public final void cancel(byte[] asyncCorrelationValue,
		TElKMIPMessageExtension messageExtension)
	{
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
	 * Poll takes the same asynchronous correlation value as cancel, under its own operation code.
	 */
	public final void poll(byte[] asyncCorrelationValue,
		TElKMIPMessageExtension messageExtension)
	{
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

}
