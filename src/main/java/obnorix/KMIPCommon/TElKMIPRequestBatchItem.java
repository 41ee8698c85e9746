/*
 * Models one request batch item: an operation code, an optional unique batch item id and an
 * optional message extension, plus the result and message of the last load. saveToNode writes
 * these as children of a batch item node. loadFromNode reads them back through baseLoadFromNode,
 * which also returns the index of the request payload child for its caller to read. Parse problems
 * do not stop the scan; each is passed to parsingError, whose one-element arrays let it update
 * FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRequestBatchItem extends TSBBaseObject
{
	/**
	 * Used internally
	 */
	public TElKMIPRequestBatchItem() {
	}

    /**
     * Set only by the constructor and assign; clear leaves it alone, so it survives a load and
     * serves as the operation baseLoadFromNode expects to find.
     */
    protected int FOperation;
    protected byte[] FUniqueID;
    protected TElKMIPMessageExtension FMessageExtension;
    /**
     * Holds 1 after the argument constructor and after clear; the parameterless constructor leaves
     * it 0 and FLoadErrorMessage null.
     */
    protected int FLoadResult;
    protected String FLoadErrorMessage;

	public TElKMIPRequestBatchItem(int Operation, byte[] UniqueID) {
        FOperation = Operation;
        FUniqueID = SBBufferUtils.cloneArray(UniqueID);
        FMessageExtension = null;
        FLoadResult = 1;
        FLoadErrorMessage = "";
	}

	public void Destroy() {
		if (FMessageExtension != null)
		{
			Object[] os = {FMessageExtension};
			SBUtils.freeAndNil(os);
			FMessageExtension = (TElKMIPMessageExtension) os[0];
		}
		super.Destroy();
	}

    protected void clear()
	{
		FUniqueID = SBUtils.emptyArray();	//[unique-batch-item-id]

		if (FMessageExtension != null)
		{
			Object[] os = {FMessageExtension};
			SBUtils.freeAndNil(os);
			FMessageExtension = (TElKMIPMessageExtension) os[0];
		}
		// Each load therefore starts from result 1 and an empty message.
		FLoadResult = 1;
		FLoadErrorMessage = "";
	}

	public boolean isSet(){
		// The base item always counts as set, so the check in saveToNode can only fail in a
		// subclass that overrides isSet.
		return true;
	}

	public void saveToNode(TElKMIPNode Node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item"); 

        Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM));
		Node.setTagType(1);

        Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION), 5, FOperation, null));
        // A null or empty batch item id is left out of the node instead of being written as an
        // empty value.
        if ((FUniqueID != null ? FUniqueID.length : 0) > 0)
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID), 8, FUniqueID));

        if (FMessageExtension != null)
			FMessageExtension.saveToNode(Node.getChildNode(Node.addChildNode(null)));
	}

	public void loadFromNode(TElKMIPNode Node, boolean LoadBody)
	{
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] is = {FLoadResult};
			String[] ss = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", LoadBody, is, ss);
			FLoadResult = is[0];
			FLoadErrorMessage = ss[0];
		}
		else
        {
			clear();
			// The returned payload index is discarded, as this class reads no payload.
			baseLoadFromNode(Node, true);
		}
	}

    protected final int baseLoadFromNode(TElKMIPNode Node, boolean LoadBody)
	{
		int result = 0;
		int Operation = 0;

		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
			int[] is = {FLoadResult};
			String[] ss = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", LoadBody, is, ss);
			FLoadResult = is[0];
			FLoadErrorMessage = ss[0];
			result = -1;
		}
		else
        {
			// Stays -1 when no request payload child is seen; otherwise it becomes that child's
			// index, the last one if the payload repeats.
			result = -1;
			boolean bOperationFound = false;
			boolean bUniqueBatchItemIDFound = false;
			boolean bMessageExtensionFound = false;
			boolean bRequestPayloadFound = false;

            // -1 marks a missing operation child, checked after the loop.
            Operation = -1;
			for(int I = 0, stop_n = Node.getChildNodesCount() - 1; I <= stop_n; I++)
			{
				if (SBBufferUtils.compareContent(Node.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION))
				{
					// A duplicate is reported, but the later value still replaces the earlier one;
					// the other fields below follow the same rule.
					if (bOperationFound)
					{
						int[] is = {FLoadResult};
						String[] ss = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadBody, is, ss);
						FLoadResult = is[0];
						FLoadErrorMessage = ss[0];
					}
					else
						bOperationFound = true;
					Operation = Node.getChildNode(I).getValueAsInteger();
					continue;
				}

				if (SBBufferUtils.compareContent(Node.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID))
				{
					if (bUniqueBatchItemIDFound)
					{
						int[] is = {FLoadResult};
						String[] ss = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadBody, is, ss);
						FLoadResult = is[0];
						FLoadErrorMessage = ss[0];
					}
					else
						bUniqueBatchItemIDFound = true;
					FUniqueID = Node.getChildNode(I).getValueAsByteArray();//[unique-batch-item-id]
					continue;
				}

				if (SBBufferUtils.compareContent(Node.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION))
				{
					if (bMessageExtensionFound)
					{
						int[] is = {FLoadResult};
						String[] ss = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadBody, is, ss);
						FLoadResult = is[0];
						FLoadErrorMessage = ss[0];
					}
					else
						bMessageExtensionFound = true;
					// A fresh extension object is built for each occurrence, and a failure while
					// loading it becomes code 5 rather than an exception out of this method.
					FMessageExtension = new TElKMIPMessageExtension("");
                    try {
						FMessageExtension.loadFromNode(Node.getChildNode(I));
					}
					catch(Throwable E2)
					{
						int[] is = {FLoadResult};
						String[] ss = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(5, "Invalid Message Extension", LoadBody, is, ss);
						FLoadResult = is[0];
						FLoadErrorMessage = ss[0];
					}
					continue;
				}

				if (SBBufferUtils.compareContent(Node.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))
				{
					if (bRequestPayloadFound)
					{
						int[] is = {FLoadResult};
						String[] ss = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", LoadBody, is, ss);
						FLoadResult = is[0];
						FLoadErrorMessage = ss[0];
					}
					else
						bRequestPayloadFound = true;
					result = I;
					continue;
				}

				int[] is = {FLoadResult};
				String[] ss = {FLoadErrorMessage};
				// Unknown child tags give code 2, and the scan continues.
				SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", LoadBody, is, ss);
				FLoadResult = is[0];
				FLoadErrorMessage = ss[0];
			}
			if (Operation == -1)
			{
				int[] is = {FLoadResult};
				String[] ss = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", LoadBody, is, ss);
				FLoadResult = is[0];
				FLoadErrorMessage = ss[0];
			}
			// Example: an item constructed with operation 4 that loads a node carrying 3 gets
			// "Wrong Operation"; a missing operation (-1) normally trips both this check and the
			// one above.
			if (FOperation != Operation)
			{
				int[] is = {FLoadResult};
				String[] ss = {FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Wrong Operation", LoadBody, is, ss);
				FLoadResult = is[0];
				FLoadErrorMessage = ss[0];
			}
		}
		return result;
	}

	public void assign(TElKMIPRequestBatchItem Value)
	{
		// clear also resets the load result and message and frees any old extension before the new
		// one is made.
		clear();

		FOperation = Value.getOperation();
        setUniqueID(Value.getUniqueID());
        // The setter builds this item's own extension through assign instead of keeping Value's
        // object.
        setMessageExtension(Value.getMessageExtension());
	}

	public final void setUniqueID(byte[] Value){
		FUniqueID = SBBufferUtils.cloneArray(Value);
	}

    public final void setMessageExtension(TElKMIPMessageExtension Value)
	{
		// The current extension is freed before any replacement, so passing null just removes it.
		if (FMessageExtension != null)
		{
			Object[] os = {FMessageExtension};
			SBUtils.freeAndNil(os);
			FMessageExtension = (TElKMIPMessageExtension) os[0];
		}
		if (Value != null)
        {
			FMessageExtension = new TElKMIPMessageExtension("");
			FMessageExtension.assign(Value);
		}
	}
	public String getLoadErrorMessage(){
		return FLoadErrorMessage;
	}

	public int getLoadResult(){
		return FLoadResult;
	}

	public TElKMIPMessageExtension getMessageExtension(){
		return FMessageExtension;
	}

	public int getOperation(){
		return FOperation;
	}

	public byte[] getUniqueID(){
		// Returns the stored array itself, so a caller's changes to it show up in this item.
		return FUniqueID;
	}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
