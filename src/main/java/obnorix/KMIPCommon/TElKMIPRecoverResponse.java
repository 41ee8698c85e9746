/*
 * Models a response batch item that carries one unique identifier next to the result status held
 * by the base class. FResultStatus decides whether the identifier is required. With status 1 the
 * identifier may be empty and no payload is written; with any other status, isSet demands a
 * non-empty identifier and saveToNode writes it inside a response-payload child. loadFromNode
 * clears state, asks baseLoadFromNode for the payload index, reads the identifier children and
 * finally checks isSet again, reporting problems through SBKMIPCommon.parsingError.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRecoverResponse extends TElKMIPResponseBatchItem {
    /**
     * Null after the no-argument constructor and empty after clear; isSet handles both values.
     */
    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPRecoverResponse(int resultStatus, String uniqueIdentifier, byte[] protocolVersion) {
        // Operation code 22 is fixed here; through isSet, resultStatus decides whether
        // uniqueIdentifier must be non-empty.
        super(22, resultStatus, protocolVersion);
        FUniqueIdentifier = uniqueIdentifier;
    }

    @Override
    protected void clear() {
        // The identifier is reset to an empty string, so a response that is loaded without one
        // passes isSet only with status 1.
        super.clear();
        FUniqueIdentifier = "";
    }

    @Override
    public boolean isSet() {
        // For example, status 1 with an empty identifier is set, while status 2 with a null or
        // empty identifier is not; the null test keeps length() from being called on null.
        return super.isSet() && ((FResultStatus == 1) || (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0));
    }

    @Override
    public void saveToNode(TElKMIPNode node) {
        if (this.isSet()) {
            super.saveToNode(node);
            // On this path isSet has already ensured a non-empty identifier, so it is written
            // without another check.
            if (FResultStatus != 1) {
                // addChildNode returns the new payload's index, which getChildNode uses at once to
                // attach the identifier.
                node.getChildNode(node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)))).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            }
        } else {
            throw new EElKMIPError("Invalid Batch Item");
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node, boolean forceFormatErrors) {
        if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int baseIdx;
            clear();
            baseIdx = this.baseLoadFromNode(node, true);
            // Nothing is reported here when no payload index is found; the isSet check below
            // decides instead, and after clear it passes only for status 1.
            if (baseIdx > -1) {
                int uniqueIdentifierSpecified;
                int i;
                TElKMIPNode opNode = node.getChildNode(baseIdx);
                uniqueIdentifierSpecified = 0;
                i = 0;
                while (i <= opNode.getChildNodesCount() - 1) {
                    if (SBBufferUtils.compareContent(opNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        if (uniqueIdentifierSpecified != 0) {
                            // The one-element arrays let parsingError update the load result and
                            // message, which are then copied back into the fields.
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
                        // Runs for duplicates as well, so the last identifier in the payload wins.
                        FUniqueIdentifier = opNode.getChildNode(i).getValueAsString();
                    } else {
                        int[] loadResult = {FLoadResult};
                        String[] loadErrorMessage = new String[1];
                        system.fpc_initialize_array_unicodestring(loadErrorMessage, 0);
                        loadErrorMessage[0] = FLoadErrorMessage;
                        // Unknown child tags are reported, and the scan continues with the next
                        // child.
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", forceFormatErrors, loadResult, loadErrorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = loadErrorMessage[0];
                    }
                    i++;
                }
            }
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
            // Reached when the node is not a batch item; clear is not called, so earlier values
            // remain.
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", forceFormatErrors, loadResult, loadErrorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = loadErrorMessage[0];
        }
    }

    @Override
    public void assign(TElKMIPResponseBatchItem source) {
        // A null source, or one of another class, raises the error.
        if (source instanceof TElKMIPRecoverResponse) {
            super.assign(source);
            FUniqueIdentifier = ((TElKMIPRecoverResponse)source).getUniqueIdentifier();
        } else {
            throw new EElKMIPError("Invalid type cast");
        }
    }

    public TElKMIPRecoverResponse() {
        super();
    }

    public TElKMIPRecoverResponse(int operation, int resultStatus, byte[] protVersion) {
        super(operation, resultStatus, protVersion);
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
