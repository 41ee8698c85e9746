/*
 * Holds one batch item of a KMIP request that carries an optional unique identifier and a usage
 * limits count, and converts it to and from a TElKMIPNode tree. saveToNode checks isSet, lets the
 * base class write the header, then appends a request payload. loadFromNode resets the item with
 * clear, scans the payload children, reports problems through SBKMIPCommon.parsingError and ends
 * with an isSet check. The count must be above zero for the item to be valid, while the identifier
 * may stay empty.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetUsageAllocationRequest extends TElKMIPRequestBatchItem {
    protected String FUniqueIdentifier;
    /**
     * Must be above 0 for isSet; the setter and loadFromNode store any value, so the range is only
     * checked there.
     */
    protected long FUsageLimitsCount;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void clear() {
        super.clear();
        FUniqueIdentifier = "";
        FUsageLimitsCount = 0;
    }

    /**
     * Fixes the operation code at 17; neither argument is validated, so a count of 0 or less makes
     * isSet false later.
     */
    public TElKMIPGetUsageAllocationRequest(long AUsageLimitsCount, String UniqueIdentifier, byte[] aAsyncCorrelationValue) {
        super(17, aAsyncCorrelationValue);
        FUniqueIdentifier = UniqueIdentifier;
        FUsageLimitsCount = AUsageLimitsCount;
    }
    @Override
    public boolean isSet() {
        // Only the count is checked, not the identifier. Example: count 5 with an empty identifier
        // passes; count 0 fails.
        return super.isSet() && FUsageLimitsCount > 0;
    }

    @Override
    public void saveToNode(TElKMIPNode ANode) {
        int NewIndex;
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(ANode);
        NewIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        // The identifier child is written only when non-null and non-empty; the count child, with
        // type code 3, is always written.
        if (((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) > 0) {
            ANode.getChildNode(NewIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }

        ANode.getChildNode(NewIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, FUsageLimitsCount));
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode, boolean AKeepStructure) {
        int rv;
        int Node;
        int NodeCount;
        boolean FoundUIID;
        boolean FoundQtty;
        if (SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            clear();
            // rv is the payload child index; a negative value reports code 5 here, and since the
            // count then stays 0 the isSet check below reports code 5 again.
            rv = baseLoadFromNode(ANode, true);
            Node = -1;
            if (rv > -1) {
                NodeCount = ANode.getChildNode(rv).getChildNodesCount() - 1;
                if (NodeCount >= 0) {
                    FoundUIID = false;
                    FoundQtty = false;
                    // Visits indices 0 to NodeCount; a duplicate reports code 3 but its value
                    // still overwrites the earlier one, and unknown tags report code 2.
                    do {
                        Node = Node + 1;
                        if (SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                            if (FoundUIID) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } else {
                                FoundUIID = true;
                            }

                            FUniqueIdentifier = ANode.getChildNode(rv).getChildNode(Node).getValueAsString();
                        } else if (SBBufferUtils.compareContent(ANode.getChildNode(rv).getChildNode(Node).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT)) {
                            if (FoundQtty) {
                                int[] loadResult = {FLoadResult};
                                String[] loadErrorMessage = new String[1];
                                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                                loadErrorMessage[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AKeepStructure, loadResult, loadErrorMessage);
                                FLoadResult = loadResult[0];
                                FLoadErrorMessage = loadErrorMessage[0];
                            } else {
                                FoundQtty = true;
                            }

                            // Read as a 64-bit value; zero or negative is accepted here and caught
                            // only by isSet.
                            FUsageLimitsCount = ANode.getChildNode(rv).getChildNode(Node).getValueAsInt64();
                        } else {
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AKeepStructure, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        }

                    } while (!(!(NodeCount > Node)));
                }

            } else {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", AKeepStructure, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }

            // Catches a missing or non-positive count whether or not the scan already reported
            // errors.
            if (!isSet()) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", AKeepStructure, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }

        } else {
            // Nodes not tagged as a batch item report code 5 without clearing the current fields.
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AKeepStructure, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }

    }

    @Override
    public void assign(TElKMIPRequestBatchItem ASource) {
        TElKMIPGetUsageAllocationRequest S;
        // Only the same class is accepted; anything else throws before a field is copied.
        if (!(ASource instanceof TElKMIPGetUsageAllocationRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(ASource);
        S = (TElKMIPGetUsageAllocationRequest) ASource;
        FUniqueIdentifier = S.getUniqueIdentifier();
        FUsageLimitsCount = S.getUsageLimitsCount();
    }

    /**
     * Leaves the identifier null and the count 0, so isSet fails until a positive count is set.
     */
    public TElKMIPGetUsageAllocationRequest() {
    }

    public TElKMIPGetUsageAllocationRequest(int aExtOperationType, byte[] aAsyncCorrelationValue) {
        super(aExtOperationType, aAsyncCorrelationValue);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public long getUsageLimitsCount() {
        return FUsageLimitsCount;
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }

    /**
     * No range check; a value of 0 or less only shows up as isSet returning false and saveToNode
     * throwing.
     */
    public void setUsageLimitsCount(long value) {
        FUsageLimitsCount = value;
    }
}
