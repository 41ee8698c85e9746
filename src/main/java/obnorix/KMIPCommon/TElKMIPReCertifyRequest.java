/*
 * Holds the fields of one request batch item (a unique identifier, certificate request bytes and
 * type, an offset and a template attribute) and moves them to and from a TElKMIPNode tree.
 * saveToNode refuses to write unless isSet passes. It lets the base class write first, then adds a
 * request payload child holding only the fields that are non-empty or positive. loadFromNode
 * checks the batch item tag, clears every field and lets baseLoadFromNode find the payload child.
 * It then reads each payload child by tag, reports duplicates, unknown tags and bad values through
 * reportParsingError, and checks isSet again at the end.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPReCertifyRequest extends TElKMIPRequestBatchItem
{
	protected String FUniqueIdentifier;
	/**
	 * No constructor sets this, so it stays null until it is set, cleared or loaded; every length
	 * check here treats null as empty.
	 */
	protected byte[] FCertificateRequest;
	/**
	 * The accepted range is 1 to 4 in both setCertificateRequestType and loadFromNode; 0 means
	 * unset and is never written.
	 */
	protected int FCertificateRequestType;
	/**
	 * Written only when positive, so 0 and negative values are left out of the payload.
	 */
	protected int FOffset;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
                   
	/**
	 * Type and offset stay 0 and the identifier stays null through Java defaults.
	 */
	public TElKMIPReCertifyRequest() { FTemplateAttribute = new TElKMIPTemplateAttribute(); }
                   
	/**
	 * Operation code 7 goes to the base item. Every constructor creates FTemplateAttribute,
	 * which clear, saveToNode, loadFromNode and assign all use.
	 */
	public TElKMIPReCertifyRequest(String AUniqueIdentifier, byte[] ARequestId)
	{
		super(7, ARequestId);
		
		FUniqueIdentifier = AUniqueIdentifier;
		FCertificateRequestType = 0;
		FOffset = 0;

		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPReCertifyRequest(int aBatchItemVers, byte[] ARequestId)
	{
		super(aBatchItemVers, ARequestId);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
                   
	@Override
	public void Destroy()
	{
		// freeAndNil gets the reference inside a one-element array so that it can replace it;
		// whatever it leaves there is written back before the base class is destroyed.
		Object[] holder = {FTemplateAttribute};
		SBUtils.freeAndNil(holder);
		FTemplateAttribute = (TElKMIPTemplateAttribute)holder[0];

		super.Destroy();
	}
                   
	@Override
	protected void clear()
	{
		
		// loadFromNode calls this before parsing, so values from an earlier load or assign never
		// mix with newly read ones.
		super.clear();
		FCertificateRequestType = 0;
		FOffset = 0;

		FUniqueIdentifier = "";
		FCertificateRequest = SBUtils.emptyArray();
		FTemplateAttribute.clear();
	}
                   
	@Override
	public boolean isSet()
	{
		boolean result;
		// An empty or null certificate request passes, but a non-empty one also needs a type above
		// 0: 10 bytes with type 0 fails, and 10 bytes with type 1 passes.
		result = super.isSet()
		      && ((FCertificateRequest == null ? 0 : FCertificateRequest.length) == 0 || (FCertificateRequest == null ? 0 : FCertificateRequest.length) > 0 && FCertificateRequestType > 0);
		return result;
	}
                   
	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		int reqNodeHndl = 0;

		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		// The base fields go first, so the payload child follows them inside ANode.
		super.saveToNode(ANode);
		
		// reqNodeHndl is only a handle, so every later write reaches the payload node again
		// through ANode.getChildNode.
		reqNodeHndl = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
			ANode.getChildNode(reqNodeHndl).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

		if (FCertificateRequestType > 0)
			ANode.getChildNode(reqNodeHndl).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE), 5, FCertificateRequestType, null));

		if ((FCertificateRequest == null ? 0 : FCertificateRequest.length) > 0)
			ANode.getChildNode(reqNodeHndl).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST), 8, FCertificateRequest));

		if (FOffset > 0)
			ANode.getChildNode(reqNodeHndl).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffset, null));

		if (FTemplateAttribute.isSet())
			FTemplateAttribute.saveToNode(ANode.getChildNode(reqNodeHndl).getChildNode(ANode.getChildNode(reqNodeHndl).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
	}

	// parsingError reports through out-parameters, passed as one-element arrays
	private void reportParsingError(int code, String message, boolean raiseErrors)
	{
		int[] loadResult = {FLoadResult};
		String[] loadErrorMessage = {FLoadErrorMessage};
		SBKMIPCommon.parsingError(code, message, raiseErrors, loadResult, loadErrorMessage);
		FLoadResult = loadResult[0];
		FLoadErrorMessage = loadErrorMessage[0];
	}
                   
	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean ARaiseErrors)
	{
		
		int i = 0;
		boolean uniqueIdentifierSeen = false;
		boolean certificateRequestTypeSeen = false;
		boolean certificateRequestSeen = false;
		boolean offsetSeen = false;
		boolean templateAttributeSeen = false;
		TElKMIPNode tempNode = null;

		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			reportParsingError(5, "Wrong Tag Name", ARaiseErrors);
		}
		else
		{
			// Fields absent from the payload therefore end up empty or 0 rather than keeping
			// earlier values.
			clear();
			
			// A negative result means no payload child was found; otherwise i is the payload's
			// index among ANode's children.
			i = baseLoadFromNode(ANode, true);
			if (i <= -1)
			{
				reportParsingError(5, "Invalid Batch Item", ARaiseErrors);
			}
			else
			{
				tempNode = ANode.getChildNode(i);
				int loopTo = tempNode.getChildNodesCount() - 1;
				for (i = 0; i <= loopTo; i++)
				{
					if (SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						// If reportParsingError returns instead of throwing, the later duplicate
						// still overwrites the earlier value; the branches below behave the same
						// way.
						if (uniqueIdentifierSeen)
							reportParsingError(3, "Message contains duplicate fields", ARaiseErrors);
						uniqueIdentifierSeen = true;
						FUniqueIdentifier = tempNode.getChildNode(i).getValueAsString();
					}
					else if (SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))
					{
						if (certificateRequestTypeSeen)
							reportParsingError(3, "Message contains duplicate fields", ARaiseErrors);
						certificateRequestTypeSeen = true;
						FCertificateRequestType = tempNode.getChildNode(i).getValueAsInteger();
						// An out-of-range type is stored before it is reported, so a value of 9
						// stays in FCertificateRequestType.
						if (FCertificateRequestType < 1 || FCertificateRequestType > 4)
							reportParsingError(4, "Unknown Certificate Request Type", ARaiseErrors);
					}
					else if (SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST))
					{
						if (certificateRequestSeen)
							reportParsingError(3, "Message contains duplicate fields", ARaiseErrors);
						certificateRequestSeen = true;
						FCertificateRequest = tempNode.getChildNode(i).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET))
					{
						if (offsetSeen)
							reportParsingError(3, "Message contains duplicate fields", ARaiseErrors);
						offsetSeen = true;
						FOffset = tempNode.getChildNode(i).getValueAsInteger();
					}
					else if (SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
					{
						if (templateAttributeSeen)
							reportParsingError(3, "Message contains duplicate fields", ARaiseErrors);
						templateAttributeSeen = true;
						try
						{
							FTemplateAttribute.loadFromNode(tempNode.getChildNode(i));
						}
						catch (java.lang.Throwable e)
						{
							// Any Throwable from the template parse, errors included, becomes this
							// one report.
							reportParsingError(5, "Invalid Attribute", ARaiseErrors);
						}
					}
					else
						reportParsingError(2, "Message contains unknown field(s)", ARaiseErrors);
				}
			}
			// This check also runs after a failed base load, so that case is reported twice.
			if (!isSet())
				reportParsingError(5, "Invalid Batch Item", ARaiseErrors);
		}
	}
                   
	@Override
	public void assign(TElKMIPRequestBatchItem AValue)
	{
		TElKMIPReCertifyRequest src = null;

		// The type is checked before super.assign, so a wrong type leaves this object unchanged.
		if (!(AValue instanceof TElKMIPReCertifyRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(AValue);
		src = (TElKMIPReCertifyRequest)AValue;

		FUniqueIdentifier = src.getUniqueIdentifier();
		FCertificateRequestType = src.getCertificateRequestType();
		// Goes through the setter, so the stored array is the one SBBufferUtils.cloneArray returns
		// and not the source's own reference.
		setCertificateRequest(src.getCertificateRequest());
		FOffset = src.getOffset();

		// Fills this object's own template attribute instead of taking the source's instance.
		FTemplateAttribute.assign(src.getTemplateAttribute());
	}
    
	public final void setCertificateRequestType(int Value)
	{
		// This is the same 1 to 4 range that loadFromNode checks; 0 can't be set here and is
		// restored only by clear.
		if (Value < 1 || Value > 4)
			throw new EElKMIPError("Unknown Certificate Request Type");
		else
			FCertificateRequestType = Value;
	}
    
	public final void setCertificateRequest(byte[] Value)
	{
		FCertificateRequest = SBBufferUtils.cloneArray(Value);
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it reach this item.
	 */
	public byte[] getCertificateRequest() {return FCertificateRequest;} 
	
	public int getCertificateRequestType() {return FCertificateRequestType;} 
	
	public int getOffset() {return FOffset;} 
	public void setOffset(int Value) {FOffset = Value;} 
	
	public TElKMIPTemplateAttribute getTemplateAttribute() {return FTemplateAttribute;} 
	
	public String getUniqueIdentifier() {return FUniqueIdentifier;} 
	public void setUniqueIdentifier(String Value) {FUniqueIdentifier = Value;} 
	static  { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper() {
	}
	
}
