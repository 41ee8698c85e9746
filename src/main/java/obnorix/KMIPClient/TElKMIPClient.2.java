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

// Methods that build KMIP batch request items (derive, certify, re-certify, locate, check,
// get and attribute operations) and add them to the request message.
public class TElKMIPClient extends TSBBaseObject
{
	/**
	 * Batch items from every builder collect in this one message in call order, each at the index
	 * returned by addBatchItem.
	 */
	protected TElKMIPRequestMessage FMessage = new  obnorix.KMIPCommon.TElKMIPRequestMessage() ;
	
	/**
	 * Adds a Derive Key item to the pending request message; throws EElKMIPError if the item is
	 * not complete, leaving the batch as it was before the call.
	 */
	public final void deriveKey(int objectType, String[] uniqueIdentifiers, int derivationMethod, TElKMIPDerivationParameters parameters, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		int index = 0;
		int index_limit;

		// The number passed to addBatchItem selects the request kind, and the casts below rely on
		// it: 5 must yield a TElKMIPDeriveKeyRequest, or every cast throws ClassCastException.
		int Idx = FMessage.addBatchItem(5);
		obnorix.KMIPCommon.TElKMIPRequestBatchItem BatchItem = FMessage.getBatchItem(Idx);
		// Each batch item gets a four-byte unique ID taken big-endian from a random 32-bit value,
		// so responses in the same batch can be matched to their requests; two items can draw the
		// same value, since nothing here checks for repeats.
		BatchItem.setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));

		(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).setObjectType(objectType);
		(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).setDerivationMethod(derivationMethod);
		index_limit = 0;
		// A null array is treated as empty rather than dereferenced.
		if (uniqueIdentifiers != null)
			index_limit = uniqueIdentifiers.length ;
		// The loop runs from 1 to the length, reading element index-1; for three identifiers
		// index_limit becomes 2 and the body runs for index 1, 2 and 3. A null or empty array
		// gives -1 and skips the loop, so no identifiers are added.
		index_limit -= 1;
		if (index_limit >= 0)
    		do
    		{
    			index++;
    			(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).addUniqueIdentifier(uniqueIdentifiers[index-1]);
    		} while (!(index == index_limit+1));
			
		// Parameters, template attribute and extension are optional; a null one leaves the item's
		// own default in place. Parameters and template are copied into the item with assign,
		// while the extension is set as given.
		if (parameters != null)
			(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).getDerivationParameters().assign( parameters);
		if (attribute != null)
			(  (TElKMIPDeriveKeyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		// isSet decides whether the item carries its required fields; the item is removed before
		// throwing so a rejected call leaves no half-built entry in the batch and the message
		// keeps only the items that were accepted.
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Certify item that names an existing object by identifier; throws EElKMIPError when
	 * the item is incomplete.
	 */
	public final void certify(String uniqueIdentifier, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(6);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		if (attribute != null)
			(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Certify item carrying a certificate request of the given type; same removal and error
	 * rule as the other builders.
	 */
	public final void certify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(6);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequestType(certificateRequestType);
		(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequest(certificateRequest);
		if (attribute != null)
			(( TElKMIPCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Re-certify item for an existing object, with the offset applied as given.
	 */
	public final void reCertify(String uniqueIdentifier, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(7);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setOffset(offset);
		if (attribute != null)
			(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Re-certify item with a certificate request of the given type and the given offset.
	 */
	public final void reCertify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(7);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequestType(certificateRequestType);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setCertificateRequest(certificateRequest);
		(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).setOffset(offset);
		if (attribute != null)
			(( TElKMIPReCertifyRequest) FMessage.getBatchItem(Idx)).getTemplateAttribute().assign( attribute);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Locate item; the item limit, offset and storage status mask are always set, and the
	 * attributes in list are added one by one as search criteria.
	 */
	public final void locate(TElKMIPAttributesList list, int maximumItems, int offsetItems, int storageStatusMask, int objectGroupMember, TElKMIPMessageExtension extension)
	{

		int index = 0;
		int index_limit;

		int Idx = FMessage.addBatchItem(8);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setMaximumItems(maximumItems);
		(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setOffsetItems(offsetItems);
		(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setStorageStatusMask(storageStatusMask);
		// Zero or a negative value leaves the object group member unset instead of sending it.
		if (objectGroupMember > 0)
			(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).setObjectGroupMember(objectGroupMember);
		if (list != null)
		{
			// An empty list gives -1 here and skips the loop; otherwise items 0 to count-1 are
			// added in order.
			index_limit = list.getCount() - 1;
			if (index_limit >= 0)
				do
				{
					index++;
					(( TElKMIPLocateRequest) FMessage.getBatchItem(Idx)).getAttributes().add( list.getItem(index-1));
				} while (!(index == index_limit+1));
			
		}
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Check item with the usage count, usage mask and lease time set as given.
	 */
	public final void check(String uniqueIdentifier, long usageLimitsCount, int cryptographicUsageMask, int leaseTime, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(9);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setUsageLimitsCount(usageLimitsCount);
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setCryptographicUsageMask(cryptographicUsageMask);
		(( TElKMIPCheckRequest) FMessage.getBatchItem(Idx)).setLeaseTime(leaseTime);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Get item for the object, with optional key wrapping.
	 */
	public final void getObject(String uniqueIdentifier, TELKMPKeyWrappingSpecification specification, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(10);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		if (specification != null)
			(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyWrappingSpecification(specification);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Get item that also asks for a key format type.
	 */
	public final void getObject(String uniqueIdentifier, int keyFormatType, TELKMPKeyWrappingSpecification specification, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(10);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyFormatType(keyFormatType);
		if (specification != null)
			(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyWrappingSpecification(specification);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Get item that also asks for a key format and compression type.
	 */
	public final void getObject(String uniqueIdentifier, int keyFormatType, int keyCompressionType, TELKMPKeyWrappingSpecification specification, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(10);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyFormatType(keyFormatType);
		(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyCompressionType(keyCompressionType);
		if (specification != null)
			(( TElKMIPGetRequest) FMessage.getBatchItem(Idx)).setKeyWrappingSpecification(specification);
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Get Attributes item; the names are added in array order, and a null or empty array
	 * adds none.
	 */
	public final void getAttributes(String uniqueIdentifier, String[] attributeNames, TElKMIPMessageExtension extension)
	{

		int index = 0;
		int index_limit;
		

		int Idx = FMessage.addBatchItem(11);
		obnorix.KMIPCommon.TElKMIPRequestBatchItem BatchItem = FMessage.getBatchItem(Idx);
		BatchItem.setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
		(( TElKMIPGetAttributesRequest) FMessage.getBatchItem(Idx)).setUniqueIdentifier(uniqueIdentifier);
		index_limit = 0;
		if (attributeNames != null)
			index_limit = attributeNames.length;
		// Same 1-based count as in deriveKey: two names give index_limit 1 and read elements 0 and
		// 1.
		index_limit -= 1;
		if (index_limit >= 0)
    		do
    		{
    			index++;
    			(( TElKMIPGetAttributesRequest) FMessage.getBatchItem(Idx)).addAttributeName(attributeNames[index -1]);
    		} while (!(index == index_limit + 1));
		
		if (extension != null)
			FMessage.getBatchItem(Idx).setMessageExtension( extension);
		if (!FMessage.getBatchItem(Idx).isSet())
		{
			FMessage.removeBatchItem(Idx);
			throw new obnorix.KMIPCommon.EElKMIPError("Required parameters are not specified");
		}

	}


	/**
	 * Adds a Get Attribute List item for the object.
	 */
	public final void getAttributeList(String uniqueIdentifier, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(12);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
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
	 * Adds an Add Attribute item setting one attribute on the object.
	 */
	public final void addAttribute(TElKMIPAttribute attribute, String uniqueIdentifier, TElKMIPMessageExtension extension)
	{

		int Idx = FMessage.addBatchItem(13);
		FMessage.getBatchItem(Idx).setUniqueID( (byte[]) SBBufferUtils.getByteArrayFromDWordBE((int)obnorix.Base.SBRandom.sbRndGenerate((int)0)));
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

}
