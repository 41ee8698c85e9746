/*
 * Represents the response batch item of a KMIP revoke operation, whose payload carries only a
 * unique identifier. When the result status is 1, no payload is required or written. For any other
 * status, isSet demands a non-empty identifier, and saveToNode emits it inside a response payload
 * node. loadFromNode checks the batch-item tag, resets state with clear and lets the base class
 * locate the payload. It then accepts only unique-identifier children and sends every problem
 * through SBKMIPCommon.parsingError, so the outcome ends up in FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevokeResponse extends TElKMIPResponseBatchItem
{
    protected String FUniqueIdentifier;
    public TElKMIPRevokeResponse(int resultStatus, String uniqueIdentifier, byte[] uniqueBatchItemIDBuffer) {
        // Operation code 19 is fixed here, and the identifier is stored as given. With an empty
        // identifier and a status other than 1, saveToNode throws.
        super(19, resultStatus, uniqueBatchItemIDBuffer);
        FUniqueIdentifier = uniqueIdentifier;
    }

    protected void clear() {
        super.clear();
        FUniqueIdentifier = "";
    }

    public boolean isSet() {
        // Status 1 with an empty identifier passes, for example, while any other status with a
        // null or empty identifier fails.
        return (super.isSet()) && ((FResultStatus == 1) || (!((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0)));
    }

    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");
        super.saveToNode(node);
        // The payload node is appended, and its returned index is used immediately to attach the
        // identifier as a type-7 child.
        if (FResultStatus != 1)
            node.getChildNode(node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)))).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
    }

    public void loadFromNode(TElKMIPNode node, boolean doNotRaiseException)
    {
        int i1, i2;
        boolean fulfilledUniqueIdentifier;
        TElKMIPNode batchItem;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // parsingError can update FLoadResult and FLoadErrorMessage through the one-element
            // arrays, and they are copied back after the call; later error reports repeat this
            // pattern.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", doNotRaiseException, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            // Returns before clear, so the previous contents stay untouched.
            return;
        }
        clear();
        i2 = baseLoadFromNode(node, true);
        // A missing payload is not reported here. The final isSet check then passes only if the
        // base item is set and the status is 1.
        if (i2 > -1)
        {
            batchItem = node.getChildNode(i2);
            fulfilledUniqueIdentifier = false;
            i1 = -1;
            i2 = batchItem.getChildNodesCount() - 1;
            if (i2 >= 0)
            {
                do
                {
                    i1 = i1 + 1;
                    // Any child other than the unique identifier is reported as unknown, and
                    // parsing continues with the next child.
                    if (!SBBufferUtils.compareContent(batchItem.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        system.fpc_initialize_array_unicodestring(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", doNotRaiseException, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                    else
                    {
                        // A repeated identifier is reported as a duplicate but still overwrites
                        // the previous value.
                        if (!fulfilledUniqueIdentifier)
                            fulfilledUniqueIdentifier = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", doNotRaiseException, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        FUniqueIdentifier = batchItem.getChildNode(i1).getValueAsString();
                    }
                } while (i2 != i1);
            }
        }
        if (!isSet())
        {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", doNotRaiseException, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }
    }

    public void assign(TElKMIPResponseBatchItem source)
    {
        if (!(source instanceof TElKMIPRevokeResponse))
            throw new EElKMIPError("Invalid type cast");
        super.assign(source);
        // Only the identifier is copied here; everything else comes from the base assign.
        FUniqueIdentifier = ((TElKMIPRevokeResponse)source).getUniqueIdentifier();
    }

    public TElKMIPRevokeResponse() {
        super();
    }
    /**
     * Lets the caller choose the operation code and leaves FUniqueIdentifier null, which isSet
     * treats as empty.
     */
    public TElKMIPRevokeResponse(int operation, int resultStatus, byte[] uniqueBatchItemIDBuffer) {
        super(operation, resultStatus, uniqueBatchItemIDBuffer);
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        FUniqueIdentifier = uniqueIdentifier;
    }
    static {
        fpc_init_typed_consts_helper();
    }
}
