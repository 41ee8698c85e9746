/*
 * Models the response batch item for a cancel operation. It adds a correlation byte array and an
 * integer cancellation result to the common response fields. saveToNode and loadFromNode convert
 * between this object and a TElKMIPNode tree, and both use isSet to decide whether the object is
 * complete. When the result status is anything other than 1, a payload child holding the two
 * fields is written, and both fields are required. Load errors go through
 * SBKMIPCommon.parsingError, which receives and returns the load result and message through
 * one-element arrays.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCancelResponse extends TElKMIPResponseBatchItem 
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * Correlation bytes. They are empty after the two-argument constructor and after clear, and
     * null after the no-argument constructor; isSet treats null as length zero.
     */
    protected byte[] FAsyncCorrelationValue;
    /**
     * Cancellation result code. 0 means not set, and setCancellationResult accepts only 1 to 5.
     */
    protected int FCancellationResult;

    public TElKMIPCancelResponse(int resultStatus, byte[] value) 
    {
        // Passes the fixed operation code 25 to the base class, while the three-argument
        // constructor takes the operation from the caller.
        super(25, resultStatus, value); 
        this.FAsyncCorrelationValue = SBUtils.emptyArray();
        this.FCancellationResult = 0;
    }

    public TElKMIPCancelResponse(int resultStatus, byte[] asyncCorrelationValue, int cancellationResult, byte[] value) 
    {
        // Both setters run after the base fields are filled. setCancellationResult throws
        // EElKMIPError for any value outside 1 to 5, so such an object is never built.
        this(resultStatus, value);
        this.setAsyncCorrelationValue(asyncCorrelationValue);
        this.setCancellationResult(cancellationResult);
    }

    protected void clear() 
    {
        // Resets the base fields first, then restores this class's empty defaults so a reload
        // starts from a known state.
        super.clear();
        this.FAsyncCorrelationValue = SBUtils.emptyArray();
        this.FCancellationResult = 0;
    }

    public boolean isSet() 
    {
        // The result stays false unless the base item is complete.
        boolean set = super.isSet();
        boolean result = false;
        if (set) 
        {
            // The payload fields must be present only when the status is not 1; with status 1 the
            // base check alone decides.
            if (this.FResultStatus != 1) 
            {
                // A result of 0, as left by clear, or any negative value fails validation.
                if (this.FCancellationResult <= 0) 
                {
                    return result;
                }
                byte[] correlation;
                if (this.FAsyncCorrelationValue != null) 
                {
                    correlation = this.FAsyncCorrelationValue;
                } 
                else 
                {
                    correlation = null;
                }

                int correlationLen;
                if (correlation != null) 
                {
                    correlationLen = this.FAsyncCorrelationValue.length;
                } 
                else 
                {
                    correlationLen = 0;
                }

                // Null and empty correlation arrays both end here. For example, after clear the
                // length is 0, so isSet returns false.
                if (correlationLen <= 0) 
                {
                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    public void saveToNode(TElKMIPNode node) 
    {
        // Refusing to write an incomplete item keeps the node tree from carrying a payload with
        // missing fields.
        if (!this.isSet()) 
        {
            throw new EElKMIPError("Invalid Batch Item");
        } 
        else 
        {
            // The base fields go into the node first, and the payload node is appended after them.
            super.saveToNode(node);
            if (this.FResultStatus != 1) 
            {
                // addChildNode returns the index of the new payload node. The correlation value
                // and then the cancellation result are attached under it.
                int payloadIdx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
                node.getChildNode(payloadIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 8, FAsyncCorrelationValue));
                node.getChildNode(payloadIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CANCELLATION_RESULT), 5, this.FCancellationResult, null));
            }
        }
    }

    public void loadFromNode(TElKMIPNode node, boolean strict) 
    {
        // A node with another tag is reported with code 5 and leaves the current fields untouched,
        // because clear runs only on the other branch.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) 
        {
            // The fields are boxed into one-element arrays so parsingError can hand back an
            // updated result and message, which are then copied back.
            int[] loadResult = new int[]{this.FLoadResult};
            String[] loadMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadMessage, 0);
            loadMessage[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = loadMessage[0];
        }
        else 
        {
            // clear runs before parsing so values from an earlier load cannot survive.
            this.clear();
            // These flags detect a field that appears twice in the payload.
            boolean asyncCorrelationFound = false;
            boolean cancellationResultFound = false;
            // baseLoadFromNode reads the common fields and returns the index of the payload child,
            // or -1 when there is none. With -1, only the final isSet check runs.
            int objIdx = this.baseLoadFromNode(node, true);
            if (objIdx > -1) 
            {
                TElKMIPNode obj = node.getChildNode(objIdx);
                int idx = -1;
                // last is -1 for a payload with no children, which skips the loop; otherwise the
                // do-while visits indexes 0 through last.
                int last = obj.getChildNodesCount() - 1;
                if (last >= 0) 
                {
                    do 
                    {
                        ++idx;
                        if (SBBufferUtils.compareContent(obj.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE)) 
                        {
                            // A second correlation value is reported with code 3, but the
                            // assignment below still runs, so the last occurrence wins.
                            if (asyncCorrelationFound) 
                            {
                                int[] loadResult = new int[]{this.FLoadResult};
                                String[] loadMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadMessage, 0);
                                loadMessage[0] = this.FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadMessage);
                                this.FLoadResult = loadResult[0];
                                this.FLoadErrorMessage = loadMessage[0];
                            }

                            asyncCorrelationFound = true;
                            this.FAsyncCorrelationValue = obj.getChildNode(idx).getValueAsByteArray();
                        } 
                        else if (!SBBufferUtils.compareContent(obj.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CANCELLATION_RESULT)) 
                        {
                            int[] loadResult = new int[]{this.FLoadResult};
                            String[] loadMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadMessage, 0);
                            loadMessage[0] = this.FLoadErrorMessage;
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadMessage);
                            this.FLoadResult = loadResult[0];
                            this.FLoadErrorMessage = loadMessage[0];
                        } 
                        else 
                        {
                            // A repeated cancellation result is reported with code 3, and the
                            // later value overwrites the earlier one.
                            if (cancellationResultFound) 
                            {
                                int[] loadResult = new int[]{this.FLoadResult};
                                String[] loadMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadMessage, 0);
                                loadMessage[0] = this.FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadMessage);
                                this.FLoadResult = loadResult[0];
                                this.FLoadErrorMessage = loadMessage[0];
                            }

                            cancellationResultFound = true;
                            // The value goes straight into the field rather than through
                            // setCancellationResult. An out-of-range value is therefore reported
                            // with code 4 instead of throwing, and it is still stored.
                            this.FCancellationResult = obj.getChildNode(idx).getValueAsInteger();
                            switch (this.FCancellationResult) 
                            {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    break;
                                default:
                                    int[] loadResult = new int[]{this.FLoadResult};
                                    String[] loadMessage = new String[1];
                                    system.fpc_initialize_array_unicodestring(loadMessage, 0);
                                    loadMessage[0] = this.FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(4, "Unknown Cancellation Result", strict, loadResult, loadMessage);
                                    this.FLoadResult = loadResult[0];
                                    this.FLoadErrorMessage = loadMessage[0];
                            }
                        }
                    } while (last > idx);
                }
            }

            // This is the final completeness check. For example, with a status other than 1, a
            // payload holding result 2 but no correlation value is reported here with code 5.
            if (!this.isSet()) 
            {
                int[] loadResult = new int[]{this.FLoadResult};
                String[] loadMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadMessage, 0);
                loadMessage[0] = this.FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadMessage);
                this.FLoadResult = loadResult[0];
                this.FLoadErrorMessage = loadMessage[0];
            }
        }
    }

    public void assign(TElKMIPResponseBatchItem item) 
    {
        // Only another cancel response can be copied; any other batch item type throws.
        if (!(item instanceof TElKMIPCancelResponse)) 
        {
            throw new EElKMIPError("Invalid type cast");
        } 
        else 
        {
            // Base fields are copied first, then the correlation value and the result. The result
            // is written straight into the field, without the range check.
            super.assign(item);
            TElKMIPCancelResponse objectWrapper = (TElKMIPCancelResponse)item;
            this.setAsynchronousCorrelationValue(objectWrapper.getAsynchronousCorrelationValue());
            this.FCancellationResult = objectWrapper.getCancellationResult();
        }
    }

    public final void setAsyncCorrelationValue(byte[] value) 
    {
        // Stores a copy made by cloneArray, so later changes to the caller's array do not reach
        // this item.
        this.FAsyncCorrelationValue = SBBufferUtils.cloneArray(value);
    }

    public final void setCancellationResult(int result) 
    {
        // Accepts only 1 to 5. For example, 0 or 6 throws EElKMIPError and leaves the current
        // value unchanged.
        switch (result) 
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.FCancellationResult = result;
                return;
            default:
                throw new EElKMIPError("Unknown Cancellation Result");
        }
    }

    /**
     * Leaves both fields at their Java defaults (null array and 0), which isSet treats as unset.
     */
    public TElKMIPCancelResponse()
    {
    }

    /**
     * Lets the caller choose the operation code. The fields stay at their Java defaults.
     */
    public TElKMIPCancelResponse(int operation, int resultStatus, byte[] value)
    {
        super(operation, resultStatus, value);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getAsyncCorrelationValue() {
        return FAsyncCorrelationValue;
    }

    public int getCancellationResult() {
        return FCancellationResult;
    }
}
