/*
 * Converts a response batch item to and from a KMIP node tree; its payload holds a unique
 * identifier, data, an IV/counter/nonce and a correlation value. saveToNode validates with isSet,
 * lets the base class write the common fields and then appends a payload child. loadFromNode
 * checks the tag, resets state with clear, lets baseLoadFromNode locate the payload and then reads
 * the payload's children. Parse problems are not thrown from here; they go to
 * SBKMIPCommon.parsingError with the strict flag, and the resulting code and message are kept in
 * the inherited FLoadResult and FLoadErrorMessage fields.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPEncryptResponse extends TElKMIPResponseBatchItem 
{
	protected String FUniqueIdentifier;
	/**
	 * The three byte fields are optional: each is written only when non-empty, and null is treated
	 * as empty.
	 */
	protected byte[] FData;
	protected byte[] FIVCounterNonce;
	protected byte[] FCorrelationValue;
	/**
	 * Resets every payload field after the base reset, so a new load keeps nothing from an earlier
	 * message.
	 */
	protected void clear() { 
		super.clear();
		FUniqueIdentifier = "";
		FData = SBUtils.emptyArray();
		FIVCounterNonce = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}

	/**
	 * Narrows the base check; a null identifier is measured as length 0, so it fails the same way
	 * as an empty one.
	 */
	public boolean isSet() {
		boolean result = true;
		{
			result = super.isSet();
			if (result)
			{
				result = false;
				// a failed result carries no payload, otherwise the unique identifier is required
				if ((FResultStatus == 1) || ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0))
					result = true;
			}
		}
		return result;
	}

	/**
	 * Throws EElKMIPError before writing anything when isSet fails.
	 */
	public void saveToNode(TElKMIPNode node) {
		TElKMIPNode child;
		if (!isSet()) 
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(node);
		// Status 1 emits only the common fields. Otherwise a payload child is appended and filled
		// through the index that addChildNode returns, and the identifier is always written
		// because isSet required it.
		if (FResultStatus != 1)
		{
			int index = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			child = node.getChildNode(index);
			{
				child.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
				if ((FData != null ? FData.length : 0) > 0)
					child.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
				if ((FIVCounterNonce != null ? FIVCounterNonce.length : 0) > 0)
					child.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
				if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
					child.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
			}
		}
	}

	/**
	 * Each problem goes to parsingError with a code: 5 for the tag or an invalid item, 3 for
	 * duplicates and 2 for unknown tags. The one-element arrays let that call update the load
	 * result and message, which are then copied back into the fields.
	 */
	public void loadFromNode(TElKMIPNode node, boolean strict) {
		int i, j, k;
		TElKMIPNode cur;

		boolean uid;
		boolean data;
		boolean iv;
		boolean cval;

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
				// k is the payload index from baseLoadFromNode; when it is -1, nothing is read and
				// only the final isSet check applies.
				cur = node.getChildNode(k);
				// The do-while visits j = 0 to i. For example, three children give i = 2 and visit
				// j = 0, 1, 2, while an empty payload gives i = -1 and skips the loop.
				i = cur.getChildNodesCount() - 1;
				if (i >= 0)
				{
					// The seen flags turn a second copy of a tag into a duplicate report, yet the
					// later value still wins: two Data children leave FData holding the second.
					uid = false;
					data = false;
					iv = false;
					cval = false;
					j = -1;
					do
					{
						j++;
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
							if (SBBufferUtils.compareContent(cur.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
							{
								if (!data)
									data = true;
								else
								{
									int[] loadResult = {FLoadResult};
									String[] errorMessage = {FLoadErrorMessage};
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = errorMessage[0];
								}

								FData = cur.getChildNode(j).getValueAsByteArray();
							}
							else
								if (SBBufferUtils.compareContent(cur.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE))
								{
									if (!iv)
										iv = true;
									else
									{
										int[] loadResult = {FLoadResult};
										String[] errorMessage = {FLoadErrorMessage};
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
										FLoadResult = loadResult[0];
										FLoadErrorMessage = errorMessage[0];
									}

									FIVCounterNonce = cur.getChildNode(j).getValueAsByteArray();
								}
								else
									if (SBBufferUtils.compareContent(cur.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
									{
										if (!cval)
											cval = true;
										else
										{
											int[] loadResult = {FLoadResult};
											String[] errorMessage = {FLoadErrorMessage};
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
											FLoadResult = loadResult[0];
											FLoadErrorMessage = errorMessage[0];
										}

										FCorrelationValue = cur.getChildNode(j).getValueAsByteArray();
									}
									else
									{
										// Unknown tags are reported and their values dropped.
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

			// Runs for every correctly tagged node, so a missing payload or identifier is reported
			// unless the status is 1.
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
	 * Other item types are rejected before anything is copied; the byte fields go through the
	 * setters and the identifier is assigned directly.
	 */
	public void assign(TElKMIPResponseBatchItem item) {
		if (!(item instanceof TElKMIPEncryptResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(item);
		FUniqueIdentifier = ((TElKMIPEncryptResponse) item).getUniqueIdentifier();
		setData(((TElKMIPEncryptResponse) item).getData());
		setIVCounterNonce(((TElKMIPEncryptResponse) item).getIVCounterNonce());
		setCorrelationValue(((TElKMIPEncryptResponse) item).getCorrelationValue());
	}

	public TElKMIPEncryptResponse() { 
		super();
	}

	/**
	 * Fixes the operation code at 31 and stores the identifier; the byte fields are not set here.
	 */
	public TElKMIPEncryptResponse(int resultStatus, String uniqueIdentifier, byte[] asyncCorrelationValue) { 
		super(31, resultStatus, asyncCorrelationValue);
		FUniqueIdentifier = uniqueIdentifier;
	}

	public TElKMIPEncryptResponse(int operation, int resultStatus, byte[] asyncCorrelationValue) { 
		super(operation, resultStatus, asyncCorrelationValue);
	}

	/**
	 * Getters return the stored array itself, while setters store what SBBufferUtils.cloneArray
	 * returns for the argument.
	 */
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}
	public byte[] getData() {
		return FData;
	}
	public final void setData(byte[] value)
	{
        FData = SBBufferUtils.cloneArray(value);
	}
	public byte[] getIVCounterNonce() {
		return FIVCounterNonce;
	}
	public final void setIVCounterNonce(byte[] value)
	{
        FIVCounterNonce = SBBufferUtils.cloneArray(value);
	}
	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}
	public void setUniqueIdentifier(String value) { 
		FUniqueIdentifier = value;
	}
	public final void setCorrelationValue(byte[] value)
	{
        FCorrelationValue = SBBufferUtils.cloneArray(value);
	}

	public static void fpc_init_typed_consts_helper() {}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
