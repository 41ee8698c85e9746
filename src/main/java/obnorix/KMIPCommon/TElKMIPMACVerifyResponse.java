/*
 * Represents the response batch item for a MAC verification operation. It carries an object
 * identifier, a validity indicator and an optional correlation value. saveToNode and loadFromNode
 * translate between these fields and a batch-item node tree, leaving the common batch-item fields
 * to the base class and handling only the response payload here. Both directions depend on isSet:
 * saving refuses an incomplete item, and loading reports one through the shared parsing-error
 * helper, which updates FLoadResult and FLoadErrorMessage. The setter rejects validity indicators
 * outside 1..3, and loading reports them.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPMACVerifyResponse extends TElKMIPResponseBatchItem {
    protected String FUniqueIdentifier;
    protected int FValidityIndicator;
    protected byte[] FCorrelationValue;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes the fixed operation code 36 to the base and starts every payload field empty, so
     * isSet stays false until an identifier and a validity indicator are supplied, unless the
     * result status is 1.
     */
    public TElKMIPMACVerifyResponse(int resultStatus, byte[] payload) {
        super(36, resultStatus, payload);

        FUniqueIdentifier = "";
        FValidityIndicator = 0;
        FCorrelationValue = SBUtils.emptyArray();
    }

    /**
     * Stores the identifier as given but routes the indicator through setValidityIndicator, so a
     * value outside 1..3 makes construction throw.
     */
    public TElKMIPMACVerifyResponse(int resultStatus, String uniqueIdentifier, int validityIndicator, byte[] payload) {
        this(resultStatus, payload);
        FUniqueIdentifier = uniqueIdentifier;
        this.setValidityIndicator(validityIndicator);
    }

    protected void clear() {
        super.clear();
        FUniqueIdentifier = "";
        FValidityIndicator = 0;
        FCorrelationValue = SBUtils.emptyArray();
    }

    public boolean isSet() {
        // Because && binds tighter than ||, status 1 alone satisfies the payload check, while any
        // other status needs a non-empty identifier and an indicator above zero; for example
        // status 0 with identifier "k1" and indicator 2 passes, and with indicator 0 it fails.
        boolean result = (super.isSet())
                && (FResultStatus == 1 || FUniqueIdentifier != null && !FUniqueIdentifier.isEmpty()
                && FValidityIndicator > 0);
        return result;
    }

    public void saveToNode(TElKMIPNode node) {
        if (!this.isSet())
            throw new EElKMIPError("Invalid Batch Item");
        super.saveToNode(node);
        // The payload node is written only when the status is not 1, which matches isSet, since
        // isSet does not require payload fields for status 1.
        if (FResultStatus != 1) {
            // addChildNode returns the index of the new payload node, and the following lines use
            // it to attach the payload's children.
            int root = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            node.getChildNode(root).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            node.getChildNode(root).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5, FValidityIndicator, null));
            // An empty or null correlation value is omitted rather than written as a zero-length
            // field.
            if (FCorrelationValue != null && FCorrelationValue.length > 0)
                node.getChildNode(root).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
        }
    }

    public void loadFromNode(TElKMIPNode node, boolean raiseErrors) {
        int i, j;
        boolean usiFlag, contKeyFlag, vrcFlag;

        // A wrong tag is reported and the method returns before clear runs, so the current field
        // values are left unchanged.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] FLoadResult_arr = new int[]{FLoadResult};
            String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
            FLoadResult = FLoadResult_arr[0];
            FLoadErrorMessage = FLoadErrorMessage_arr[0];
            return;
        }
        this.clear();
        // The base reads the common fields and returns the index of the payload child, or a
        // negative value when there is none. The three flags then track which payload fields have
        // already been seen.
        i = super.baseLoadFromNode(node, true);
        usiFlag = false;
        contKeyFlag = false;
        vrcFlag = false;
        if (i > -1) {
            j = -1;
            for (; ; ) {
                // Because j starts at -1 and is tested before the increment, the loop visits
                // children 0 to count-1, for example 0, 1 and 2 for three children, and visits
                // none for an empty payload.
                if (j == node.getChildNode(i).getChildNodesCount() - 1)
                    break;
                j++;
                if (SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                    if (usiFlag) {
                        // The result and message go to the helper in one-element arrays so it can
                        // overwrite them, and the values are copied back into the fields
                        // afterwards; every reported error in this file uses the same pattern.
                        int[] FLoadResult_arr = new int[]{FLoadResult};
                        String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
                        FLoadResult = FLoadResult_arr[0];
                        FLoadErrorMessage = FLoadErrorMessage_arr[0];
                    } else
                        usiFlag = true;
                    // Even when a duplicate has just been reported, the later value is stored, so
                    // the last occurrence wins.
                    FUniqueIdentifier = node.getChildNode(i).getChildNode(j).getValueAsString();
                } else if (SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR)) {
                    if (vrcFlag) {
                        int[] FLoadResult_arr = new int[]{FLoadResult};
                        String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
                        FLoadResult = FLoadResult_arr[0];
                        FLoadErrorMessage = FLoadErrorMessage_arr[0];
                    } else
                        vrcFlag = true;
                    // The value is stored before the range check, so an out-of-range indicator
                    // stays in the field after it is reported.
                    FValidityIndicator = node.getChildNode(i).getChildNode(j).getValueAsInteger();
                    // only the values 1..3 are known validity indicators
                    if (FValidityIndicator < 1 || FValidityIndicator > 3) {
                        int[] FLoadResult_arr = new int[]{FLoadResult};
                        String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
                        SBKMIPCommon.parsingError(4, "Unknown Validity Indicator", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
                        FLoadResult = FLoadResult_arr[0];
                        FLoadErrorMessage = FLoadErrorMessage_arr[0];
                    }
                } else if (SBBufferUtils.compareContent(node.getChildNode(i).getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
                    if (contKeyFlag) {
                        int[] FLoadResult_arr = new int[]{FLoadResult};
                        String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
                        FLoadResult = FLoadResult_arr[0];
                        FLoadErrorMessage = FLoadErrorMessage_arr[0];
                    } else
                        contKeyFlag = true;
                    FCorrelationValue = node.getChildNode(i).getChildNode(j).getValueAsByteArray();
                } else {
                    // Any child tag other than the three payload fields is reported as unknown and
                    // otherwise skipped.
                    int[] FLoadResult_arr = new int[]{FLoadResult};
                    String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
                    FLoadResult = FLoadResult_arr[0];
                    FLoadErrorMessage = FLoadErrorMessage_arr[0];
                }
            }
        }
        // Completeness is checked only after all children are read, so a missing identifier or
        // indicator is reported here rather than inside the loop.
        if (!this.isSet()) {
            int[] FLoadResult_arr = new int[]{FLoadResult};
            String[] FLoadErrorMessage_arr = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, FLoadResult_arr, FLoadErrorMessage_arr);
            FLoadResult = FLoadResult_arr[0];
            FLoadErrorMessage = FLoadErrorMessage_arr[0];
        }
    }

    public void assign(TElKMIPResponseBatchItem value) {
        // Only another MAC verify response can be copied; any other batch item type throws.
        TElKMIPMACVerifyResponse src = (value instanceof TElKMIPMACVerifyResponse) ? (TElKMIPMACVerifyResponse) (value) : null;
        if (src != null) {
            super.assign(value);
            FUniqueIdentifier = src.getUniqueIdentifier();
            // The correlation value goes through the setter so this object gets its own cloned
            // array, while the indicator is copied directly without the 1..3 check.
            this.setCorrelationValue(src.getCorrelationValue());
            FValidityIndicator = src.getValidityIndicator();
        } else
            throw new EElKMIPError("Invalid type cast");
    }

    public final void setValidityIndicator(int value) {
        // only the values 1..3 are known validity indicators
        if (value >= 1 && value <= 3)
            FValidityIndicator = value;
        else
            throw new EElKMIPError("Unknown Validity Indicator");
    }

    public final void setCorrelationValue(byte[] value) {
        FCorrelationValue = SBBufferUtils.cloneArray(value);
    }

    /**
     * Leaves the payload fields at Java defaults, null and 0; only the constructor taking a result
     * status and payload, and the one chained from it, start them empty.
     */
    public TElKMIPMACVerifyResponse() {
        super();
    }

    /**
     * Lets the caller choose the operation code instead of 36, and, like the no-argument
     * constructor, it does not initialise the payload fields.
     */
    public TElKMIPMACVerifyResponse(int operationClass, int resultStatus, byte[] payload) {
        super(operationClass, resultStatus, payload);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public byte[] getCorrelationValue() {
        return FCorrelationValue;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public int getValidityIndicator() {
        return FValidityIndicator;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.FUniqueIdentifier = uniqueIdentifier;
    }

}
