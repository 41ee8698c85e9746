/*
 * Holds one request batch item whose payload carries an optional unique identifier, an offset and
 * a template attribute, and converts it to and from a TElKMIPNode tree. saveToNode checks isSet,
 * which here is only the base class check, lets the base write the common fields and appends a
 * request payload holding whichever fields have values. loadFromNode clears the item, lets
 * baseLoadFromNode read the common fields, then scans the payload children by tag and reports
 * unknown, duplicate or unreadable fields through SBKMIPCommon.parsingError. The template
 * attribute object lives from construction until Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Operation, message ID, the load-result fields and the common encode and decode steps come from
 * TElKMIPRequestBatchItem.
 */
public class TElKMIPRekeyRequest  extends TElKMIPRequestBatchItem 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPRekeyRequest()
	{
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}


	/**
	 * The caller supplies the operation code; FUniqueIdentifier stays null and FOffset stays 0
	 * until they are set or loaded.
	 */
	public TElKMIPRekeyRequest(int AOperation, byte[] AMessageID)
	{
		super(AOperation, AMessageID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public TElKMIPRekeyRequest(String AUniqueIdentifier, byte[] AMessageID)
	{
		// FTemplateAttribute is created by every constructor, since clear(), saveToNode() and
		// assign() use it.
		super(4, AMessageID);
		// Operation code 4 is fixed by this constructor; FOffset starts at 0, which saveToNode
		// treats as no offset.
		FUniqueIdentifier = AUniqueIdentifier;
		FOffset = 0;
		FTemplateAttribute = new TElKMIPTemplateAttribute(); 
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


	@Override
	public void Destroy()
	{
		// The field is read back from the array handed to freeAndNil, so it holds whatever
		// freeAndNil left there before the base is destroyed.
		Object[] TmpObject = {FTemplateAttribute};
		SBUtils.freeAndNil(TmpObject);
		FTemplateAttribute = (TElKMIPTemplateAttribute) TmpObject[0];
		super.Destroy();	
	}

	@Override
	protected void clear()
	{ 
		super.clear();
	
		// An empty identifier and a zero offset are exactly the values saveToNode leaves out; the
		// template is cleared in place, so references from getTemplateAttribute stay valid.
		FUniqueIdentifier = "";
		FOffset = 0; 
		FTemplateAttribute.clear();
	}


	@Override
	public boolean isSet()
	{
		// No payload field is required: validity rests on the base item alone, so an item with no
		// identifier, offset or template still passes when the base does.
		return super.isSet();
	}

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
	
		super.saveToNode(ANode);
		// The payload node is appended even when none of the three fields follow, and the index
		// returned by addChildNode is used to reach it.
		int nlen = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))); 
		if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0)
			ANode.getChildNode(nlen).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		// Only a positive offset is written, and 0 or negative values are left out; for example,
		// an offset of -5 is not saved and reads back as 0 after clear().
		if (FOffset > 0)
			ANode.getChildNode(nlen).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET), 10, FOffset,null));
		// The template attribute is written into the child whose index addChildNode(null) returns,
		// using the default template type.
		if (FTemplateAttribute.isSet()) 
			FTemplateAttribute.saveToNode(ANode.getChildNode(nlen).getChildNode(ANode.getChildNode(nlen).addChildNode(null)),TSBKMIPTemplateAttributeType.tatDefault);
		
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode,  boolean AStrict)
	{
		// On a wrong tag the error is reported and nothing is read; clear() is skipped, so earlier
		// values remain.
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			clear();
						
			int index = -1;
			// A return of -1 means there is no payload child and is reported below as an invalid
			// batch item; a non-negative index selects the payload node that is scanned.
			int firstIndex = baseLoadFromNode(ANode,  true);
			if (firstIndex > -1 )
			{
				ANode = ANode.getChildNode(firstIndex);
			
				int maxIndex = ANode.getChildNodesCount() - 1;
				if (maxIndex >= 0)						
				{
					// Flags catch repeated tags: a repeat is reported as a duplicate, and its
					// value still replaces the earlier one.
					boolean uiSet = false;
					boolean offsetSet = false;
					boolean tmplSet = false;
				
					do
					{
						// With two payload children maxIndex is 1, so index runs 0 then 1, and the
						// loop stops once index reaches maxIndex.
						index++;
						if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OFFSET))
							{
								if (!SBBufferUtils.compareContent(ANode.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
								{
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
								else
								{
									if (!tmplSet)
									{
										tmplSet = true;
									}
									else
									{
										int[] loadResult = {FLoadResult};
										String[] loadErrorMessage = {FLoadErrorMessage};
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = loadErrorMessage[0];
									}
									try
									{
										// Anything thrown while loading the template is caught and
										// reported as an invalid attribute.
										FTemplateAttribute.loadFromNode(ANode.getChildNode(index));
									}
									catch (Throwable e)
									{
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
									}								
								}
							}
							else
							{
								if (!offsetSet)
								{
									offsetSet = true;
								}
								else
								{
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
								// The offset is stored as read; a negative value stays in FOffset,
								// but saveToNode would not write it back.
								FOffset = ANode.getChildNode(index).getValueAsInteger();
							
							}
						}
						else
						{
							if (!uiSet)
							{
								uiSet = true;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							FUniqueIdentifier = ANode.getChildNode(index).getValueAsString();
						}
					} while (!(maxIndex <= index));
				}
				
			}
			else
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
					
			// Because isSet checks only the base, this report fires only when the base fields are
			// incomplete; with firstIndex -1 both reports can be made.
			if (!isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		
			
		}	
	}

	@Override
	public void assign(TElKMIPRequestBatchItem ASource)
	{
		// The type check comes before super.assign, so a source of the wrong type changes nothing.
		if (!(ASource instanceof TElKMIPRekeyRequest) )
			throw new EElKMIPError("Invalid type cast"); 
	
		super.assign(ASource);
		TElKMIPRekeyRequest src = (TElKMIPRekeyRequest) ASource;

		FUniqueIdentifier = src.getUniqueIdentifier();
		FOffset = src.getOffset();
		// The template attribute is copied through assign into this item's own object, and the
		// field keeps that object.
		FTemplateAttribute.assign(src.getTemplateAttribute());
		
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return FOffset;
	}

	/**
	 * @return the uniqueIdentifier
	 */
	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	/**
	 * @return the templateAttribute
	 */
	public TElKMIPTemplateAttribute getTemplateAttribute() {
		// Returns the field's own object rather than a copy; there is no setter, so the template
		// is changed through this reference.
		return FTemplateAttribute;
	}

	/**
	 * @param AValue the offset to set
	 */
	public void setOffset(int AValue) {
		FOffset = AValue;
	}

	/**
	 * @param AValue the uniqueIdentifier to set
	 */
	public void setUniqueIdentifier(String AValue) {
		FUniqueIdentifier = AValue;
	}

	protected String FUniqueIdentifier;
	protected int FOffset;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
		
}
