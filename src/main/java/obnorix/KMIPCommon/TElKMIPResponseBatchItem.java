/*
 * Holds one response batch item of a KMIP message and converts it to and from a TElKMIPNode tree.
 * A caller builds the item with the expected operation, result status and unique ID. It then
 * either fills the optional fields through the setters and calls saveToNode, or calls
 * loadFromNode, which clears the optional fields and checks a parsed node against the kept
 * operation and status. Parse problems go through SBKMIPCommon.parsingError, which receives
 * FLoadResult and FLoadErrorMessage in one-element arrays and may change them. The item owns its
 * own message extension instance and frees it on clear, replacement and Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPResponseBatchItem extends TSBBaseObject {
    protected byte[] FAsynchronousCorrelationValue;
    /**
     * Zero means no reason: saveToNode writes it only when positive, while baseLoadFromNode uses
     * -1 as the marker for a reason child that never appeared.
     */
    protected int FResultReason;
    /**
     * Kept across clear and load; a nonzero value is the operation the parsed node must carry, and
     * saveToNode writes it only for codes 1 to 41.
     */
    protected int FOperation;
    /**
     * Never taken from a parsed node; loading only compares the node's status with this value, and
     * isSet uses status 1 to decide whether a reason or an operation is required.
     */
    protected int FResultStatus;
    protected byte[] FUniqueID;
    /**
     * Owned by this item: setMessageExtension stores a new instance built from its argument, and
     * clear, Destroy and setMessageExtension free the one held.
     */
    protected TElKMIPMessageExtension FMessageExtension;
    /**
     * Outcome of the last load, set to 1 by the three-argument constructor and by clear, and
     * changed only through the reference arrays handed to parsingError.
     */
    protected int FLoadResult;
    protected String FLoadErrorMessage;
    protected String FResultMessage;

    /**
     * Returns the stored array itself, so changing its contents changes this item.
     */
    public byte[] getAsynchronousCorrelationValue() {
        return FAsynchronousCorrelationValue;
    }

    public String getLoadErrorMessage() { return FLoadErrorMessage; }

    public int getLoadResult() {
        return FLoadResult;
    }

    /**
     * The returned object is the one this item frees on clear, Destroy or setMessageExtension, so
     * a caller must not keep using it after those calls.
     */
    public TElKMIPMessageExtension getMessageExtension() {
        return FMessageExtension;
    }

    public int getOperation() {
        return FOperation;
    }

    public String getResultMessage() { return FResultMessage; }

    public int getResultReason() {
        return FResultReason;
    }

    public int getResultStatus() {
        return FResultStatus;
    }

    /**
     * Returns the stored array itself, not a separate copy.
     */
    public byte[] getUniqueID() {
        return FUniqueID;
    }

    /**
     * Leaves FResultReason at 0 and the correlation value null; saveToNode treats both as absent,
     * since it checks reason > 0 and counts a null array as length 0.
     */
    public TElKMIPResponseBatchItem(int operation, int resultStatus, byte[] UniqueID) {
        super();
        FOperation = operation;
        FResultStatus = resultStatus;
        FUniqueID = SBBufferUtils.cloneArray(UniqueID);
        FMessageExtension = null;
        FLoadResult = 1;
        FLoadErrorMessage = "";
        FResultMessage = "";
    }

    @Override
    public void Destroy()  {
        if (FMessageExtension != null) {
			// The extension travels in a one-element array so freeAndNil can replace the
			// reference, and the element is copied back before the base class runs its own
			// teardown.
			Object[] extensionRef = {FMessageExtension};
			SBUtils.freeAndNil(extensionRef);
			FMessageExtension = (TElKMIPMessageExtension) extensionRef[0];
		}
        super.Destroy();
    }

    /**
     * Resets only the optional fields and the load outcome; FOperation and FResultStatus survive,
     * because baseLoadFromNode compares the parsed node against them after clear.
     */
    protected void clear()  {
        FResultReason = 0;
        FUniqueID = SBUtils.emptyArray();
        FAsynchronousCorrelationValue = SBUtils.emptyArray();
        FResultMessage = "";
        if (FMessageExtension != null) {
			Object[] extensionRef = {FMessageExtension};
			SBUtils.freeAndNil(extensionRef);
			FMessageExtension = (TElKMIPMessageExtension) extensionRef[0];
		}
        FLoadResult = 1;
        FLoadErrorMessage = "";
    }

    /**
     * Writes the batch-item tag, then children in the fixed order operation, unique ID, result
     * status, reason, message, correlation value, extension; each optional child is skipped when
     * absent, and no response payload child is written here.
     */
    public void saveToNode(TElKMIPNode node)  {
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM));
        node.setTagType(1);
        // unsigned range check: operation code within 1..41
        if (((FOperation - 1 ^ 0x80000000) < -2147483607)) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION), 5, FOperation, null));
        }
        int i = (FUniqueID != null ? FUniqueID.length : 0);
		if ((i) > 0) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID), 8, FUniqueID));
        }
        // The result status child is always written, whatever its value.
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_STATUS), 5, FResultStatus, null));
        if (FResultReason > 0) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_REASON), 5, FResultReason, null));
        }
        // A null message is treated as empty and skipped.
        if ((FResultMessage == null ? 0 : FResultMessage.length()) != 0) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_MESSAGE), 7, FResultMessage));
        }
        i = (FAsynchronousCorrelationValue != null ? FAsynchronousCorrelationValue.length : 0);
		if ((i) > 0) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 8, FAsynchronousCorrelationValue));
        }
        if (FMessageExtension != null) {
            // addChildNode(null) appends an empty child, its return value is passed to
            // getChildNode to fetch that child, and the extension then fills it.
            FMessageExtension.saveToNode(node.getChildNode(node.addChildNode(null)));
        }
    }

    /**
     * A wrong top-level tag is reported and leaves every field untouched; otherwise clear drops
     * earlier optional values before baseLoadFromNode parses the children, and the payload index
     * it returns is not used here.
     */
    public void loadFromNode(TElKMIPNode node, boolean raiseExceptionOnError)  {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
        } 
		else {
            clear();
            baseLoadFromNode(node, true);
        }
    }

    /**
     * Returns the index of the response payload child, or -1 when there is none or the tag is
     * wrong, so a caller can parse the payload itself. Each known child tag sets a found flag; a
     * second occurrence reports code 3 but the value is still read, so when parsingError returns
     * the last occurrence wins. Local Operation and ResultStatus start at -1 to mark absence.
     */
    final protected int baseLoadFromNode(TElKMIPNode node, boolean raiseExceptionOnError)  {
        int index;
        boolean OperationFound;
        int Operation;
        boolean ResultStatusFound;
        int ResultStatus;
        boolean ResultReasonFound;
        boolean ResultMessageFound;
        boolean AsynchronousCorrelationValueFound;
        boolean MessageExtensionFound;
        boolean ResponsePayloadFound;
        boolean UniqueIDFound;
        index = -1;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
        } 
		else {
            OperationFound = false;
            Operation = -1;
            ResultStatusFound = false;
            ResultStatus = -1;
            ResultReasonFound = false;
            UniqueIDFound = false;
            ResultMessageFound = false;
            AsynchronousCorrelationValueFound = false;
            MessageExtensionFound = false;
            ResponsePayloadFound = false;
            // -1 marks a missing reason so the status-1 check after the loop can tell it apart
            // from any parsed value.
            FResultReason = -1;
            for (int i = 0; i <= node.getChildNodesCount() - 1; i++) {
                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION)) {
                    if (!OperationFound) {
                        OperationFound = true;
                    } 
					else {
                        int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                    }
                    Operation = node.getChildNode(i).getValueAsInteger();
                } 
				else {
                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_STATUS)) {
                        if (!ResultStatusFound) {
                            ResultStatusFound = true;
                        } 
						else {
                            int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                        }
                        ResultStatus = node.getChildNode(i).getValueAsInteger();
                    } 
					else {
                        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_REASON)) {
                            if (!ResultReasonFound) {
                                ResultReasonFound = true;
                            } 
							else {
                                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                            }
                            FResultReason = node.getChildNode(i).getValueAsInteger();
                            // valid reasons: 1..21 and 256
                            if (((FResultReason - 1 ^ 0x80000000) >= -2147483627) && (FResultReason != 256)) {
                                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(4, "Unknown Result Reason", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                            } 
                        } 
						else {
                            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID)) {
                                if (!UniqueIDFound) {
                                    UniqueIDFound = true;
                                } 
								else {
                                    int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                }
                                FUniqueID = node.getChildNode(i).getValueAsByteArray();
                            } 
							else {
                                if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_MESSAGE)) {
                                    if (!ResultMessageFound) {
                                        ResultMessageFound = true;
                                    } 
									else {
                                        int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                    }
                                    FResultMessage = node.getChildNode(i).getValueAsString();
                                } 
								else {
                                    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE)) {
                                        if (!AsynchronousCorrelationValueFound) {
                                            AsynchronousCorrelationValueFound = true;
                                        } 
										else {
                                            int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                        }
                                        FAsynchronousCorrelationValue = node.getChildNode(i).getValueAsByteArray();
                                    } 
									else {
                                        if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION)) {
                                            if (!MessageExtensionFound) {
                                                MessageExtensionFound = true;
                                            } 
											else {
                                                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                            }
                                            // A fresh extension is built for each occurrence, and
                                            // any Throwable from loading it is caught and reported
                                            // as code 5 through parsingError.
                                            FMessageExtension = new TElKMIPMessageExtension("");
                                            try {
                                                FMessageExtension.loadFromNode(node.getChildNode(i));
                                            } catch (java.lang.Throwable e) {
                                                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Invalid Message Extension", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                            }
                                        } 
										else {
                                            if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)) {
                                                if (!ResponsePayloadFound) {
                                                    ResponsePayloadFound = true;
                                                } 
												else {
                                                    int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                                }
                                                // Only the payload's position is recorded; its
                                                // contents are left to whoever called this method.
                                                index = i;
                                            } 
											else {
                                                // Any other tag is reported with code 2 and
                                                // otherwise ignored.
                                                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // When the status child is missing, ResultStatus stays -1, so the next comparison also
            // reports a mismatch unless FResultStatus is -1.
            if ((ResultStatus == -1)) {
                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
            }
            // The parsed status is checked, not stored: FResultStatus keeps the value given at
            // construction or by setResultStatus.
            if (FResultStatus != ResultStatus) {
                int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Wrong Result Status", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
            }
            // For any status other than 1 the node must carry an operation and, further down, a
            // response payload; for status 1 it must carry a reason instead.
            if ((FResultStatus != 1)) {
                if ((Operation == -1)) {
                    int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                }
            }
            if ((FResultStatus == 1)) {
                if ((FResultReason == -1)) {
                    int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                }
            }
            // An FOperation of 0 skips this check, so such an item accepts any operation in the
            // node, and the parsed operation is not stored either way.
            if ((FOperation) != 0) {
                if ((FOperation != Operation)) {
                    int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Wrong Operation", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                }
            }
            if (FResultStatus != 1) {
                if ((index == -1)) {
                    int[] resultRef = new int[1];
		resultRef[0] = FLoadResult;

		String[] messageRef = new String[1];
messageRef[0] = FLoadErrorMessage;

		SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseExceptionOnError, resultRef, messageRef);
FLoadResult = resultRef[0];

FLoadErrorMessage = messageRef[0];
                }
            }
        }
        return index;
    }

    /**
     * clear runs first so the extension held before is freed; status, operation and reason are
     * copied without the setters' range checks, while the unique ID, correlation value and
     * extension go through the setters, so this item ends up with its own extension instance.
     */
    public void assign(TElKMIPResponseBatchItem batchItem)  {
        clear();
        FResultStatus = batchItem.getResultStatus();
        FOperation = batchItem.getOperation();
        setUniqueID(batchItem.getUniqueID());
        FResultReason = batchItem.getResultReason();
        FResultMessage = batchItem.getResultMessage();
        setAsynchronousCorrelationValue(batchItem.getAsynchronousCorrelationValue());
        setMessageExtension(batchItem.getMessageExtension());
    }

    /**
     * True when status 1 comes with a positive reason, or any other status comes with an operation
     * in 1..41. Example: status 0 with operation 0 gives false, and status 1 with reason 0 gives
     * false.
     */
    public boolean isSet()  {
        boolean result;
        result = ((FResultStatus != 1) || (FResultReason > 0)) && ((FResultStatus == 1) || ((FOperation - 1 ^ 0x80000000) < -2147483607));
        return result;
    }

    /**
     * No check is made; a null value is accepted and saveToNode then writes no message child.
     */
    public void setResultMessage(String value)  {
        FResultMessage = value;
    }

    /**
     * Worked example: value -1 becomes 0x7FFFFFFF after the XOR and throws; value 3 becomes
     * -2147483645, below the bound, and is stored; value 4 reaches the bound and throws.
     */
    public final void setResultStatus(int value)  {
        // valid statuses: 0..3
        if ((0x80000000 ^ value) >= -2147483644)
		throw new EElKMIPError("Unknown Result Status");
FResultStatus = value;
    }

    public final void setResultReason(int value)  {
        // 256 is let through before the range test; otherwise the same unsigned check used during
        // loading limits the value to 1..21, so 0 and negative values throw.
        if ((value != 256) && ((value - 1 ^ 0x80000000) >= -2147483627)) {
            throw new EElKMIPError("Unknown Result Reason");
        }
		FResultReason = value;
    }

    public final void setAsynchronousCorrelationValue(byte[] value)  {
        FAsynchronousCorrelationValue = SBBufferUtils.cloneArray(value);
    }

    public final void setUniqueID(byte[] value)  {
        FUniqueID = SBBufferUtils.cloneArray(value);
    }

    /**
     * The held extension is freed first, so passing null simply removes it; a non-null argument is
     * copied into a new instance built with an empty string, and the caller's object stays outside
     * this item's ownership.
     */
    public final void setMessageExtension(TElKMIPMessageExtension value)  {
        if (FMessageExtension != null) {
			Object[] extensionRef = {FMessageExtension};
			SBUtils.freeAndNil(extensionRef);
			FMessageExtension = (TElKMIPMessageExtension) extensionRef[0];
		}
        if (value != null) {
            FMessageExtension = new TElKMIPMessageExtension("");
            FMessageExtension.assign(value);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every field at its Java default, so FLoadResult is 0 and the strings and arrays are
     * null until clear, assign or a setter changes them.
     */
    public TElKMIPResponseBatchItem() {}

    public static void fpc_init_typed_consts_helper() {}
}
