/*
 * Holds a response batch item carrying a unique identifier, data and a correlation value, and
 * converts it to and from a tree of TElKMIPNode objects. loadFromNode checks the batch-item tag,
 * clears the fields, lets the base class find the payload child through baseLoadFromNode, then
 * reads that payload's children by tag. saveToNode checks isSet, writes the base part, then adds a
 * payload node holding these fields. isSet is the validity rule in both directions, and parse
 * problems are recorded in the inherited FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

public class TElKMIPDecryptResponse extends TElKMIPResponseBatchItem
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Must be non-empty for isSet to pass, unless the result status is 1.
	 */
	protected java.lang.String FUniqueIdentifier;
	/**
	 * Optional: saveToNode writes it only when it is non-empty, and loadFromNode reads it as a
	 * byte array.
	 */
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	/**
	 * Passes 32 as the first base-constructor argument, the slot the other three-argument
	 * constructor calls batchItemVer. Data and correlation value are not set here.
	 */
	public TElKMIPDecryptResponse(int resultStatus, java.lang.String uniqueIdentifier, byte[] unprocessed)
	{
		super(32, resultStatus, unprocessed);
		FUniqueIdentifier = uniqueIdentifier;
	}
	/**
	 * Resets to empty values rather than null, so loadFromNode starts from a blank item.
	 * saveToNode skips empty arrays.
	 */
	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FData = obnorix.Base.SBUtils.emptyArray();
		FCorrelationValue = obnorix.Base.SBUtils.emptyArray();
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
		// With result status 1 no identifier is needed. Otherwise a null or empty identifier makes
		// the item invalid: status 0 with identifier "" gives false.
		result = (FResultStatus == 1) || ((((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length())) > 0);
		return result;
	}
	public void saveToNode(obnorix.KMIPCommon.TElKMIPNode node)
	{
		int aNode;
		// Validating first means an incomplete item raises EElKMIPError before anything is added
		// to node.
		if (!isSet())
		{
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		// The payload is written only when the status is not 1, which matches isSet: at status 1
		// the identifier is not required.
		if (FResultStatus != 1)
		{
			// addChildNode returns the index of the new payload node. That index is used to append
			// its children in order: identifier, then data, then correlation value.
			aNode = node.addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			node.getChildNode(aNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			// A null or zero-length array is left out entirely, so an empty value and a missing
			// one serialize the same way.
			if (((FData != null) ? FData.length : 0) > 0)
			{
				node.getChildNode(aNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
			}
			if (((FCorrelationValue != null) ? FCorrelationValue.length : 0) > 0)
			{
				node.getChildNode(aNode).addChildNode(new obnorix.KMIPCommon.TElKMIPNode(obnorix.Base.TByteArrayConst.assign(obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
			}
		}
	}
	public void loadFromNode(obnorix.KMIPCommon.TElKMIPNode node, boolean strict)
	{
		int batchNode;
		obnorix.KMIPCommon.TElKMIPNode payloadNode;
		int fDataRead;
		int fCorrelationValueRead;
		int fUniqueIdentifierRead;
		int i;
		// A node with any other tag is reported, and the method returns before clear(), so the
		// item keeps its previous contents.
		if (!obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// The result and message are wrapped in one-element arrays so parsingError can change
			// them. They are copied back into the fields right after.
			int[] loadResult = {FLoadResult};
			java.lang.String[] loadErrorMessage = new java.lang.String[1];
			system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			return;
		}
		// Cleared before reading so values from an earlier load do not carry into this one.
		clear();
		batchNode = baseLoadFromNode(node, true);
		// A negative index means no payload was found. The loop is skipped, and the isSet check
		// below decides whether the item is reported invalid.
		if (batchNode > -1)
		{
			fDataRead = 0;
			fCorrelationValueRead = 0;
			fUniqueIdentifierRead = 0;
			payloadNode = node.getChildNode(batchNode);
			for (i = 0; i <= payloadNode.getChildNodesCount() - 1; i++)
			{
				if (obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					// A repeated tag is reported as a duplicate but still read, so the last
					// occurrence wins: identifiers "a" then "b" leave "b".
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
				if (obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
				{
					if (fDataRead == 0)
					{
						fDataRead = 1;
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
					FData = payloadNode.getChildNode(i).getValueAsByteArray();
				}
				else
				if (obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
				{
					if (fCorrelationValueRead == 0)
					{
						fCorrelationValueRead = 1;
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
					FCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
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
		// Runs even after earlier payload errors. For example, a reply whose status is not 1 and
		// which had no identifier child fails here.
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
	public void assign(obnorix.KMIPCommon.TElKMIPResponseBatchItem item)
	{
		// Only another item of this class can be copied. Any other subclass raises EElKMIPError
		// before the base fields are touched.
		if (!(((item) instanceof obnorix.KMIPCommon.TElKMIPDecryptResponse)))
		{
			throw new obnorix.KMIPCommon.EElKMIPError("Invalid type cast");
		}
		super.assign(item);
		FUniqueIdentifier = ((obnorix.KMIPCommon.TElKMIPDecryptResponse)item).getUniqueIdentifier();
		// The arrays go through setData and setCorrelationValue, so they get the same cloneArray
		// handling as values set directly.
		setData(((obnorix.KMIPCommon.TElKMIPDecryptResponse)item).getData());
		setCorrelationValue(((obnorix.KMIPCommon.TElKMIPDecryptResponse)item).getCorrelationValue());
	}
	public TElKMIPDecryptResponse()
	{
		super();
	}
	public TElKMIPDecryptResponse(int batchItemVer, int resultStatus, byte[] unprocessed)
	{
		super(batchItemVer, resultStatus, unprocessed);
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}
	public byte[] getData()
	{
		return FData;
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
	 * Stores the result of SBBufferUtils.cloneArray rather than the caller's reference.
	 * loadFromNode bypasses this setter and assigns getValueAsByteArray's result directly.
	 */
	public final void setData(byte[] value)
	{
		FData = obnorix.Base.SBBufferUtils.cloneArray(value);
	}
	public final void setCorrelationValue(byte[] value)
	{
		FCorrelationValue = obnorix.Base.SBBufferUtils.cloneArray(value);
	}

}
