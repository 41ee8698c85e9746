/*
 * Models a certify response batch item that carries one unique identifier and one template
 * attribute, and converts it to and from a KMIP node tree. saveToNode first checks isSet and lets
 * the base class write the common batch item fields. Unless the result status is 1, it then
 * appends a response payload node that holds the identifier and, if set, the template attribute.
 * loadFromNode checks the batch item tag, clears all state, lets baseLoadFromNode locate the
 * payload, then reads the payload's children one by one. Each problem goes to
 * SBKMIPCommon.parsingError, which leaves its outcome in FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertifyResponse extends obnorix.KMIPCommon.TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	/**
	 * Owned by this item: each constructor allocates it, clear and assign change its contents in
	 * place rather than replacing it, and Destroy frees it.
	 */
	protected obnorix.KMIPCommon.TElKMIPTemplateAttribute FTemplateAttribute;
	
	
	@Override
	protected void clear()
	{
		super.clear();
		this.FUniqueIdentifier = "";
		// The attribute object is emptied, not replaced, so a reference obtained earlier from
		// getTemplateAttribute still points at this item's attribute.
		FTemplateAttribute.clear();
	}

	
	@Override
	public boolean isSet()
	{
		boolean result = false;
		boolean idnz = false;
		result = super.isSet();
		// When the base item is set, only a status other than 1 also demands a non-empty
		// identifier; with status 1 the base result stands. Example: status 0 with identifier ""
		// gives false, while status 1 with "" gives true.
		if (result)
		if (FResultStatus != 1)
		{
			// A null identifier counts as length 0, so null and "" are treated the same.
			idnz = ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0);
			result = !idnz;
		}
		return result;
	}

	
	@Override
	public void saveToNode(obnorix.KMIPCommon.TElKMIPNode rootNode)
	{
		
		int i = 0;
		// Saving an incomplete item throws EElKMIPError before anything is written, so rootNode is
		// left untouched.
		if (!isSet())
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid Batch Item");
		super.saveToNode(rootNode);
		if (FResultStatus != 1)
		{
			// i is the index of the new payload node, used below to reach it again through
			// rootNode.
			i = rootNode.addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			rootNode.getChildNode(i).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			// An attribute that reports not set is left out, so the payload may hold only the
			// identifier; otherwise a child is added with a null argument and the node at the
			// returned index is handed to the template attribute to write into.
			if (FTemplateAttribute.isSet())
				FTemplateAttribute.saveToNode(rootNode.getChildNode(i).getChildNode(rootNode.getChildNode(i).addChildNode(null)), obnorix.KMIPCommon.TSBKMIPTemplateAttributeType.tatDefault);
		}
	}

	
	@Override
	public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode rootNode, boolean readFromStructure)
	{
		
		obnorix.KMIPCommon.TElKMIPNode itemNode = null;
		int propertyIndex = 0;
		boolean uniqueIdentifierSet = false;
		boolean templateAttributeSet = false;
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError passes the load result and error message back through one-element arrays
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", readFromStructure, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			// State is reset first so fields missing from the message end up empty instead of
			// keeping values from an earlier load.
			clear();
			// baseLoadFromNode returns the index of the payload child, or -1 when there is none;
			// in that case the loop is skipped and the isSet check below reports the item.
			propertyIndex = baseLoadFromNode(rootNode, true);
			if (propertyIndex > -1)
			{
				itemNode = rootNode.getChildNode(propertyIndex);
				propertyIndex = -1;
				// propertyIndex restarts at -1 and is raised at the top of each pass, so with
				// three children the loop visits 0, 1, 2 and stops once count - 1 <= 2; an empty
				// payload skips the loop.
				if (itemNode.getChildNodesCount() - 1 >= 0)
					do 
					{
						propertyIndex++;
						//Unique Identifier
						if (SBBufferUtils.compareContent(itemNode.getChildNode(propertyIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							if (uniqueIdentifierSet)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								uniqueIdentifierSet = true;
							// The value is read after the duplicate check, so if parsingError
							// returns rather than throwing, the later occurrence replaces the
							// earlier one.
							FUniqueIdentifier = itemNode.getChildNode(propertyIndex).getValueAsString();
						}
						else
						//Template Attribute
						if (SBBufferUtils.compareContent(itemNode.getChildNode(propertyIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
						{
							if (templateAttributeSet)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							else
								templateAttributeSet = true;
							try 
							{
								// Any Throwable from the nested load is turned into an "Invalid
								// Attribute" parsing error, so it reaches the caller only through
								// parsingError.
								FTemplateAttribute.loadFromNode(itemNode.getChildNode(propertyIndex));
							}
							catch (java.lang.Throwable e)
							{
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(5, "Invalid Attribute", readFromStructure, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
						}
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", readFromStructure, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					while (!(itemNode.getChildNodesCount() - 1 <= propertyIndex));
			}
			// Runs after all children are read, so a missing identifier under a status other than
			// 1 is reported here.
			if (!isSet())
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", readFromStructure, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	
	@Override
	public void assign(obnorix.KMIPCommon.TElKMIPResponseBatchItem item)
	{
		// Only another certify response can be copied; the check runs before super.assign, so a
		// wrong type changes nothing.
		if (!(item instanceof obnorix.KMIPCommon.TElKMIPCertifyResponse))
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid type cast");
		super.assign(item);
		obnorix.KMIPCommon.TElKMIPCertifyResponse itemObj = (obnorix.KMIPCommon.TElKMIPCertifyResponse)item;
		FUniqueIdentifier = itemObj.getUniqueIdentifier();
		// The source's attribute goes to the assign of this item's own attribute object, so the
		// field keeps pointing at the object this item owns.
		FTemplateAttribute.assign(itemObj.getTemplateAttribute());
	}

	
	@Override
	public void Destroy()
	{
		// freeAndNil works on a one-element array, and the field is read back from it afterwards
		// so it holds whatever the helper left there before the base class is destroyed.
		Object[] templateAttributeRef = {FTemplateAttribute};
		SBUtils.freeAndNil(templateAttributeRef);
		FTemplateAttribute = (obnorix.KMIPCommon.TElKMIPTemplateAttribute) templateAttributeRef[0];
		super.Destroy();
	}

	
	public TElKMIPCertifyResponse(int aResultStatus, String aUniqueIdentifier, byte[] aBatchID)
	{
		// Fixes the operation code at 6 and stores the identifier as given, without checking it.
		super(6, aResultStatus, aBatchID);
		this.FUniqueIdentifier = aUniqueIdentifier;
		this.FTemplateAttribute = new obnorix.KMIPCommon.TElKMIPTemplateAttribute();
	}

	/**
	 * This constructor and the next one create the template attribute as well, so clear, saveToNode,
	 * assign and Destroy always find it present.
	 */
	public TElKMIPCertifyResponse()
	{
		this.FTemplateAttribute = new obnorix.KMIPCommon.TElKMIPTemplateAttribute();
	}

	public TElKMIPCertifyResponse(int aOperation, int aResultStatus, byte[] aBatchID)
	{
		super(aOperation, aResultStatus, aBatchID);
		this.FTemplateAttribute = new obnorix.KMIPCommon.TElKMIPTemplateAttribute();
	}

	public TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public void setUniqueIdentifier(String value) {
		this.FUniqueIdentifier = value;
	}

	
}
