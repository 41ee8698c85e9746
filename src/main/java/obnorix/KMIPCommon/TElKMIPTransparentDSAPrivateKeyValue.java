/*
 * Holds a DSA private key as four byte arrays (P, Q, G, X) and converts it to and from a KMIP node
 * tree. saveToNode writes a Key Value node with one Key Material child that holds the four values,
 * then any attributes that are set. loadFromNode reverses this: it clears state, finds the key
 * material through loadAttributesFromNode, and reads the values back. isSet gates both directions,
 * so saving refuses an incomplete key and loading rejects one after parsing. Setters and assign
 * store arrays through cloneArray, while getters return the stored fields themselves.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentDSAPrivateKeyValue extends TElKMIPBasePlaintextKeyValue {
    protected byte[] FP;
    protected byte[] FQ;
    protected byte[] FG;
    protected byte[] FX;


    /**
     * Each argument goes through cloneArray and none is checked for emptiness here, so an
     * incomplete key is only caught by isSet when saving.
     */
    public TElKMIPTransparentDSAPrivateKeyValue(byte[] prime, byte[] subprime, byte[] generator, byte[] privateExponent)
    {
        super();
        FP = SBBufferUtils.cloneArray(prime);
        FQ = SBBufferUtils.cloneArray(subprime);
        FG = SBBufferUtils.cloneArray(generator);
        FX = SBBufferUtils.cloneArray(privateExponent);
    }

    @Override
    protected void clear()
    {
        super.clear();
        // Resets to empty arrays rather than null, so a cleared object reports isSet false and a
        // later load starts from a blank key.
        FP = SBUtils.emptyArray();
        FQ = SBUtils.emptyArray();
        FG = SBUtils.emptyArray();
        FX = SBUtils.emptyArray();
    }

    @Override
    public boolean isSet()
    {
        // A null or empty array counts as length 0, which covers the no-argument constructor that
        // leaves all four fields null. All four must be non-empty for true; for example, P, Q and
        // G set with X empty gives false.
        if ((FP!= null? FP.length : 0) > 0) {
            return ((FQ!= null?FQ.length:0) > 0 && (FG!= null?FG.length:0) > 0) && (FX!= null?FX.length:0) > 0;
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
        // addChildNode returns the index of the new Key Material child. Each value below is
        // appended under that index with type code 4, in P, Q, G, X order.
        int sotOffset = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_P), 4, FP));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_Q), 4, FQ));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_G), 4, FG));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_X), 4, FX));
        // Attributes are written onto this node after the key material, and only when any are set.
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

        // Clearing first means a value missing from the node stays empty instead of keeping the
        // previous one, and the final isSet check then rejects it.
        clear();

        // The returned index selects the child that holds the key material.
        int sotOffset = loadAttributesFromNode(node);

        // Each child is tested against all four tags. Unknown tags are skipped, and a repeated tag
        // overwrites the earlier value, so the last P seen wins.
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
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_X)) {
				FX = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}

		}
        // Fails when any of the four ended up empty, for example a node that carries only P, Q and
        // G.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    @Override
    public void assign(TElKMIPKeyValue value)
    {
        // A null argument also fails this test and throws.
        if (!(value instanceof TElKMIPTransparentDSAPrivateKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        // Attributes are copied first, then each array is stored through its setter.
        FAttributes.assign(((TElKMIPTransparentDSAPrivateKeyValue)value).FAttributes);
        setP((((TElKMIPTransparentDSAPrivateKeyValue)value).getP()));
        setQ((((TElKMIPTransparentDSAPrivateKeyValue)value).getQ()));
        setG((((TElKMIPTransparentDSAPrivateKeyValue)value).getG()));
        setX((((TElKMIPTransparentDSAPrivateKeyValue)value).getX()));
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

    public final void setX(byte[] value)
    {
        FX = SBBufferUtils.cloneArray(value);
    }

    public TElKMIPTransparentDSAPrivateKeyValue() {
    }

    /**
     * Empty; the static initializer below runs it once when the class loads.
     */
    static public void fpc_init_typed_consts_helper() {

    }

    /**
     * Returns the stored array itself, so a caller who edits it changes this key.
     */
    public byte[] getG() {
        return FG;
    }

    public byte[] getP() {
        return FP;
    }

    public byte[] getQ() {
        return FQ;
    }

    public byte[] getX() {
        return FX;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
