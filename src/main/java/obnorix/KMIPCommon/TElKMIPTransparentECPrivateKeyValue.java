/*
 * Holds an EC private key as a recommended-curve code and a private scalar D, and converts it to
 * and from a KMIP node tree. setRecommendedCurve keeps the code within 1..68, and clear sets it to
 * 0 to mean unset. isSet requires a positive code and a non-empty D, and is checked before saving
 * and after loading. saveToNode writes the curve and D under one Key Material child; loadFromNode
 * clears state, reads them back by tag, and rejects an incomplete result.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPTransparentECPrivateKeyValue extends TElKMIPBasePlaintextKeyValue {
    protected int FRecommendedCurve;
    protected byte[] FD;


    /**
     * Calls clear, so a new object starts with curve 0 and an empty D and reports isSet false.
     */
    public TElKMIPTransparentECPrivateKeyValue()
    {
        super();
        clear();
    }

    /**
     * The curve is validated first, so an out-of-range code such as 0 or 69 throws before D is
     * stored.
     */
    public TElKMIPTransparentECPrivateKeyValue(int recommendedCurve, byte[] privateScalar)
    {
        super();
        setRecommendedCurve(recommendedCurve);
        FD = SBBufferUtils.cloneArray(privateScalar);
    }

    @Override
    protected void clear()
    {
        super.clear();
        FRecommendedCurve = 0;
        FD = SBUtils.emptyArray();
    }

    @Override
    public boolean isSet()
    {
        // Curve 0 means unset. For example, curve 5 with a 32-byte D gives true, while curve 5
        // with an empty D gives false.
        if (FRecommendedCurve > 0) {
            return (FD !=null ?FD.length:0) > 0;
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
        // The curve is added with type code 5 and D with type code 4, both under the Key Material
        // child whose index addChildNode returns.
        int sotOffset = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL)));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE), 5, FRecommendedCurve, null));
        node.getChildNodes(sotOffset).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_D), 4, FD));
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

        // Resets the curve to 0 and D to empty, so anything absent from the node leaves isSet
        // false.
        clear();

        int sotOffset = loadAttributesFromNode(node);

        // Children with other tags are ignored, and a repeated tag replaces the earlier value. A
        // curve code outside 1..68 aborts the load immediately.
        for (int j = 0, j_high = node.getChildNodes(sotOffset).getChildNodesCount() - 1; j <= j_high; j++) {
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RECOMMENDED_CURVE)) {
				int oc = node.getChildNodes(sotOffset).getChildNodes(j).getValueAsInteger();

				// known curve codes are 1..68
				if ((oc < 1) || (oc > 68)) {
					throw new EElKMIPError("Unknown Recommended Curve");
				}
				setRecommendedCurve(oc);
			}
			if (SBBufferUtils.compareContent(node.getChildNodes(sotOffset).getChildNodes(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_D)) {
				FD = SBBufferUtils.cloneArray(node.getChildNodes(sotOffset).getChildNodes(j).getValueAsByteArray());
			}

		}
        // Rejects a node that lacks the curve or carries an empty D.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Key Value");
        }
    }

    @Override
    public void assign(TElKMIPKeyValue value)
    {
        if (!(value instanceof TElKMIPTransparentECPrivateKeyValue)) {
            throw new EElKMIPError("Invalid type cast");
        }
        FAttributes.assign(((TElKMIPTransparentECPrivateKeyValue)value).FAttributes);
        // Written straight to the field without the range check, so a source whose curve is 0
        // copies 0.
        FRecommendedCurve = ((TElKMIPTransparentECPrivateKeyValue)value).getRecommendedCurve();
        setD((((TElKMIPTransparentECPrivateKeyValue)value).getD()));
    }

    /**
     * Out-of-range input throws and leaves the stored code unchanged; for example, 68 is accepted
     * and 69 throws.
     */
    public final void setRecommendedCurve(int value)
    {
        // known curve codes are 1..68
        if ((value < 1) || (value > 68)) {
            throw new EElKMIPError("Unknown Recommended Curve");
        }
        FRecommendedCurve = value;
    }

    public final void setD(byte[] value)
    {
        FD = SBBufferUtils.cloneArray(value);
    }

    static public void fpc_init_typed_consts_helper() {

    }

    /**
     * Returns the stored array itself, so caller edits reach this key.
     */
    public byte[] getD() {
        return FD;
    }

    public int getRecommendedCurve() {
        return FRecommendedCurve;
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
