/*
 * Holds a KMIP revocation reason, which is a code in the range 1..7 plus an optional message, and
 * converts it to and from a TElKMIPNode tree. saveToNode writes a node with a reason-code child,
 * and adds a message child only when the message is non-empty. loadFromNode first resets state
 * with clear and then reads the same children back. Both directions require isSet, meaning a
 * reason code above zero, so a merely cleared object can neither be saved nor survive a load. The
 * isAttribute flag picks the outer tag on both sides, so a node must be loaded with the same flag
 * it was saved with.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRevocationReason extends TSBBaseObject
{
    protected String FMessage;
    protected int FReasonCode;
    public TElKMIPRevocationReason() {
        clear();
    }
    public TElKMIPRevocationReason(int reasonCode) {
        this();
        this.setReasonCode(reasonCode);
    }
    //Stores object value to KMIP message node structure
    public final void saveToNode(TElKMIPNode node, boolean isAttribute)
    {
        // clear leaves the code at 0, so a fresh object throws here until setReasonCode has been
        // called.
        if (!isSet())
            throw new EElKMIPError("Invalid Revocation Reason");
        if (!isAttribute) {
            node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON));
        } else {
            node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE));
        }
        // The tag type and the child types 5 and 7 are passed as literal numbers straight to the
        // node constructors.
        node.setTagType(1);
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON_CODE), 5, FReasonCode, null));
        // A null or empty message is left out entirely; loading such a node leaves the message at
        // the empty string set by clear.
        if ((FMessage == null ? 0 : FMessage.length()) != 0) {
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_MESSAGE), 7, FMessage));
        }
    }

    //Retrieves object value from KMIP message node structure
    public final void loadFromNode(TElKMIPNode node, boolean isAttribute) {
        // The attribute-value tag is accepted only when isAttribute is true, and the
        // revocation-reason tag only when it is false; any other combination throws before clear
        // runs.
        if ((!(isAttribute && SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))) && (!(!isAttribute && SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON)))) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        clear();
        int i1 = -1;
        int i2 = node.getChildNodesCount() - 1;
        if (i2 >= 0) {
            // Walks children 0..count-1 and skips tags it does not recognize; if a tag repeats,
            // the last one read wins.
            do {
                i1++;
                if (SBBufferUtils.compareContent(node.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
                    int reasonCode = node.getChildNode(i1).getValueAsInteger();
                    // This is the same 1..7 range that setReasonCode enforces, so a code of 0 or 8
                    // throws here before any state changes.
                    if (reasonCode < 1 || reasonCode > 7) {
                        throw new EElKMIPError("Unknown Revocation Reason Code");
                    }
                    this.setReasonCode(reasonCode);
                }
                if (SBBufferUtils.compareContent(node.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REVOCATION_MESSAGE)) {
                    FMessage = node.getChildNode(i1).getValueAsString();
                }
            } while (i2 != i1);
        }
        // Reached when no reason-code child was present, because clear reset the code to 0.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Cryptographic Parameters");
        }
    }
    public final void assign(TElKMIPRevocationReason source)
    {
        FReasonCode = source.getReasonCode();
        FMessage = source.getMessage();
    }
    // Valid reason codes are 1..7
    public final void setReasonCode(int reasonCode)
    {
        if (reasonCode < 1 || reasonCode > 7)
            throw new EElKMIPError("Unknown Revocation Reason Code");
        FReasonCode = reasonCode;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void clear() {
        FReasonCode = 0;
        FMessage = "";
    }

    public String getMessage() {
        return FMessage;
    }

    public int getReasonCode() {
        return FReasonCode;
    }

    public final boolean isSet() {
        return FReasonCode > 0;
    }

    public void setMessage(String value) {
        FMessage = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
