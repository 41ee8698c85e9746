/*
 * Holds the fields of one response batch item (a unique identifier and a template attribute) and
 * moves them to and from a TElKMIPNode tree. When the result status is 1, only the base item is
 * written and no identifier is required. For any other status, isSet demands a non-empty
 * identifier, and saveToNode adds a response payload holding it and, if set, the template
 * attribute. loadFromNode checks the tag, clears, lets baseLoadFromNode find the payload and reads
 * its identifier and template attribute children, and finally rejects the item through isSet.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPReCertifyResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	/**
	 * The identifier stays null until it is set or loaded; isSet treats null as empty.
	 */
	public TElKMIPReCertifyResponse() { FTemplateAttribute = new TElKMIPTemplateAttribute(); }
                        
	/**
	 * Operation code 7 goes to the base item. Every constructor creates FTemplateAttribute,
	 * which clear, saveToNode, loadFromNode and assign all use.
	 */
	public TElKMIPReCertifyResponse(int aResultStatus, String AUniqueIdentifier, byte[] ARequestId)
	{
		super(7, aResultStatus, ARequestId);
		FUniqueIdentifier = AUniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPReCertifyResponse(int aBatchItemVers, int aResultStatus, byte[] ARequestId)
	{
		super(aBatchItemVers, aResultStatus, ARequestId);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
                        
	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil replace the reference; the result is written back
		// before the base class is destroyed.
		Object[] holder = {FTemplateAttribute};
		SBUtils.freeAndNil(holder);
		FTemplateAttribute = (TElKMIPTemplateAttribute)holder[0];
		super.Destroy();
	}
                        
	@Override
	protected void clear()
	{
		
		// loadFromNode relies on this reset before reading the payload, so absent fields end up
		// empty.
		super.clear();
		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
	}
                        
	@Override
	public boolean isSet()
	{
		boolean result;
		// For example, status 1 with a null identifier passes, while status 2 with "" fails.
		result = super.isSet()
		      && (FResultStatus == 1 || (FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0);
		return result;
	}
                        
	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		int respNodeHndl = 0;

		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(ANode);
		// The payload is skipped for status 1, matching isSet, which allows an empty identifier
		// only for that status.
		if (FResultStatus != 1)
		{
			respNodeHndl = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

			// Written unconditionally because isSet has already required a non-empty identifier
			// for this status.
			ANode.getChildNode(respNodeHndl).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			if (FTemplateAttribute.isSet())
				FTemplateAttribute.saveToNode(ANode.getChildNode(respNodeHndl).getChildNode(ANode.getChildNode(respNodeHndl).addChildNode(null)), TSBKMIPTemplateAttributeType.tatDefault);
		}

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
		boolean templateAttributeSeen = false;
		TElKMIPNode tempNode = null;

		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
			reportParsingError(5, "Wrong Tag Name", ARaiseErrors);
		else
		{
			clear();
			i = baseLoadFromNode(ANode, true);
			// A missing payload isn't reported here; the final isSet check reports it whenever the
			// status requires an identifier.
			if (i > -1)
			{
				tempNode = ANode.getChildNode(i);
				int loopTo = tempNode.getChildNodesCount() - 1;
				for (i = 0; i <= loopTo; i++)
				{
					if (SBBufferUtils.compareContent(tempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						// If reportParsingError returns instead of throwing, the later duplicate
						// overwrites the earlier identifier.
						if (uniqueIdentifierSeen)
							reportParsingError(3, "Message contains duplicate fields", ARaiseErrors);
						uniqueIdentifierSeen = true;
						FUniqueIdentifier = tempNode.getChildNode(i).getValueAsString();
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
							// single report.
							reportParsingError(5, "Invalid Attribute", ARaiseErrors);
						}
					}
					else
						reportParsingError(2, "Message contains unknown field(s)", ARaiseErrors);
				}
			}
			if (!isSet())
				reportParsingError(5, "Invalid Batch Item", ARaiseErrors);
		}
	}
                        
	@Override
	public void assign(TElKMIPResponseBatchItem AValue)
	{
		TElKMIPReCertifyResponse src = null;

		// The type is checked before super.assign, so a wrong type leaves this object unchanged.
		if (!(AValue instanceof TElKMIPReCertifyResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(AValue);
		src = (TElKMIPReCertifyResponse)AValue;

		FUniqueIdentifier = src.getUniqueIdentifier();

		// Fills this object's own template attribute instead of sharing the source's instance.
		FTemplateAttribute.assign(src.getTemplateAttribute());
	}

	public String getUniqueIdentifier() {return FUniqueIdentifier;} 
	public void setUniqueIdentifier(String Value) {FUniqueIdentifier = Value;} 
	
	public TElKMIPTemplateAttribute getTemplateAttribute() {return FTemplateAttribute;} 
	static  { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper() {
	}
	
}
