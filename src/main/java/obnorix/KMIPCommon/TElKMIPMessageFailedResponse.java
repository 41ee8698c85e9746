/*
 * Represents a batch item that carries only the base-class result fields, with no payload of its
 * own. Loading checks the batch-item tag and lets the base class read the common fields. It then
 * reports an error if the base considers the item incomplete.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;

// Response batch item that only delivers
// the error code and the message.
public class TElKMIPMessageFailedResponse extends TElKMIPResponseBatchItem {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Operation code 0 and status 1 are fixed; the reason goes through the base setter, while the
     * message is stored directly.
     */
    public TElKMIPMessageFailedResponse(int resultReason, String resultMessage, byte[] payload) {
        super(0, 1, payload);
        this.setResultReason(resultReason);
        FResultMessage = resultMessage;
    }

    public void loadFromNode(TElKMIPNode node, boolean raiseErrors) {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // The tag check comes before clear, so a wrong tag leaves the existing values in
            // place.
            int[] FLoadResult_arr = new int[]{FLoadResult};
            String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
            FLoadResult = FLoadResult_arr[0];
            FLoadErrorMessage = FLoadErrorMessage_arr[0];
            return;
        }
        this.clear();
        // The returned payload index is ignored because this item reads no payload fields.
        super.baseLoadFromNode(node, true);
        // Completeness is judged only by the base isSet, since this class adds no fields.
        if (!this.isSet()) {
            int[] FLoadResult_arr = new int[]{FLoadResult};
            String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
            FLoadResult = FLoadResult_arr[0];
            FLoadErrorMessage = FLoadErrorMessage_arr[0];
        }
    }

    public TElKMIPMessageFailedResponse() {
        super();
    }

    public TElKMIPMessageFailedResponse(int operationClass, int resultStatus, byte[] payload) {
        super(operationClass, resultStatus, payload);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
