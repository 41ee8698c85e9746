/*
 * Models a message extension made of an optional vendor identification string, a criticality flag
 * and optional vendor extension bytes. saveToNode turns the node it is given into a
 * message-extension structure and appends only the fields that have content, though it always
 * includes the criticality flag. loadFromNode checks the tag and then reads the fields back.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

// Message Extension struct
public class TElKMIPMessageExtension extends TSBBaseObject {
    protected String FVendorIdentification;
    protected boolean FCriticalityIndicator;
    protected byte[] FVendorExtension;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Empties every field; loadFromNode and the string constructor call it first.
     */
    protected final void clear() {
        FVendorIdentification = "";
        FCriticalityIndicator = false;
        FVendorExtension = SBUtils.emptyArray();
    }

    /**
     * The node's own tag name and tag type are overwritten before the fields are added as its
     * children.
     */
    public final void saveToNode(TElKMIPNode node) {
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION));
        node.setTagType(1);
        if (FVendorIdentification != null && !FVendorIdentification.isEmpty())
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION), 7, FVendorIdentification));
        // The criticality flag is written unconditionally, even when false, unlike the two
        // optional fields.
        node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRITICALITY_INDICATOR), FCriticalityIndicator));
        if (FVendorExtension != null && FVendorExtension.length > 0)
            node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_EXTENSION), 1, FVendorExtension));
    }

    /**
     * A wrong tag throws directly, because this loader takes no raiseErrors flag.
     */
    public final void loadFromNode(TElKMIPNode node) {
        int j;
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION)) {
            throw new EElKMIPError("Wrong Tag Name");
        }
        this.clear();
        j = -1;
        // Children with other tags are ignored without error, and a repeated tag simply overwrites
        // the earlier value.
        while (j < node.getChildNodesCount() - 1) {
            j++;
            if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION))
                FVendorIdentification = node.getChildNode(j).getValueAsString();
            if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRITICALITY_INDICATOR))
                FCriticalityIndicator = node.getChildNode(j).getValueAsBoolean();
            if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_EXTENSION))
                FVendorExtension = node.getChildNode(j).getValueAsByteArray();
        }
    }

    /**
     * A null value fails on the first getter call. Only the vendor extension bytes are cloned,
     * through the setter, while the identification string is shared.
     */
    public final void assign(TElKMIPMessageExtension value) {
        FVendorIdentification = value.getVendorIdentification();
        FCriticalityIndicator = value.getCriticalityIndicator();
        this.setVendorExtension(value.getVendorExtension());
    }

    public final void setVendorExtension(byte[] value) {
        FVendorExtension = SBBufferUtils.cloneArray(value);
    }

    /**
     * Clears first so the flag and the extension bytes start empty, then stores the identifier as
     * given.
     */
    public TElKMIPMessageExtension(String vendorIdentification) {
        super();
        clear();
        FVendorIdentification = vendorIdentification;
    }

    /**
     * Does not call clear, so the fields stay null and false until a setter, assign or
     * loadFromNode fills them; saveToNode then skips the null optional fields.
     */
    public TElKMIPMessageExtension() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getCriticalityIndicator() {
        return FCriticalityIndicator;
    }

    public byte[] getVendorExtension() {
        return FVendorExtension;
    }

    public String getVendorIdentification() {
        return FVendorIdentification;
    }

    public void setCriticalityIndicator(boolean criticalityIndicator) {
        this.FCriticalityIndicator = criticalityIndicator;
    }

    public void setVendorIdentification(String vendorIdentification) {
        this.FVendorIdentification = vendorIdentification;
    }

}
