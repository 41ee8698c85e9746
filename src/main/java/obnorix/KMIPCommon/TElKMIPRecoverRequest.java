/*
 * Models a request batch item that carries one optional unique identifier, and writes it to and
 * reads it from a tree of TElKMIPNode objects. saveToNode lets the base class write its fields
 * first, then appends a request-payload child that holds the identifier when it is non-empty.
 * loadFromNode works the other way: it clears state, finds the payload through baseLoadFromNode
 * and scans the payload's children. Problems found while loading go through
 * SBKMIPCommon.parsingError, which gets the current FLoadResult and FLoadErrorMessage in
 * one-element arrays and may update them.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRecoverRequest extends TElKMIPRequestBatchItem {
    /**
     * Null after the no-argument constructor and an empty string after clear; saveToNode treats
     * both as absent.
     */
    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes the fixed operation code 22 to the base class; the identifier may be null or empty,
     * because isSet does not require it.
     */
    public TElKMIPRecoverRequest(String uniqueIdentifier, byte[] protocolVersion) {
        super(22, protocolVersion);
        FUniqueIdentifier = uniqueIdentifier;
    }

    @Override
    protected void clear() {
        // Base fields are reset first; the identifier then becomes an empty string rather than
        // null, so later length checks see it as absent.
        super.clear();
        FUniqueIdentifier = "";
    }

    @Override
    public boolean isSet() {
        // Adds no condition of its own, so a request with no identifier still counts as set and
        // can be saved.
        return super.isSet();
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        if (this.isSet()) {
            int idx;
            super.saveToNode(node);
            // The payload child is always added, so a request without an identifier still produces
            // an empty payload node.
            idx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
            if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0) {
                node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            }
        } else {
            throw new EElKMIPError("Invalid Batch Item");
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean forceFormatErrors) {
        if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int baseIdx;
            // State is cleared before parsing, so fields missing from the node keep their cleared
            // values and not those of an earlier load.
            clear();
            baseIdx = this.baseLoadFromNode(node, true);
            // Only a non-negative index is used to fetch the payload child.
            if (baseIdx > -1) {
                int uniqueIdentifierSpecified;
                int i;
                TElKMIPNode opNode = node.getChildNode(baseIdx);
                uniqueIdentifierSpecified = 0;
                i = 0;
                while (i <= opNode.getChildNodesCount() - 1) {
                    if (SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        if (uniqueIdentifierSpecified != 0) {
                            // The one-element arrays let parsingError change the load result and
                            // message, and both are copied back into the fields afterwards; each
                            // error report below follows the same pattern.
                            int[] loadResult = {FLoadResult};
                            String[] loadErrorMessage = new String[1];
                            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                            loadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", forceFormatErrors, loadResult, loadErrorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = loadErrorMessage[0];
                        } else {
                            uniqueIdentifierSpecified = 1;
                        }
                        // Assigned on every occurrence, duplicates included, so the last
                        // identifier in the payload is the one kept.
                        FUniqueIdentifier = opNode.getChildNode(i).getValueAsString();
                    } else {
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = new String[1];
                        system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                        loadErrorMessage[0] = FLoadErrorMessage;
                        // Any other child tag is reported, and the loop then moves on to the next
                        // child.
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", forceFormatErrors, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    }
                    i++;
                }
            } else {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", forceFormatErrors, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }
            // Runs after both branches above, so an item whose base fields did not load is also
            // reported here.
            if (!this.isSet()) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", forceFormatErrors, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
            }
        } else {
            int[] loadResult = {FLoadResult};
            String[] loadErrorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
            loadErrorMessage[0] = FLoadErrorMessage;
            // Reached when the node is not a batch item; clear is not called on this path, so
            // earlier field values stay.
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", forceFormatErrors, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
    }

    @Override
    public void assign(TElKMIPRequestBatchItem source) {
        // A null source, or an item of another class, fails this test and raises the error.
        if (source instanceof TElKMIPRecoverRequest) {
            super.assign(source);
            FUniqueIdentifier = ((TElKMIPRecoverRequest)source).getUniqueIdentifier();
        } else {
            throw new EElKMIPError("Invalid type cast");
        }
    }

    public TElKMIPRecoverRequest() {
        super();
    }

    public TElKMIPRecoverRequest(int operation, byte[] protVersion) {
        super(operation, protVersion);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }
}
