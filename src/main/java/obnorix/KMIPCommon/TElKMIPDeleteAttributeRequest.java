/*
 * Holds a request batch item that names an attribute, with an optional unique identifier and an
 * optional attribute index, and converts it to and from a TElKMIPNode tree. saveToNode requires
 * isSet, writes the base part, then writes a payload node whose children are identifier, attribute
 * name and index. loadFromNode checks the batch-item tag, clears the fields, finds the payload
 * through baseLoadFromNode and reads its children by tag. Whether an index is written depends on
 * FIsSetAttributeIndex, not on the int value: setAttributeIndex raises the flag and clear lowers
 * it.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

public class TElKMIPDeleteAttributeRequest extends TElKMIPRequestBatchItem
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected java.lang.String FUniqueIdentifier;
	protected java.lang.String FAttributeName;
	/**
	 * Meaningful only while FIsSetAttributeIndex is true. clear() lowers the flag but leaves this
	 * value as it was.
	 */
	protected int FAttributeIndex;
	protected boolean FIsSetAttributeIndex;
	/**
	 * Passes 15 as the base operation argument and starts with no index. The attribute name alone
	 * decides isSet.
	 */
	public TElKMIPDeleteAttributeRequest(java.lang.String uniqueIdentifier, java.lang.String attributeName, byte[] unprocessed)
	{
		super(15, unprocessed);
		FAttributeName = attributeName;
		FUniqueIdentifier = uniqueIdentifier;
		FIsSetAttributeIndex = false;
	}
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FAttributeName = "";
		// FAttributeIndex itself is not reset. With the flag false it is neither saved nor
		// reported as set.
		FIsSetAttributeIndex = false;
	}
	public boolean isSet()
	{
		boolean result;
		result = false;
		result = super.isSet();
		if (!result)
		{
			return result;
		}
		// Only the attribute name is required. The identifier and index may both be absent.
		result = (((FAttributeName == null) ? 0 : FAttributeName.length())) > 0;
		return result;
	}
	public void saveToNode(obnorix.KMIPCommon.TElKMIPNode node)
	{
		int aNode;
		if (!isSet())
		{
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		aNode = node.addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// A null or empty identifier is left out of the payload instead of being written as an
		// empty string.
		if (((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) != 0)
		{
			node.getChildNode(aNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
		// Always written, since isSet has already ensured the name is non-empty.
		node.getChildNode(aNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FAttributeName));
		// Decided by the flag, so an index of 0 set through setAttributeIndex is still saved,
		// while an index that was never set is not.
		if (FIsSetAttributeIndex)
		{
			node.getChildNode(aNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX), 2, FAttributeIndex, null));
		}
	}
	public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode node, boolean strict)
	{
		int batchNode;
		obnorix.KMIPCommon.TElKMIPNode payloadNode;
		int fUniqueIdentifierRead;
		int fAttributeNameRead;
		int fAttributeIndexRead;
		int i;
		// A wrong tag returns before clear(), leaving the earlier contents in place.
		if (!obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] loadResult = {FLoadResult};
			java.lang.String[] loadErrorMessage = new java.lang.String[1];
			system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			return;
		}
		clear();
		batchNode = baseLoadFromNode(node, true);
		// A missing payload is reported at once here. The isSet check at the end can then report
		// it again, because clear() left the name empty.
		if (batchNode <= -1)
		{
			int[] loadResult = {FLoadResult};
			java.lang.String[] loadErrorMessage = new java.lang.String[1];
			system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			fAttributeIndexRead = 0;
			fAttributeNameRead = 0;
			fUniqueIdentifierRead = 0;
			payloadNode = node.getChildNode(batchNode);
			for (i = 0; i <= payloadNode.getChildNodesCount() - 1; i++)
			{
				if (obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					// A duplicate is reported but still read, so the last identifier in the
					// payload is the one kept.
					if (fUniqueIdentifierRead == 0)
					{
						fUniqueIdentifierRead = 1;
					}
					else
					{
						int[] loadResult = {FLoadResult};
						java.lang.String[] loadErrorMessage = new java.lang.String[1];
						system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
						loadErrorMessage[0] = FLoadErrorMessage;
						obnorix.KMIPCommon.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
					FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
				}
				else
				if (obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
				{
					// Same duplicate rule: names "x" then "y" give one duplicate report and leave
					// FAttributeName as "y".
					if (fAttributeNameRead == 0)
					{
						fAttributeNameRead = 1;
					}
					else
					{
						int[] loadResult = {FLoadResult};
						java.lang.String[] loadErrorMessage = new java.lang.String[1];
						system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
						loadErrorMessage[0] = FLoadErrorMessage;
						obnorix.KMIPCommon.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
					FAttributeName = payloadNode.getChildNode(i).getValueAsString();
				}
				else
				if (obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))
				{
					if (fAttributeIndexRead == 0)
					{
						fAttributeIndexRead = 1;
					}
					else
					{
						int[] loadResult = {FLoadResult};
						java.lang.String[] loadErrorMessage = new java.lang.String[1];
						system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
						loadErrorMessage[0] = FLoadErrorMessage;
						obnorix.KMIPCommon.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
					// Goes through setAttributeIndex so the flag is raised, and saveToNode writes
					// the loaded index back out.
					setAttributeIndex(payloadNode.getChildNode(i).getValueAsInteger());
				}
				else
				{
					int[] loadResult = {FLoadResult};
					java.lang.String[] loadErrorMessage = new java.lang.String[1];
					system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
					loadErrorMessage[0] = FLoadErrorMessage;
					obnorix.KMIPCommon.SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
			}
		}
		// Catches a payload with no attribute-name child, since clear() left the name empty.
		if (!isSet())
		{
			int[] loadResult = {FLoadResult};
			java.lang.String[] loadErrorMessage = new java.lang.String[1];
			system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
	}
	public void assign(obnorix.KMIPCommon.TElKMIPRequestBatchItem item)
	{
		// Any other request subclass raises EElKMIPError before the base fields are copied.
		if (!(((item) instanceof obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest)))
		{
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		FUniqueIdentifier = ((obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest)item).getUniqueIdentifier();
		FAttributeName = ((obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest)item).getAttributeName();
		// Index and flag are copied directly rather than through setAttributeIndex, so a source
		// without an index stays without one.
		FAttributeIndex = ((obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest)item).getAttributeIndex();
		FIsSetAttributeIndex = ((obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest)item).getIsSetAttributeIndex();
	}
	public TElKMIPDeleteAttributeRequest()
	{
		super();
	}
	public TElKMIPDeleteAttributeRequest(int operation, byte[] unprocessed)
	{
		super(operation, unprocessed);
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public int getAttributeIndex()
	{
		return FAttributeIndex;
	}
	public java.lang.String getAttributeName()
	{
		return FAttributeName;
	}
	public boolean getIsSetAttributeIndex()
	{
		return FIsSetAttributeIndex;
	}
	public java.lang.String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	public void setUniqueIdentifier(java.lang.String value)
	{
		FUniqueIdentifier = value;
	}
	/**
	 * Raises the flag for any value. In this class only clear(), the three-argument constructor
	 * and assign can set it back to false.
	 */
	public final void setAttributeIndex(int value)
	{
		FIsSetAttributeIndex = true;
		FAttributeIndex = value;
	}
	public void setAttributeName(java.lang.String value)
	{
		FAttributeName = value;
	}

}
