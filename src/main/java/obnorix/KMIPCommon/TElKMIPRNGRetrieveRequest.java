/*
 * Builds and parses the batch item that asks for random data of a given length. saveToNode lets
 * the base class write the common batch-item fields, then adds a request payload holding the data
 * length. loadFromNode reports problems through SBKMIPCommon.parsingError, passing FLoadResult and
 * FLoadErrorMessage in one-element arrays that are copied back into the fields after each call. An
 * item counts as set only when the base item is set and the length is above zero.
 */
package obnorix.KMIPCommon;

public class TElKMIPRNGRetrieveRequest extends TElKMIPRequestBatchItem
{
	public  TElKMIPRNGRetrieveRequest()
	{
	}

	
	
	
	public  TElKMIPRNGRetrieveRequest(int dataLength,byte[] batchItemID)
	{
		// Passes 37 and the batch item ID to the base constructor; the length is stored without
		// checks, and zero leaves isSet() false.
		super(37, batchItemID);
		FDataLength = dataLength;
	}

	protected int FDataLength;

	protected void clear()
	{
		super.clear();
		FDataLength = 0;
	}

	public boolean isSet()
	{
		return super.isSet() && FDataLength > 0;
	}

	public void saveToNode(TElKMIPNode node)
	{
		if ( !isSet() )
			throw new EElKMIPError("Invalid Batch Item");
		
		super.saveToNode(node);
		int rpi = node.addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		node.getChildNode(rpi).addChildNode(new TElKMIPNode(obnorix.Base.TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH),
			2, FDataLength, null));
	}

	
	public void loadFromNode(TElKMIPNode node, boolean lastBatchItem)
	{
		// Tracks whether a data-length child was already seen, so a second one is reported as a
		// duplicate.
		boolean gotDataLength = false;

		if ( !obnorix.Base.SBBufferUtils.compareContent(node.getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM) )
		{
			int[] loadResult = {FLoadResult};
			String[] errorMessage = {FLoadErrorMessage};
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Wrong Tag Name", lastBatchItem, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
			// With the wrong tag the method stops here, before clear(), so earlier field values
			// remain.
			return;
		}
		
		clear();
		// A result of -1 or below is reported, and parsing then skips straight to the final
		// isSet() check.
		int payloadIndex = baseLoadFromNode(node, true);
		if ( payloadIndex <= -1 )
		{
			int[] loadResult = {FLoadResult};
			String[] errorMessage = {FLoadErrorMessage};
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Invalid Batch Item", lastBatchItem, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
		else
		{
			TElKMIPNode payloadNode = node.getChildNode(payloadIndex);

			for ( int i = 0, stop_1 = payloadNode.getChildNodesCount() - 1; i <= stop_1; i++ )
			{
				if ( obnorix.Base.SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), obnorix.KMIPCommon.SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH) )
				{
					if ( !gotDataLength )
						gotDataLength = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] errorMessage = {FLoadErrorMessage};
						obnorix.KMIPCommon.SBKMIPCommon.parsingError(3, "Message contains duplicate fields", lastBatchItem, loadResult, errorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = errorMessage[0];
					}
					
					// The value is stored even after a duplicate is reported, so the last
					// data-length child wins.
					FDataLength = payloadNode.getChildNode(i).getValueAsInteger();
				}
				else
				{
					// Any other payload child is reported as unknown, and the loop continues with
					// the rest.
					int[] loadResult = {FLoadResult};
					String[] errorMessage = {FLoadErrorMessage};
					obnorix.KMIPCommon.SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", lastBatchItem, loadResult, errorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = errorMessage[0];
				}
			}
		}

		// Runs even after earlier errors, so a missing or non-positive length is also reported
		// here.
		if ( !isSet() )
		{
			int[] loadResult = {FLoadResult};
			String[] errorMessage = {FLoadErrorMessage};
			obnorix.KMIPCommon.SBKMIPCommon.parsingError(5, "Invalid Batch Item", lastBatchItem, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
	}

	public void assign(obnorix.KMIPCommon.TElKMIPRequestBatchItem batchItem)
	{
		if ( !(batchItem instanceof obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest) )
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(batchItem);
		FDataLength = ((TElKMIPRNGRetrieveRequest) batchItem).getDataLength();
	}

	public int getDataLength()
	{
		return FDataLength;
	}

	public void setDataLength(int value)
	{
		FDataLength = value;
	}

	static public void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
