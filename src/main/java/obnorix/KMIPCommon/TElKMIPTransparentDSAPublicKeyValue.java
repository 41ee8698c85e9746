/*
 * Holds a DSA public key as four byte arrays (P, Q, G, Y) and converts it to and from a KMIP node
 * tree. saveToNode emits a Key Value node with one Key Material child that carries the four
 * values, followed by any attributes that are set. loadFromNode clears state, locates that child
 * through loadAttributesFromNode, and reads the values back by tag. isSet requires all four to be
 * non-empty and is checked before saving and after loading. Setters and assign store through
 * cloneArray, while getters hand out the fields directly.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentDSAPublicKeyValue extends TElKMIPBasePlaintextKeyValue {
    protected byte[] FP;
    protected byte[] FQ;
    protected byte[] FG;
    protected byte[] FY;


    /**
     * No emptiness check happens here, so passing an empty Y builds an object that saveToNode will
     * refuse.
     */
    public TElKMIPTransparentDSAPublicKeyValue(byte[] prime, byte[] subprime, byte[] generator, byte[] publicExponent)
    {
        super();
        FP = SBBufferUtils.cloneArray(prime);
        FQ = SBBufferUtils.cloneArray(subprime);
        FG = SBBufferUtils.cloneArray(generator);
        FY = SBBufferUtils.cloneArray(publicExponent);
    }

    @Override
    protected void clear()
    {
        super.clear();
        // Empty arrays, not null, are stored, so isSet reads false right after clearing.
        FP = SBUtils.emptyArray();
        FQ = SBUtils.emptyArray();
        FG = SBUtils.emptyArray();
        FY = SBUtils.emptyArray();
    }

    @Override
    public boolean isSet()
    {
        // Null and empty both count as length 0, which covers the no-argument constructor leaving
        // the fields null. For example, P, Q and Y set with G empty yields false.
        if ((FP!= null? FP.length : 0) > 0) {
            return ((FQ!= null?FQ.length:0) > 0 && (FG!= null?FG.length:0) > 0) && (FY!= null?FY.length:0) > 0;
        }
        return false;
    }

    @Override
    public void saveToNode(TElKMIPNode node)
    {
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
        node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
        node.setTagType(1);
        // The Key Material child's index comes back from addChildNode, and the four values are
        // added beneath it with type code 4, in P, Q, G, Y order.
        int sotOffset = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Y), 4, FY));
        // Attributes go onto this node after the key material, and are skipped entirely when none
        // are set.
        if (FAttributes.isSet()) {
            FAttributes.saveToParentNode(node);
        }
    }

    @Override
    public void loadFromNode(TElKMIPNode node)
    {
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) {
            throw new EElKMIPError("Wrong Tag Name");
        }

        // Without this clear, a value absent from the node would keep its old content and slip
        // past the isSet check.
        clear();

        // The index returned here points at the child that holds the key material.
        int sotOffset = loadAttributesFromNode(node);

        // Tags other than P, Q, G and Y are ignored. When a tag appears twice, the later child's
        // value replaces the earlier one.
        for (int j = 0, j_high = node.getChildNodes(sotOffset).getChildNodesCount() - 1; j <= j_high; j++) {
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_P)) {
				FP = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Q)) {
				FQ = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_G)) {
				FG = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_Y)) {
				FY = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}

		}
        // Rejects a node missing any of the four values, for example one without a Y child.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    @Override
    public void assign(TElKMIPKeyValue value)
    {
        // A null argument fails instanceof as well, so it throws here.
        if (!(value instanceof TElKMIPTransparentDSAPublicKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        // Attributes are copied, then each array goes through its setter and so through
        // cloneArray.
        FAttributes.assign(((TElKMIPTransparentDSAPublicKeyValue)value).FAttributes);
        setP((((TElKMIPTransparentDSAPublicKeyValue)value).getP()));
        setQ((((TElKMIPTransparentDSAPublicKeyValue)value).getQ()));
        setG((((TElKMIPTransparentDSAPublicKeyValue)value).getG()));
        setY((((TElKMIPTransparentDSAPublicKeyValue)value).getY()));
    }

    public final void setP(byte[] value)
    {
        FP = SBBufferUtils.cloneArray(value);
    }

    public final void setQ(byte[] value)
    {
        FQ = SBBufferUtils.cloneArray(value);
    }

    public final void setG(byte[] value)
    {
        FG = SBBufferUtils.cloneArray(value);
    }

    public final void setY(byte[] value)
    {
        FY = SBBufferUtils.cloneArray(value);
    }

    public TElKMIPTransparentDSAPublicKeyValue() {
    }

    /**
     * Empty; the static initializer below calls it once at class load.
     */
    static public void fpc_init_typed_consts_helper() {

    }

    public byte[] getG() {
        return FG;
    }

    public byte[] getP() {
        return FP;
    }

    public byte[] getQ() {
        return FQ;
    }

    /**
     * The field itself is returned, not passed through cloneArray, so edits by the caller change
     * this object.
     */
    public byte[] getY() {
        return FY;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
