/*
 * Converts a request batch item to and from a KMIP node tree; its payload holds at most one unique
 * identifier. saveToNode writes the common fields through the base class and always adds a payload
 * child, which gets the identifier only when it is non-empty. loadFromNode checks the tag, clears
 * state, lets baseLoadFromNode find the payload and then reads it. Parse problems go to
 * SBKMIPCommon.parsingError with the strict flag, and the resulting code and message are stored in
 * the inherited load fields.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetAttributeListRequest extends TElKMIPRequestBatchItem 
{
	protected String FUniqueIdentifier;
	protected void clear() { 
		super.clear();
		FUniqueIdentifier = "";
	}

	/**
	 * Adds no condition of its own, so the unique identifier is optional.
	 */
	public boolean isSet() {
		return super.isSet();
	}

	public void saveToNode(TElKMIPNode node) {
		TElKMIPNode child;
		if (!isSet()) 
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(node);
		// The payload child is added even when empty, so an item with no identifier still carries
		// an empty payload node.
		int index = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		child = node.getChildNode(index);
		{
			if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0)
				child.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
	}

	public void loadFromNode(TElKMIPNode node, boolean strict) {
		int i, j, k;
		TElKMIPNode cur;

		boolean uid;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) 
		{
			int[] loadResult = {FLoadResult};
			String[] errorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
		else
		{
			clear();
			// 1. Common processing
			k = baseLoadFromNode(node, true);
			// 2. Payload processing
			if (k > -1)
			{
				cur = node.getChildNode(k);
				i = cur.getChildNodesCount() - 1;
				if (i >= 0)
				{
					uid = false;
					j = -1;
					do
					{
						j++;
						// A repeated identifier is reported as a duplicate with code 3 and the
						// last one read is kept; any other tag is reported as unknown with code 2.
						if (SBBufferUtils.compareContent(cur.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							if (!uid)
								uid = true;
							else
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}

							FUniqueIdentifier = cur.getChildNode(j).getValueAsString();
						}
						else
							{
								int[] loadResult = {FLoadResult};
								String[] errorMessage = {FLoadErrorMessage};
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
					}
					while ((i > j));
				}
			}
			else
			{
				// A batch item without a payload is reported here with code 5, independently of
				// the isSet check below.
				int[] loadResult = {FLoadResult};
				String[] errorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = errorMessage[0];
			}

			if (!isSet()) 
			{
				int[] loadResult = {FLoadResult};
				String[] errorMessage = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = errorMessage[0];
			}
		}
	}

	/**
	 * Throws for any other item type; otherwise copies the base fields and then the identifier.
	 */
	public void assign(TElKMIPRequestBatchItem item) {
		if (!(item instanceof TElKMIPGetAttributeListRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(item);
		FUniqueIdentifier = ((TElKMIPGetAttributeListRequest) item).getUniqueIdentifier();
	}

	public TElKMIPGetAttributeListRequest() { 
		super();
	}

	/**
	 * Fixes the operation code at 12 and stores the identifier.
	 */
	public TElKMIPGetAttributeListRequest(String uniqueIdentifier, byte[] asyncCorrelationValue) { 
		super(12, asyncCorrelationValue);
		FUniqueIdentifier = uniqueIdentifier;
	}

	public TElKMIPGetAttributeListRequest(int operation, byte[] asyncCorrelationValue) { 
		super(operation, asyncCorrelationValue);
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}
	public void setUniqueIdentifier(String value) { 
		FUniqueIdentifier = value;
	}

	public static void fpc_init_typed_consts_helper() {}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
